/*
 * Stand-in for the Sina weibo SDK's AccessToken (kept by the app as com.drabetro.share.sina.net),
 * which can't be had here: the token, the secret and when the token expires (ms since the epoch).
 */
package com.drabetro.share.sina.net;

public class AccessToken {

	private final String mToken;
	private final String mSecret;
	private long mExpiresIn = 0;

	public AccessToken(String token, String secret) {
		mToken = token;
		mSecret = secret;
	}

	public String getToken() {
		return mToken;
	}

	public String getSecret() {
		return mSecret;
	}

	/** 过期的时刻（毫秒） */
	public long getExpiresIn() {
		return mExpiresIn;
	}

	/** 过期的时刻（毫秒），如已存下的值 */
	public void setExpiresIn(long expiresIn) {
		mExpiresIn = expiresIn;
	}

	/** 授权回来的 expires_in：从现在起的有效秒数 */
	public void setExpiresIn(String expiresIn) {
		if (expiresIn != null && !expiresIn.equals("0")) {
			setExpiresIn(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
		}
	}
}
