/*
 * Status returned by submit requests: "state" is required and becomes status, and "message" is
 * optional.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交类接口返回的状态：是否成功和提示信息
 * */
public class ApiBackDataStatus extends DrabetroItem {
	private boolean status;
	private String message;

	public ApiBackDataStatus() {
		super();
	}

	public ApiBackDataStatus(JSONObject data) throws DataInvalidException {
		super(data);
		try {
			// A missing or non-boolean "state" throws DataInvalidException, with the JSON error as
			// cause.
			status = data.getBoolean("state");
		} catch (JSONException e) {
			throw new DataInvalidException("返回状态无效", e);
		}
		// optString gives "" when "message" is absent.
		message = data.optString("message");
	}

	@Override
	public boolean checkValid() {
		// Valid exactly when the server reported success.
		return status;
	}

	@Override
	public String getUserface() {
		return null;
	}

	public boolean isStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
