/*
 * Holds one video entry built from JSON on top of the DrabetroItem fields, plus a local path for
 * its thumbnail that ImageUtil derives. The JSON constructor reads keys in a fixed order and stops
 * at the first JSONException, leaving the fields after it at 0 or null.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoNews extends DrabetroItem {

	private String title;
	private String thumb;
	/**
	 * Set only by the JSON constructor, and only when both the thumb and the path ImageUtil
	 * derives from it pass Tool.isStringDataNull; otherwise it stays null.
	 */
	private String localImagePath;
	private String description;
	private String sorttime;
	private int comments;
	private int contentid;
	private int playtime;

	public int getPlaytime() {
		return playtime;
	}

	public void setPlaytime(int playtime) {
		this.playtime = playtime;
	}

	public int getContentid() {
		return contentid;
	}

	public void setContentid(int contentid) {
		this.contentid = contentid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public VideoNews() {
		super();
	}

	public VideoNews(JSONObject data) throws DataInvalidException {
		super(data);
		try {
			this.setContentid(data.getInt("contentid"));
			this.setTitle(data.getString("title"));
			String thumbPath = data.getString("thumb");
			this.setThumb(thumbPath);
			// The local path is derived before comments, description, sorttime and playtime are
			// read, so it is kept even when one of those keys is missing.
			if (!Tool.isStringDataNull(thumbPath)) {
				String backLocalImagePath = ImageUtil.createImageLocalPathByUrl(thumbPath);
				if (!Tool.isStringDataNull(backLocalImagePath)) {
					this.setLocalImagePath(backLocalImagePath);
				}
			}
			
			this.setComments(data.getInt("comments"));
			this.setDescription(data.getString("description"));
			this.setSorttime(data.getString("sorttime"));
			this.setPlaytime(data.getInt("playtime"));
		} catch (JSONException e) {

		}
	}

	/**
	 * Returns false for every instance, whatever its fields hold.
	 */
	public boolean checkValid() {
		return false;
	}

	/**
	 * The thumbnail URL serves as the face image, so this is null if the constructor never reached
	 * the "thumb" key.
	 */
	public String getUserface() {
		return this.getThumb();
	}

	public String getSorttime() {
		return sorttime;
	}

	public void setSorttime(String sorttime) {
		this.sorttime = sorttime;
	}

	public String getLocalImagePath() {
		return localImagePath;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}
}
