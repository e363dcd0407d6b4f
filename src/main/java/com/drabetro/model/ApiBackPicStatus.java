/*
 * Reads the attachment id "aid" returned after an image upload; a missing or non-integer "aid"
 * throws DataInvalidException.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片后返回的附件id
 * */
public class ApiBackPicStatus extends DrabetroItem {
	private int aid;

	public ApiBackPicStatus(JSONObject data) throws DataInvalidException {
		super(data);
		try {
			aid = data.getInt("aid");
		} catch (JSONException e) {
			throw new DataInvalidException("附件数据无效", e);
		}
	}

	@Override
	public boolean checkValid() {
		// An aid of 0 counts as no attachment.
		return aid != 0;
	}

	@Override
	public String getUserface() {
		return null;
	}

	public int getAid() {
		return aid;
	}
}
