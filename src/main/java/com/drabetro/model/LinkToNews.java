/*
 * Extends the News model with link fields read from the same JSON object, so the News constructor
 * parses the shared fields first.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkToNews extends News {

	private int topicid;
	private String shareurl;
	private String published;
	private String linkto;

	public LinkToNews() {
		super();
	}

	/**
	 * topicid, published and linkto are required keys. A missing one throws JSONException, which
	 * is swallowed, so that field and every field after it keep their defaults. shareurl is
	 * optional and becomes null when it is absent.
	 */
	public LinkToNews(JSONObject data) throws DataInvalidException {
		super(data);
		try {
			setTopicid(data.getInt("topicid"));
			setShareurl(data.optString("shareurl", null));
			setPublished(data.getString("published"));
			setLinkto(data.getString("linkto"));
		} catch (JSONException e) {
		}
	}

	public int getTopicid() {
		return topicid;
	}

	public void setTopicid(int topicid) {
		this.topicid = topicid;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getPublished() {
		return published;
	}

	public void setPublished(String published) {
		this.published = published;
	}

	public String getLinkto() {
		return linkto;
	}

	public void setLinkto(String linkto) {
		this.linkto = linkto;
	}

}
