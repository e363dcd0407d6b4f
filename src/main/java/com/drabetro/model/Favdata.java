/*
 * Saved favourite news item, filled through setters, with no JSON constructor. id and contentId
 * are kept separately. Validity depends only on contentId, and the image to load is thumb, not
 * localImagePath.
 */
package com.drabetro.model;

/**
 * 收藏的新闻（favList表）
 * */
public class Favdata extends DrabetroItem {
	private int id;
	private int contentId;
	private int modelid;
	private int comments;
	private String title;
	private String thumb;
	private String description;
	private String localImagePath;
	private String time;

	public Favdata() {
		super();
	}

	@Override
	public boolean checkValid() {
		// A contentId of 0, the default before setContentId is called, makes the item invalid.
		return contentId != 0;
	}

	@Override
	public String getUserface() {
		// Returns the thumb value even when localImagePath is also set.
		return getThumb();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public int getModelid() {
		return modelid;
	}

	public void setModelid(int modelid) {
		this.modelid = modelid;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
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

	public String getLocalImagePath() {
		return localImagePath;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
