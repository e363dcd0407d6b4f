/*
 * Holds start-up configuration parsed from one JSON object: app version info, content version
 * numbers, comment and baoliao settings, display settings, Weibo account fields and the share API
 * list. The constructor reads the JSON in a fixed order inside one try block. Keys it treats as
 * required abort the rest of parsing on a JSONException, leaving later fields at 0 or null, while
 * optional keys sit in their own try blocks. The share API is kept both as raw JSON text and as
 * parsed ShareApiModel objects, and backShareApiModel parses that text again on each lookup by
 * alias.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.exception.ListAreEmptyException;
import com.drabetro.tool.Tool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashData extends DrabetroItem {
	private String app_version;
	private String app_version_url;
	private String app_version_des;
	/**
	 * Version numbers come from top-level integer keys; weather_version stays 0 when its key is
	 * absent.
	 */
	private int category_version;
	private int square_version;
	private int weather_version;
	private int isCommentLogin;
	private int isOpen;
	private int isBaoliaoLogin;
	private int Baoliaomax_picnum;
	private int Baoliaomax_videosize;
	private int Baoliaomax_picsize;
	/**
	 * Raw JSON array text from config.api, null when that key is absent; backShareApiModel parses
	 * it on demand.
	 */
	private String shareApi;
	private int weiboEnabled;
	private String weiboPlatform;
	private String weiboUserid;
	private String weiboUsername;
	private String weiboNickname;
	private String image;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public int getCategory_version() {
		return category_version;
	}

	public void setCategory_version(int category_version) {
		this.category_version = category_version;
	}

	public int getSquare_version() {
		return square_version;
	}

	public void setSquare_version(int square_version) {
		this.square_version = square_version;
	}

	public int getIsCommentLogin() {
		return isCommentLogin;
	}

	public void setIsCommentLogin(int isCommentLogin) {
		this.isCommentLogin = isCommentLogin;
	}

	public int getIsBaoliaoLogin() {
		return isBaoliaoLogin;
	}

	public void setIsBaoliaoLogin(int isBaoliaoLogin) {
		this.isBaoliaoLogin = isBaoliaoLogin;
	}

	public int getBaoliaomax_picnum() {
		return Baoliaomax_picnum;
	}

	public void setBaoliaomax_picnum(int baoliaomax_picnum) {
		Baoliaomax_picnum = baoliaomax_picnum;
	}

	public int getBaoliaomax_videosize() {
		return Baoliaomax_videosize;
	}

	public void setBaoliaomax_videosize(int baoliaomax_videosize) {
		Baoliaomax_videosize = baoliaomax_videosize;
	}

	public String getShareApi() {
		return shareApi;
	}

	public void setShareApi(String shareApi) {
		this.shareApi = shareApi;
	}

	public int getBaoliaomax_picsize() {
		return Baoliaomax_picsize;
	}

	public void setBaoliaomax_picsize(int baoliaomax_picsize) {
		Baoliaomax_picsize = baoliaomax_picsize;
	}

	public String getApp_version_url() {
		return app_version_url;
	}

	public void setApp_version_url(String app_version_url) {
		this.app_version_url = app_version_url;
	}

	public String getApp_version_des() {
		return app_version_des;
	}

	public void setApp_version_des(String app_version_des) {
		this.app_version_des = app_version_des;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

 
	public int getWeather_version() {
		return weather_version;
	}

	public void setWeather_version(int weather_version) {
		this.weather_version = weather_version;
	}

 

	public int getWeiboEnabled() {
		return weiboEnabled;
	}

	public void setWeiboEnabled(int weiboEnabled) {
		this.weiboEnabled = weiboEnabled;
	}

	public String getWeiboPlatform() {
		return weiboPlatform;
	}

	public void setWeiboPlatform(String weiboPlatform) {
		this.weiboPlatform = weiboPlatform;
	}

	public String getWeiboUserid() {
		return weiboUserid;
	}

	public void setWeiboUserid(String weiboUserid) {
		this.weiboUserid = weiboUserid;
	}

	public String getWeiboUsername() {
		return weiboUsername;
	}

	public void setWeiboUsername(String weiboUsername) {
		this.weiboUsername = weiboUsername;
	}

	public String getWeiboNickname() {
		return weiboNickname;
	}

	public void setWeiboNickname(String weiboNickname) {
		this.weiboNickname = weiboNickname;
	}

	public String getThumb_align() {
		return thumb_align;
	}

	public void setThumb_align(String thumb_align) {
		this.thumb_align = thumb_align;
	}

 

	public Headline getHeadline() {
		return headline;
	}

	public void setHeadline(Headline headline) {
		this.headline = headline;
	}

 

	public ArrayList<ShareApiModel> getShareApiModels() {
		return shareApiModels;
	}

	public void setShareApiModels(ArrayList<ShareApiModel> shareApiModels) {
		this.shareApiModels = shareApiModels;
	}

 

	public String getMenuArray() {
		return menuArray;
	}

	public void setMenuArray(String menuArray) {
		this.menuArray = menuArray;
	}

	private String thumb_align; 
	private Headline	headline;
	/**
	 * Parsed form of shareApi; stays null when config.api is absent, empty per
	 * Tool.isStringDataNull, an empty array, or fails to parse.
	 */
	private ArrayList<ShareApiModel> shareApiModels;
	/**
	 * Raw string of config.display.menu, stored without parsing.
	 */
	private String menuArray;
	public SplashData() {
	}

	public SplashData(JSONObject data) throws DataInvalidException {
		super(data);
		try {
			// Required steps: a JSONException from any call up to thumb_align jumps to the outer
			// catch, so a missing "square_version" leaves image, every config value and the share
			// models unset.
			this.setApp_version(data.getJSONObject("app").getString("version"));

			this.setApp_version_des(data.getJSONObject("app").getString("description"));
			this.setApp_version_url(data.getJSONObject("app").getString("url"));
			this.setCategory_version(data.getInt("category_version"));
			this.setSquare_version(data.getInt("square_version"));
			// Optional: a missing weather_version keeps the default 0 and parsing continues.
			try {
				this.setWeather_version(data.getInt("weather_version"));
			} catch (Exception e) {
			}
			this.setImage(data.getString("image"));
			// islogin and isopen come from config.comment; islogin, max_videosize, max_picnum and
			// max_picsize come from config.baoliao, all read as ints.
			this.setIsCommentLogin(data.getJSONObject("config").getJSONObject("comment").getInt("islogin"));

			this.setIsOpen(data.getJSONObject("config").getJSONObject("comment").getInt("isopen"));

			this.setIsBaoliaoLogin(data.getJSONObject("config").getJSONObject("baoliao").getInt("islogin"));
			this.setBaoliaomax_videosize(
					data.getJSONObject("config").getJSONObject("baoliao").getInt("max_videosize"));
			this.setBaoliaomax_picnum(data.getJSONObject("config").getJSONObject("baoliao").getInt("max_picnum"));
			this.setBaoliaomax_picsize(data.getJSONObject("config").getJSONObject("baoliao").getInt("max_picsize"));
			try {
				this.setShareApi(data.getJSONObject("config").getString("api"));
			} catch (Exception e) {
			}
			this.setMenuArray(data.getJSONObject("config").getJSONObject("display").getString("menu"));
			this.setThumb_align(data.getJSONObject("config").getJSONObject("display").getString("thumb_align"));
			
			// Any failure while building the headline is ignored, and headline stays null.
			try {
				Headline headline = new Headline(data.getJSONObject("config").getJSONObject("display").getJSONObject("headline"));
				this.setHeadline(headline);
			} catch (Exception e) {
 			}
			// The Weibo fields are set in order, so a missing "platform" leaves enabled and
			// nickname set but platform, userid and username null; the exception is printed and
			// parsing continues.
			try{
			this.setWeiboEnabled(data.getJSONObject("config").getJSONObject("weibo").getInt("enabled"));
			this.setWeiboNickname(data.getJSONObject("config").getJSONObject("weibo").getString("nickname"));
			this.setWeiboPlatform(data.getJSONObject("config").getJSONObject("weibo").getString("platform"));
			this.setWeiboUserid(data.getJSONObject("config").getJSONObject("weibo").getString("userid"));
			this.setWeiboUsername(data.getJSONObject("config").getJSONObject("weibo").getString("username"));
			}catch(Exception e)
			{
				e.printStackTrace();
			}
 			try {
				// Parses the same config.api text stored in shareApi; an empty array throws
				// ListAreEmptyException, which is swallowed here.
				if (!Tool.isStringDataNull(data.getJSONObject("config").getString("api"))) {
					ArrayList<ShareApiModel> shareApiModels = backShareApiModels(data.getJSONObject("config").getString("api"));
					this.setShareApiModels(shareApiModels);
				}
			} catch (Exception e) {
 			}
		} catch (JSONException e) {

		}
	}

	/**
	 * Parses a JSON array string into ShareApiModel objects in array order. "[]" throws
	 * ListAreEmptyException instead of returning an empty list, and malformed text or a non-object
	 * element throws JSONException.
	 */
	public static ArrayList<ShareApiModel> backShareApiModels(String data) throws JSONException,
			ListAreEmptyException, DataInvalidException {

		ArrayList<ShareApiModel> shareApiModels = new ArrayList<ShareApiModel>();
		JSONArray dataarr = new JSONArray(data);
		int dataarrlen = dataarr.length();
		if (dataarrlen == 0) {
			throw new ListAreEmptyException();

		}

		if (dataarrlen != 0) {
			for (int j = 0; j < dataarrlen; j++) {
				shareApiModels.add(new ShareApiModel(dataarr.getJSONObject(j)));
			}
		}
		return shareApiModels;
	}

	/**
	 * Finds the share API entry whose alias equals name, parsing sd's raw shareApi text afresh on
	 * each call; with duplicate aliases the first match wins. A miss, empty text or parse failure
	 * yields a fresh ShareApiModel from its no-arg constructor rather than null. sd must be
	 * non-null, and a null name throws NullPointerException once the list has entries.
	 */
	public static ShareApiModel backShareApiModel(
			SplashData sd, String name)
					{
		ShareApiModel sam = new ShareApiModel();
 
		if (Tool.isStringDataNull(sd.getShareApi())) {
 
			return sam;	
		} else {
			try {
 				ArrayList<ShareApiModel> ShareApiModels = SplashData
						.backShareApiModels(sd.getShareApi());
 	 
				for (int i = 0, jlen = ShareApiModels.size(); i < jlen; i++) {
					if (name.equals(ShareApiModels.get(i).getAlias())) {
					
						return ShareApiModels.get(i);
					}
				}

				return sam;	
  
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ListAreEmptyException e) {
				e.printStackTrace();
			} catch (DataInvalidException e) {
				e.printStackTrace();
			}
		}
		return sam;		
 
	}

	public boolean checkValid() {
		return false;
	}

	public String getUserface() {
		return null;
	}

}
