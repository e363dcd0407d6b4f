/*
 * Stand-in for the Sina weibo SDK's WeiboException (kept by the app as com.drabetro.share.sina.net),
 * which can't be had here: a failed weibo call, with the service's error code (-1 when the service
 * was not reached).
 */
package com.drabetro.share.sina.net;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int mStatusCode;

	public WeiboException(String message, int statusCode) {
		super(message);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
