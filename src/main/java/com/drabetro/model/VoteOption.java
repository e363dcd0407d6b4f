/*
 * Reads one vote option from a JSON object after the base class has taken it: its id, its name and
 * its percentage.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票选项
 * */
public class VoteOption extends DrabetroItem {
	private int optionid;
	private String name;
	private double percent;

	public VoteOption(JSONObject data) throws DataInvalidException {
		super(data);
		try {
			optionid = data.getInt("optionid");
			name = data.getString("name");
			percent = data.getDouble("percent");
		} catch (JSONException e) {
		}
	}

	/**
	 * Valid only with a nonzero optionid. If optionid is absent from the JSON, the field keeps its
	 * default 0 and this check fails.
	 */
	@Override
	public boolean checkValid() {
		return optionid != 0;
	}

	@Override
	public String getUserface() {
		return null;
	}

	public int getOptionid() {
		return optionid;
	}

	public String getName() {
		return name;
	}

	public double getPercent() {
		return percent;
	}
}
