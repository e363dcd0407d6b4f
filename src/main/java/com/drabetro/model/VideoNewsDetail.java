/*
 * Extends VideoNews with video, topicid, thumb, published, shareurl, source and allowcomment, read
 * from the JSON object after VideoNews has parsed it. The second constructor maps the thumb URL
 * under the directory given by strPath. Parsing stops at the first JSONException, leaving later
 * fields at null or 0.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoNewsDetail extends VideoNews {
	private String published;
	private String source;
	private String thumb;
	private String shareurl;
	private String video;
	private int allowcomment;
	private int topicid;

	/**
	 * Overrides the VideoNews accessors to keep the thumb in this class's own field, so calls
	 * through a VideoNews reference read and write this value.
	 */
	@Override
	public String getThumb() {
		return thumb;
	}

	@Override
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public VideoNewsDetail() {

	}

	public VideoNewsDetail(JSONObject data) throws DataInvalidException {
		super(data);
		try {
			this.setVideo(data.getString("video"));
			this.setTopicid(data.getInt("topicid"));
			this.setThumb(data.getString("thumb"));
			this.setPublished(data.getString("published"));
			this.setShareurl(data.getString("shareurl"));
			this.setSource(data.getString("source"));
			this.setAllowcomment(data.getInt("allowcomment"));
		} catch (JSONException e) {

		}
	}
	
	
	public VideoNewsDetail(JSONObject data,String strPath) throws DataInvalidException {
		super(data);
		try {
			this.setVideo(data.getString("video"));
			this.setTopicid(data.getInt("topicid"));
			try {
				String[] urlParts = data.getString("thumb").split("\\/\\/");	
				this.setThumb(strPath+"/"+urlParts[1]);
			} catch (Exception e) {
				// If "thumb" itself is missing, this throws JSONException to the outer catch,
				// which skips published, shareurl, source and allowcomment.
				this.setThumb(data.getString("thumb"));
			}
			
			this.setPublished(data.getString("published"));
			this.setShareurl(data.getString("shareurl"));
			this.setSource(data.getString("source"));
			this.setAllowcomment(data.getInt("allowcomment"));
		} catch (JSONException e) {

		}
	}

	public boolean checkValid() {
		return false;
	}

	public String getUserface() {
		return this.getThumb();
	}

	public int getAllowcomment() {
		return allowcomment;
	}

	public void setAllowcomment(int allowcomment) {
		this.allowcomment = allowcomment;
	}

	public String getPublished() {
		return published;
	}

	public void setPublished(String published) {
		this.published = published;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public int getTopicid() {
		return topicid;
	}

	public void setTopicid(int topicid) {
		this.topicid = topicid;
	}
}
