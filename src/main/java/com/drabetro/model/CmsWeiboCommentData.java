/*
 * Parses one page of comments from JSON: a total, a last id, a last time, a more value, and a list
 * of CmsWeiboComment entries built from the "data" array.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CmsWeiboCommentData extends DrabetroItem{
	private int total;
	private String lastid;
	private String lasttime;
	private int more;
	/**
	 * Package-private, unlike the other fields, and null until a non-empty "data" array is fully
	 * parsed.
	 */
	ArrayList<CmsWeiboComment> CmsWeiboCommentArray;
	public CmsWeiboCommentData() {
	}

	public CmsWeiboCommentData(JSONObject data) throws DataInvalidException {
		super(data);
		// Any Exception thrown in this block, including one from a comment's constructor, is
		// caught by the single catch below. Fields after the failing key keep their defaults.
		try {
			//当为false时拿不到值，所以要try catch一下
			setTotal(data.getInt("total"));
			setLastid(data.getString("lastid"));
			setLasttime(data.getString("lasttime"));
			setMore(data.getInt("more"));
			JSONArray BigArray = data.getJSONArray("data");
			int length = BigArray.length();
			// An empty array skips the branch and the list stays null. The list is set only after
			// the loop, so one bad entry also leaves it null.
			if (length != 0) {
				ArrayList<CmsWeiboComment> cmsWeiboComments = new ArrayList<CmsWeiboComment>();
				for (int i = 0; i < length; i++) {
					cmsWeiboComments.add(new CmsWeiboComment(BigArray.getJSONObject(i)));
				}
				setCmsWeiboCommentArray(cmsWeiboComments);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public boolean checkValid() {
		return false;
	}

	@Override
	public String getUserface() {
		return null;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getLastid() {
		return lastid;
	}

	public void setLastid(String lastid) {
		this.lastid = lastid;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

	public int getMore() {
		return more;
	}

	public void setMore(int more) {
		this.more = more;
	}

	public ArrayList<CmsWeiboComment> getCmsWeiboCommentArray() {
		return CmsWeiboCommentArray;
	}

	public void setCmsWeiboCommentArray(
			ArrayList<CmsWeiboComment> cmsWeiboCommentArray) {
		this.CmsWeiboCommentArray = cmsWeiboCommentArray;
	}

	
}
