/*
 * Parses a user record from JSON into display fields, follow counts and a local cache path for the
 * avatar. Fields are read in two groups. If nickname, isvip or photo is missing, the whole parse
 * ends. Followers, following, id and name are read afterwards inside their own catch.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博用户信息 
 **/
public class WeiboUser extends DrabetroItem {

	private String id;

	private String name;

	private String nickname;

	private String photo;

	private String localHeaderPath;

	private int following;

	private int followers;

	private int isvip;
	
	
	public WeiboUser() {
		super();
	}

	public WeiboUser(JSONObject object) throws DataInvalidException {
		super(object);
		try {
			setNickname(object.getString("nickname"));
			setIsvip(object.getInt("isvip"));
			String photo = object.getString("photo");
			
			// The avatar URL gets ".jpg" appended before it is stored and before ImageUtil derives
			// the local path from it, so photo and localHeaderPath refer to the same file.
			photo = photo + ".jpg";
			setPhoto(photo);
			if (!Tool.isStringDataNull(photo)) {
				String localPath = ImageUtil.createImageLocalPathByUrl(photo);
				if (!Tool.isStringDataNull(localPath)) {
					setLocalHeaderPath(localPath);
				}
			}
			// Order matters here: if "followers" is absent, following, id and name are also left
			// unset, because the first failure skips the rest.
			try {
				setFollowers(object.getInt("followers"));
				setFollowing(object.getInt("following"));
				setId(object.getString("id"));
				setName(object.getString("name"));
			} catch (Exception e) {
			}
		} catch (JSONException e) {
		}
	}
	
	@Override
	public boolean checkValid() {
		return false;
	}
	/**
	 * 获取应该加载的图片userFace
	 * @return String
	 * */
	@Override
	public String getUserface() {
		// Returns the avatar URL as stored, already carrying the ".jpg" suffix.
		return getPhoto();
	}
	public String getLocalHeaderPath() {
		return localHeaderPath;
	}

	public void setLocalHeaderPath(String $localHeaderPath) {
		this.localHeaderPath = $localHeaderPath;
	}

	public String getId() {
		return id;
	}

	public void setId(String $id) {
		this.id = $id;
	}

	public String getName() {
		return name;
	}

	public void setName(String $name) {
		this.name = $name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String $nickname) {
		this.nickname = $nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String $photo) {
		this.photo = $photo;
	}

	public int getFollowing() {
		return following;
	}

	public void setFollowing(int following) {
		this.following = following;
	}

	public int getFollowers() {
		return followers;
	}

	public void setFollowers(int followers) {
		this.followers = followers;
	}

	public int getIsvip() {
		return isvip;
	}

	public void setIsvip(int isvip) {
		this.isvip = isvip;
	}
}
