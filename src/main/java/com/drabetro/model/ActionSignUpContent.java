/*
 * Parses a sign-up form definition from JSON: content and model ids, a title, and a list of field
 * definitions, each built by ActionSignUpField from one entry of the "fields" array.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionSignUpContent extends DrabetroItem {

	private int contentid;
	private int modelid;
	private String title;
	private ArrayList<ActionSignUpField> actionSignUpField;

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

	public ActionSignUpContent() {
	}

	public ActionSignUpContent(JSONObject data) throws DataInvalidException {
		super(data);
		try {
			setContentid(data.getInt("contentid"));
			setModelid(data.getInt("modelid"));
			setTitle(data.getString("title"));
			// A missing "fields" key raises JSONException, which is swallowed below, and an empty
			// array skips the branch. In both cases the field list stays null rather than empty.
			JSONArray BigArray = data.getJSONArray("fields");
			int length = BigArray.length();
			if (length != 0) {
				ArrayList<ActionSignUpField> actionSignUpFields = new ArrayList<ActionSignUpField>();
				for (int i = 0; i < length; i++) {
					// DataInvalidException from a field's constructor is not caught here and
					// propagates to the caller; the list is set only after the loop completes.
					ActionSignUpField actionSignUpField = new ActionSignUpField(
							BigArray.getJSONObject(i));
					actionSignUpFields.add(actionSignUpField);
				}
				setActionSignUpField(actionSignUpFields);
			}
		} catch (JSONException e) {
		}
	}

	public int getContentid() {
		return contentid;
	}

	public void setContentid(int contentid) {
		this.contentid = contentid;
	}

	public int getModelid() {
		return modelid;
	}

	public void setModelid(int modelid) {
		this.modelid = modelid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<ActionSignUpField> getActionSignUpField() {
		return actionSignUpField;
	}

	public void setActionSignUpField(
			ArrayList<ActionSignUpField> actionSignUpField) {
		this.actionSignUpField = actionSignUpField;
	}

}
