/*
 * App square entry read from JSON: name, url and icon url, plus a local image path derived from
 * the icon url. Parse errors are not thrown; fields that could not be read stay null, and
 * checkValid decides whether the entry is usable.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用广场的应用
 * */
public class AppsModel extends DrabetroItem {
	private String name;
	private String url;
	private String iconurl;
	private String localImagePath;
	private int picId;

	public AppsModel(JSONObject data) throws DataInvalidException {
		super(data);
		// A missing key stops parsing there, leaving that field and every later one null; for
		// example, a missing "url" also leaves iconurl and localImagePath null.
		try {
			name = data.getString("name");
			url = data.getString("url");
			iconurl = data.getString("iconurl");
			if (!Tool.isStringDataNull(iconurl)) {
				// A local path is derived only from a non-empty icon url, and kept only when it is
				// non-empty.
				String backLocalImagePath = ImageUtil.createImageLocalPathByUrl(iconurl);
				if (!Tool.isStringDataNull(backLocalImagePath)) {
					localImagePath = backLocalImagePath;
				}
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean checkValid() {
		return !Tool.isStringDataNull(url);
	}

	/**
	 * 获取应该加载的图片userFace（应用图标）
	 * @return String
	 * */
	@Override
	public String getUserface() {
		return getIconurl();
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getIconurl() {
		return iconurl;
	}

	public String getLocalImagePath() {
		return localImagePath;
	}

	public int getPicId() {
		return picId;
	}
}
