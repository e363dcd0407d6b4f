/*
 * Parses one sign-up form field from JSON, with four required keys, several optional ones and a
 * list of choice options built by FiledsOption from the "options" array. Only the constructor has
 * logic; the rest are plain accessors.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionSignUpField extends DrabetroItem {
	private String name;
	private String text;
	private String type;
	private int need;
	private String rule;
	private int limit;
	private int sizelimit;
	private String fileext;
	private int optionid;
	private ArrayList<FiledsOption> filedsOptions;

	/**
	 * Always false, whatever was parsed.
	 */
	@Override
	public boolean checkValid() {
		return false;
	}

	@Override
	public String getUserface() {
		return null;
	}

	public ActionSignUpField() {
	}

	/**
	 * DataInvalidException from the superclass constructor propagates, while failures while
	 * reading keys are swallowed here.
	 */
	public ActionSignUpField(JSONObject data) throws DataInvalidException {
		super(data);
		try {
			// These four keys are required: the first one missing raises JSONException, caught at
			// the end, which also skips every optional key below.
			setName(data.getString("name"));
			setText(data.getString("text"));
			setType(data.getString("type"));
			setNeed(data.getInt("need"));
			// Each optional key gets its own try, so a missing one leaves only that field at its
			// default (0 or null) and the next key is still read.
			try {
				setOptionid(data.getInt("optionid"));
			} catch (Exception e) {
			}
			try {
				setRule(data.getString("rule"));
			} catch (Exception e) {
			}
			try {
				setLimit(data.getInt("limit"));
			} catch (Exception e) {
			}
			try {
				setSizelimit(data.getInt("sizelimit"));
			} catch (Exception e) {
			}
			try {
				setFileext(data.getString("fileext"));
			} catch (Exception e) {
			}
			// Options are collected into a local list and set only after the loop, so one
			// malformed entry discards the whole list. A missing or empty array leaves the list
			// null.
			try {
				JSONArray BigArray = data.getJSONArray("options");
				int length = BigArray.length();
				if (length != 0) {
					ArrayList<FiledsOption> filedsOptions = new ArrayList<FiledsOption>();
					for (int i = 0; i < length; i++) {
						FiledsOption filedsOption = new FiledsOption(
								BigArray.getJSONObject(i));
						filedsOptions.add(filedsOption);
					}
					setFiledsOptions(filedsOptions);
				}
			} catch (Exception e) {
			}
		} catch (JSONException e) {
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getNeed() {
		return need;
	}

	public void setNeed(int need) {
		this.need = need;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getSizelimit() {
		return sizelimit;
	}

	public void setSizelimit(int sizelimit) {
		this.sizelimit = sizelimit;
	}

	public String getFileext() {
		return fileext;
	}

	public void setFileext(String fileext) {
		this.fileext = fileext;
	}

	public ArrayList<FiledsOption> getFiledsOptions() {
		return filedsOptions;
	}

	public void setFiledsOptions(ArrayList<FiledsOption> filedsOptions) {
		this.filedsOptions = filedsOptions;
	}

	public int getOptionid() {
		return optionid;
	}

	public void setOptionid(int optionid) {
		this.optionid = optionid;
	}

}
