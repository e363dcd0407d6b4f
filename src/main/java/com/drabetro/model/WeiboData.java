/*
 * Builds a list-page result from one JSON object: the paging values total, lastid, lasttime and
 * more, an optional WeiboUser, and a list of CmsWeibo items parsed from the "data" array. All
 * parsing happens in the JSON constructor, and the getters only return what it managed to read.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微博对象
 * */
public class WeiboData extends DrabetroItem {

	private int total;

	private String lastid;

	private String lasttime;

	private int more;
	
	private WeiboUser user;

	/**
	 * Stays null when "data" is empty or when any single item fails to parse, so callers must
	 * check for null rather than expect an empty list.
	 */
	ArrayList<CmsWeibo> weiboArray;

	public WeiboData() {
		super();
	}
	public WeiboData(JSONObject object) throws DataInvalidException{
		super(object);
		// Any exception here ends parsing silently, so a missing "lastid" leaves total set but
		// every later field at its default.
		try {
			setTotal(object.getInt("total"));
			setLastid(object.getString("lastid"));
			setLasttime(object.getString("lasttime"));
			setMore(object.getInt("more"));
			// This inner catch skips a missing or bad "user" object, so the "data" array is still
			// read.
			try {
				setUser(new WeiboUser(object.getJSONObject("user")));
			} catch (Exception e) {
			}
			
			JSONArray BigArray = object.getJSONArray("data");
			int length = BigArray.length();
			if (length != 0) {
				ArrayList<CmsWeibo> CmsWeibos = new ArrayList<CmsWeibo>();
				for (int i = 0; i < length; i++) {
					CmsWeibos.add(new CmsWeibo(BigArray.getJSONObject(i)));
				}
				this.setWeiboArray(CmsWeibos);
			}
		} catch (Exception e) {
		}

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

	public void setLastid(String $lastid) {
		this.lastid = $lastid;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String $lasttime) {
		this.lasttime = $lasttime;
	}

	public int getMore() {
		return more;
	}

	public void setMore(int $more) {
		this.more = $more;
	}

	public ArrayList<CmsWeibo> getWeiboArray() {
		return weiboArray;
	}

	public void setWeiboArray(ArrayList<CmsWeibo> weiboArray) {
		this.weiboArray = weiboArray;
	}

	public WeiboUser getUser() {
		return user;
	}

	public void setUser(WeiboUser user) {
		this.user = user;
	}

	@Override
	public boolean checkValid() {
		return false;
	}
	@Override
	public String getUserface() {
		return null;
	}
}
