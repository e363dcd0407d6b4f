/*
 * Model for an extra form-field option built from JSON; all parsing is left to the DrabetroItem
 * constructor, checkValid always reports false and it has no picture URL.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;

import org.json.JSONObject;

/**
 * 活动报名表单选项的扩展项（FiledsOption 的 "option"）
 * */
public class FiledsExpendOption extends DrabetroItem {

	public FiledsExpendOption(JSONObject data) throws DataInvalidException {
		super(data);
	}

	@Override
	public boolean checkValid() {
		return false;
	}

	@Override
	public String getUserface() {
		return null;
	}
}
