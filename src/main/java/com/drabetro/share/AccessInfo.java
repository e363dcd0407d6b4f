/*
 * Immutable holder that pairs a Sina Weibo access token and secret with its expiry time in
 * milliseconds and the user id, as built by AppConfig.getAccessInfo.
 */
package com.drabetro.share;

/**
 * 新浪微博授权信息：token、secret、过期时刻（毫秒）和用户id
 */
public class AccessInfo {

	private String accessToken;
	private String accessSecret;
	private long expiresIn;
	private String userID;

	public AccessInfo(String accessToken, String accessSecret, long expiresIn, String userID) {
		this.accessToken = accessToken;
		this.accessSecret = accessSecret;
		this.expiresIn = expiresIn;
		this.userID = userID;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getAccessSecret() {
		return accessSecret;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public String getUserID() {
		return userID;
	}
}
