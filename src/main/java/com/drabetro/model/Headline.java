/*
 * Builds a headline item from a server JSON object, keeping its icon URL, a local image path
 * derived from that URL, and its text. The JSON constructor fills fields in order and stops at the
 * first missing or mistyped key, so every field after it stays null; the no-argument constructor
 * leaves everything to the setters.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class Headline extends DrabetroItem {

	private String iconurl;
	private String localImagePath;
	private String text;

	public Headline() {
		super();
	}

	public Headline(JSONObject data) throws DataInvalidException {
		super(data);
		try {
			// The local path is computed by ImageUtil.createImageLocalPathByUrl only when
			// Tool.isStringDataNull rejects the URL, and it is stored only when the result passes
			// the same check; otherwise localImagePath stays null.
			String thumbPath = data.getString("iconurl");
			setIconurl(data.getString("iconurl"));
			if (!Tool.isStringDataNull(thumbPath)) {
				String backLocalImagePath = ImageUtil
						.createImageLocalPathByUrl(thumbPath);
				if (!Tool.isStringDataNull(backLocalImagePath)) {
					setLocalImagePath(backLocalImagePath);
				} 
			}
			// Text is read last, so a missing "iconurl" key skips it and text stays null.
			setText(data.getString("text"));
		} catch (JSONException e1) {
		}
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public String getLocalImagePath() {
		return localImagePath;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}

	@Override
	public boolean checkValid() {
		return false;
	}

	@Override
	public String getUserface() {
		return getIconurl();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
