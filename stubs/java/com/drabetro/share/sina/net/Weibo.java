/*
 * Stand-in for the Sina weibo SDK's Weibo (kept by the app as com.drabetro.share.sina.net), which can't
 * be had here. No network: api.weibo.com is never reached, so authorize reports that its page could not
 * be loaded (onError) and each call throws a WeiboException, as the SDK does when the service can't be
 * reached; the app's callers report the failure.
 */
package com.drabetro.share.sina.net;

import android.app.Activity;

public class Weibo {

	private static final String URL_OAUTH2_AUTHORIZE = "https://api.weibo.com/oauth2/authorize";
	private static final int NOT_REACHED = -1;

	private static Weibo mWeiboInstance = null;

	private String mAppKey = "";
	private String mRedirectUrl = "";

	public static synchronized Weibo getInstance() {
		if (mWeiboInstance == null) {
			mWeiboInstance = new Weibo();
		}
		return mWeiboInstance;
	}

	public void setupConsumerConfig(String appKey, String appSecret) {
		mAppKey = appKey;
	}

	public void setRedirectUrl(String redirectUrl) {
		mRedirectUrl = redirectUrl;
	}

	/** 授权：打开授权页；页面无法加载 */
	public void authorize(Activity activity, WeiboDialogListener listener) {
		String url = URL_OAUTH2_AUTHORIZE + "?client_id=" + mAppKey + "&response_type=token&redirect_uri="
				+ mRedirectUrl + "&display=mobile";
		listener.onError(new DialogError("api.weibo.com can't be reached: " + url));
	}

	/** 发一条微博 */
	public String shareToweibo(Activity activity, String token, String tokenSecret, String status)
			throws WeiboException {
		throw notReached("statuses/update");
	}

	/** 转发一条微博 */
	public String reportToweibo(Activity activity, String token, String tokenSecret, String status, String weiboId)
			throws WeiboException {
		throw notReached("statuses/repost");
	}

	/** 评论一条微博 */
	public String ToCommentWeibo(Activity activity, String token, String tokenSecret, String comment, String weiboId)
			throws WeiboException {
		throw notReached("comments/create");
	}

	/** 关注一个用户 */
	public String ToCreateFriends(Activity activity, String token, String tokenSecret, String userId, String friendId)
			throws WeiboException {
		throw notReached("friendships/create");
	}

	private WeiboException notReached(String api) {
		return new WeiboException(api + ": api.weibo.com can't be reached", NOT_REACHED);
	}
}
