/*
 * Parses a text/value option pair from a JSON object, with an optional nested FiledsExpendOption
 * built from its "option" object. Keys are read in order inside one try block, so a missing key
 * stops parsing silently.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.tool.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class FiledsOption {
	public FiledsOption() {
	}

	public FiledsOption(JSONObject bigObject) throws DataInvalidException {
		try {
			setText(bigObject.getString("text"));
			setValue(bigObject.getString("value"));
			// getJSONObject throws when "option" is absent or not an object; the catch below then
			// keeps text and value and leaves the extension null.
			if (!Tool.isObjectDataNull(bigObject.getJSONObject("option"))) {
				setFiledsExpendOption(new FiledsExpendOption(bigObject
						.getJSONObject("option")));
			}

		} catch (JSONException ex) {

		}
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public FiledsExpendOption getFiledsExpendOption() {
		return filedsExpendOption;
	}

	public void setFiledsExpendOption(FiledsExpendOption filedsExpendOption) {
		this.filedsExpendOption = filedsExpendOption;
	}

	private String text;
	private String value;
	private FiledsExpendOption filedsExpendOption;
}
