/*
 * Parses an event-style record from JSON on top of the fields that News reads. The record holds
 * times, an address, a share link, a sign-up window, a sign-up count and an optional map point.
 * The constructor fills the fields in a fixed order through the setters, and plain getters and
 * setters then expose them.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionContent extends News {
	private int allowcomment;

	private String published;
	private String shareurl;
	private long starttime;
	private long endtime;
	private int total;
	private String address;
	private int topicid;
	private long signstart;
	private long signend;
	private float point_lat;
	private float point_lng;
	private boolean hasLatOrLng;

	public ActionContent() {
		super();
	}

	/**
	 * Required keys are read in order, and the first missing or mistyped one raises JSONException,
	 * which is swallowed. Every field after it keeps its Java default (null, 0 or false).
	 */
	public ActionContent(JSONObject data) throws DataInvalidException {
		super(data);
		try {
			setPublished(data.getString("published"));
			setShareurl(data.getString("shareurl"));
			setAddress(data.getString("address"));
			setStarttime(data.getLong("starttime"));
			setEndtime(data.getLong("endtime"));
			setSignstart(data.getLong("signstart"));
			setSignend(data.getLong("signend"));
			// Each coordinate sits in its own try, so a missing one does not stop the rest. The
			// flag is written twice, so its final value follows only the longitude attempt: lat
			// present and lng missing gives false, while lat missing and lng present gives true.
			try {
				setPoint_lat((float) data.getDouble("point_lat"));
				setHasLatOrLng(true);
			} catch (Exception e) {
				setHasLatOrLng(false);
			}
			try {
				setPoint_lng((float) data.getDouble("point_lng"));
				setHasLatOrLng(true);
			} catch (Exception e) {
				setHasLatOrLng(false);
			}
			setAllowcomment(data.getInt("allowcomment"));
			// The sign-up count comes from the key "signed", not "total".
			setTotal(data.getInt("signed"));
			setTopicid(data.getInt("topicid"));
		} catch (JSONException e) {
		}
	}

	public String getPublished() {
		return published;
	}

	public void setPublished(String published) {
		this.published = published;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	@Override
	public int getAllowcomment() {
		return allowcomment;
	}

	@Override
	public void setAllowcomment(int allowcomment) {
		this.allowcomment = allowcomment;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getTopicid() {
		return topicid;
	}

	public void setTopicid(int topicid) {
		this.topicid = topicid;
	}

	public long getSignstart() {
		return signstart;
	}

	public void setSignstart(long signstart) {
		this.signstart = signstart;
	}

	public long getSignend() {
		return signend;
	}

	public void setSignend(long signend) {
		this.signend = signend;
	}

	public float getPoint_lat() {
		return point_lat;
	}

	public void setPoint_lat(float point_lat) {
		this.point_lat = point_lat;
	}

	public float getPoint_lng() {
		return point_lng;
	}

	public void setPoint_lng(float point_lng) {
		this.point_lng = point_lng;
	}

	public boolean isHasLatOrLng() {
		return hasLatOrLng;
	}

	public void setHasLatOrLng(boolean hasLatOrLng) {
		this.hasLatOrLng = hasLatOrLng;
	}

}
