/*
 * One weibo comment read from JSON: time, text and author. A JSON error stops parsing without
 * throwing, and text decides validity.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博的一条评论
 * */
public class CmsWeiboComment extends DrabetroItem {
	private String created;
	private String text;
	private WeiboUser user;

	public CmsWeiboComment(JSONObject data) throws DataInvalidException {
		super(data);
		// Parsed in order, so a missing "created" also leaves text and user null, and a missing
		// "user" leaves only user null.
		try {
			created = data.getString("created");
			text = data.getString("text");
			user = new WeiboUser(data.getJSONObject("user"));
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean checkValid() {
		// Valid whenever "text" was read, even if it is empty.
		return text != null;
	}

	/**
	 * 获取应该加载的图片userFace（评论人的头像）
	 * @return String
	 * */
	@Override
	public String getUserface() {
		// null when no user was parsed.
		return user == null ? null : user.getUserface();
	}

	public String getCreated() {
		return created;
	}

	public String getText() {
		return text;
	}

	public WeiboUser getUser() {
		return user;
	}
}
