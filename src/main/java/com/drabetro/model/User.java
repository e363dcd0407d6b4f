/*
 * Member data parsed from a server JSON object, with the id and auth value required and the
 * profile and picture fields optional.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.tool.Tool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员信息（登录、注册、上传头像后返回）
 * */
public class User extends DrabetroItem {
	private int userid;
	private String userName;
	private String email;
	private String userauth;
	private String avatar;
	/**
	 * Never filled from JSON; set only through its setter.
	 */
	private String localHeaderPath;
	private String url;
	private String thumb;

	public User() {
		super();
	}

	public User(JSONObject data) throws DataInvalidException {
		super(data);
		try {
			// userid and userauth are required: if either is missing, DataInvalidException is
			// thrown and no User is built.
			setUserid(data.getInt("userid"));
			setUserauth(data.getString("userauth"));
		} catch (JSONException e) {
			// 没有会员id和验证码的数据不能当作登录用户
			throw new DataInvalidException("会员数据无效", e);
		}
		// Optional fields are read in order, and a missing one skips the rest of its block:
		// without "username", email and avatar stay null too. Only email uses optString, so its
		// absence does not stop the block.
		try {
			setUserName(data.getString("username"));
			setEmail(data.optString("email", null));
			setAvatar(data.getString("avatar"));
		} catch (JSONException e) {
		}
		// The same rule applies here: a missing "url" leaves thumb unset as well.
		try {
			setUrl(data.getString("url"));
			setThumb(data.getString("thumb"));
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean checkValid() {
		// Valid only with a non-zero userid and a userauth that Tool.isStringDataNull does not
		// reject.
		return userid != 0 && !Tool.isStringDataNull(userauth);
	}

	/**
	 * 获取应该加载的图片userFace（头像）
	 * @return String
	 * */
	@Override
	public String getUserface() {
		return getAvatar();
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserauth() {
		return userauth;
	}

	public void setUserauth(String userauth) {
		this.userauth = userauth;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getLocalHeaderPath() {
		return localHeaderPath;
	}

	public void setLocalHeaderPath(String localHeaderPath) {
		this.localHeaderPath = localHeaderPath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
