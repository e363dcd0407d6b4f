/*
 * Builds a picture-group record from one JSON object by copying its keys into fields through the
 * setters, and derives a local image path from the thumb URL. All reads sit in one try block, so a
 * JSONException on a required key ends parsing there: fields set before it keep their values and
 * later ones keep their defaults. Width and height have their own try block with an 80 by 80
 * fallback.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupPic extends DrabetroItem implements Serializable {

	private static final long serialVersionUID = 7295220704224814457L;

	public GroupPic() {

	}

	public GroupPic(JSONObject bigObject) throws DataInvalidException {
		super(bigObject);
		try {
			// contentid, title, thumb, description and comments are read with get methods, so a
			// missing key stops the rest of the constructor.
			setContentid(bigObject.getInt("contentid"));
			setTitle(bigObject.getString("title"));
			String backImagePath = bigObject.getString("thumb");
			// Thumb and local path are set only when isStringDataNull returns false; otherwise
			// both stay null.
			if (!Tool.isStringDataNull(backImagePath)) {
				setThumb(backImagePath);
				String backLocalImagePath = ImageUtil
						.createImageLocalPathByUrl(backImagePath);
				if (!Tool.isStringDataNull(backLocalImagePath)) {
					setLocalImagePath(backLocalImagePath);
				}
			}
			setDescription(bigObject.getString("description"));
			// optString with a null default leaves sorttime null when the key is absent, instead
			// of throwing.
			setSorttime(bigObject.optString("sorttime", null));
			setComments(bigObject.getInt("comments"));
			try {
				setWidth(bigObject.getInt("width"));
				setHeight(bigObject.getInt("height"));
			} catch (Exception ex) {
				// A failure on either key resets both, so a valid width with a missing height
				// still yields 80 by 80.
				setWidth(80);
				setHeight(80);
			}
		} catch (JSONException ex) {

		}
	}

	public String getSorttime() {
		return sorttime;
	}

	public void setSorttime(String sorttime) {
		this.sorttime = sorttime;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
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

	@Override
	public boolean checkValid() {
		return false;
	}

	@Override
	public String getUserface() {
		return this.getThumb();
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}

	public int getIsFull() {
		return isFull;
	}

	public void setIsFull(int isFull) {
		this.isFull = isFull;
	}

	public int getContentid() {
		return contentid;
	}

	public void setContentid(int contentid) {
		this.contentid = contentid;
	}

	private String sorttime;
	private int width;
	private int height;
	private String title;
	private String thumb;
	private int contentid;
	private String description;
	private int comments;
	/**
	 * No constructor here sets this; it stays 0 until its setter is called.
	 */
	private int isReaded;
	private int isFull;
	private String localImagePath;

	public String getLocalImagePath() {
		return localImagePath;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}
}
