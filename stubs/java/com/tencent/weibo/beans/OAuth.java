/*
 * Stand-in for the Tencent weibo SDK (com.tencent.weibo.beans.OAuth), which can't be had here:
 * the OAuth 1.0 parameters (consumer key/secret, callback, token/secret, verifier) and the status of
 * the last OAuthClient step (0 fine, 1 request token failed, 2 access token failed).
 */
package com.tencent.weibo.beans;

public class OAuth {

	private String oauth_consumer_key = "";
	private String oauth_consumer_secret = "";
	private String oauth_callback = "null";
	private String oauth_token = "";
	private String oauth_token_secret = "";
	private String oauth_verifier = "";
	private int status = 0;

	public OAuth(String oauth_callback) {
		this.oauth_callback = oauth_callback;
	}

	public OAuth(String oauth_consumer_key, String oauth_consumer_secret, String oauth_callback) {
		this.oauth_consumer_key = oauth_consumer_key;
		this.oauth_consumer_secret = oauth_consumer_secret;
		this.oauth_callback = oauth_callback;
	}

	public void setOauth_consumer_key(String oauth_consumer_key) {
		this.oauth_consumer_key = oauth_consumer_key;
	}

	public void setOauth_consumer_secret(String oauth_consumer_secret) {
		this.oauth_consumer_secret = oauth_consumer_secret;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		this.oauth_token_secret = oauth_token_secret;
	}

	public void setOauth_verifier(String oauth_verifier) {
		this.oauth_verifier = oauth_verifier;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
