/*
 * Builds a share API setting from a server JSON object: its index, app id, key, secret, redirect
 * URI, text, and an alias rewritten to a share platform name. All fields are read in order inside
 * one try, so a missing key stops parsing there and leaves every later field at its default. The
 * no-argument constructor leaves everything to the setters.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 分享API对象 
 */

public class ShareApiModel extends DrabetroItem {

	private int index;
	private String text;
	private String alias;
	private String appid;
	private String appkey;
	private String appsecret;
	private String redirect_uri;
	public ShareApiModel() {
		super();
	}
	public ShareApiModel(JSONObject data)
			throws DataInvalidException {
		super(data);
		try {
			// The index is read with getInt, so a value that is not a number throws and no other
			// field gets set.
			setIndex(data.getInt("index"));
			setAppid(data.getString("appid"));
			setAppKey(data.getString("appkey"));
			setAppsecret(data.getString("appsecret"));
			setRedirect_uri(data.getString("redirect_uri"));
			setText(data.getString("text"));
			// map the server alias to the share platform name
			String localAilias = data.getString("alias");
			if("qqweibo".equals(localAilias)){
				localAilias = "TencentWeibo";
			} else if("sinaweibo".equals(localAilias)){
				localAilias = "SinaWeibo";
			} else if("qzone".equals(localAilias)){
				localAilias = "QZone";
			} else if("weixitimeline".equals(localAilias)){
				localAilias = "WechatMoments";
			} else if("renren".equals(localAilias)){
				localAilias = "Renren";
			} else if("weixisession".equals(localAilias)){
				localAilias = "Wechat";
			} else if("qqweibo".equals(localAilias)){
				localAilias = "Twitter";
			} else if("163weibo".equals(localAilias)){
				localAilias = "NetEaseMicroBlog";
			} else if("facebook".equals(localAilias)){
				localAilias = "Facebook";
			} else if("qqweibo".equals(localAilias)){
				localAilias = "Evernote";
			} else if("douban".equals(localAilias)){
				localAilias = "Douban";
			}
			// The alias is set last, so it stays null whenever any earlier key is missing or
			// "alias" itself is absent.
			setAlias(localAilias);
		} catch (JSONException e) {
		}
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getAppKey() {
		return appkey;
	}
	public void setAppKey(String appKey) {
		this.appkey = appKey;
	}
	public String getAppsecret() {
		return appsecret;
	}
	public void setAppsecret(String appsecret) {
		this.appsecret = appsecret;
	}
	
	public String getRedirect_uri() {
		return redirect_uri;
	}
	public void setRedirect_uri(String redirect_uri) {
		this.redirect_uri = redirect_uri;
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
