/*
 * Builds a special news item from a server JSON object: content id, title, thumbnail URL, a local
 * image path derived from that URL, description and sort time. The JSON constructor reads the keys
 * in that order inside one try, so the first missing or mistyped key leaves that field and every
 * later one unset. The thumbnail URL also serves as the userface.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialNews extends DrabetroItem {

	private int contentid;
	private String title;
	private String thumb;
	private String description;
	private String sorttime;
	private String localImagePath;

	public SpecialNews() {
		super();
	}

	public SpecialNews(JSONObject data) throws DataInvalidException {
		super(data);
		try {
			// The content id is read with getInt, so a value that is not a number stops parsing
			// before even the title is set.
			setContentid(data.getInt("contentid"));
			setTitle(data.getString("title"));
			String thumbPath = data.getString("thumb");
			setThumb(thumbPath);
			// The local path comes from ImageUtil.createImageLocalPathByUrl only when
			// Tool.isStringDataNull rejects the thumb URL, and it is stored only when the result
			// passes the same check; otherwise localImagePath stays null.
			if (!Tool.isStringDataNull(thumbPath)) {
				String backLocalImagePath = ImageUtil
						.createImageLocalPathByUrl(thumbPath);
				if (!Tool.isStringDataNull(backLocalImagePath)) {
					setLocalImagePath(backLocalImagePath);
				} 
			}
			setDescription(data.getString("description"));
			// The sort time is kept as the raw string from the server, without parsing.
			setSorttime(data.getString("sorttime"));
		} catch (JSONException e) {
		}
	}
	
	public String getSorttime() {
		return sorttime;
	}

	public void setSorttime(String sorttime) {
		this.sorttime = sorttime;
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
		return getThumb();
	}

	public int getContentid() {
		return contentid;
	}

	public void setContentid(int contentid) {
		this.contentid = contentid;
	}

	public String getLocalImagePath() {
		return localImagePath;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}

}
