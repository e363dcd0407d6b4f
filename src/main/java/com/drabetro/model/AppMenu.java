/*
 * Bottom menu entry with a name and a url. It is built either directly or from JSON, where both
 * keys are required.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.tool.Tool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底部菜单：名称和地址（如 app:news）
 * */
public class AppMenu extends DrabetroItem {
	private String name;
	private String url;

	/**
	 * Builds an entry without JSON; no value is checked here, so checkValid covers an empty url.
	 */
	public AppMenu(String name, String url) {
		super();
		this.name = name;
		this.url = url;
	}

	public AppMenu(JSONObject data) throws DataInvalidException {
		super(data);
		try {
			// A missing "name" or "url" throws DataInvalidException with the JSON error as cause.
			name = data.getString("name");
			url = data.getString("url");
		} catch (JSONException e) {
			throw new DataInvalidException("菜单数据无效", e);
		}
	}

	@Override
	public boolean checkValid() {
		// Only the url decides validity; a missing name is allowed.
		return !Tool.isStringDataNull(url);
	}

	@Override
	public String getUserface() {
		return null;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
