/*
 * Stand-in for the Tencent weibo SDK (com.tencent.weibo.utils.OAuthClient), which can't be had here.
 * No network: open.t.qq.com is never reached, so each step answers as the SDK does when its request
 * fails: requestToken sets status 1, accessToken sets status 2, and no token is handed out.
 */
package com.tencent.weibo.utils;

import com.tencent.weibo.beans.OAuth;

public class OAuthClient {

	public OAuth requestToken(OAuth oauth) throws Exception {
		oauth.setOauth_token("");
		oauth.setOauth_token_secret("");
		oauth.setStatus(1);
		return oauth;
	}

	public OAuth accessToken(OAuth oauth) throws Exception {
		oauth.setOauth_token("");
		oauth.setOauth_token_secret("");
		oauth.setStatus(2);
		return oauth;
	}
}
