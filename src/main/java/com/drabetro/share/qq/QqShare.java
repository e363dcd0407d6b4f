/*
 * Shares content to Tencent Weibo through the Tencent Weibo SDK. The authorization entry point
 * reads the app key and secret from the "TencentWeibo" entry of the splash data and checks for a
 * stored user token pair. Without one, it fetches a request token and opens WebviewActivity on the
 * authorize page. With one, it opens WebviewActivity with the stored pair. The request-token path
 * leaves its OAuth state in the static oauth and auth fields, which WebviewActivity later reads to
 * exchange the verifier for an access token. The post, repost, comment and follow methods each
 * rebuild credentials from the stored pair and the splash data, call one SDK API and return its
 * raw response.
 */
package com.drabetro.share.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.drabetro.model.ShareApiModel;
import com.drabetro.model.SplashData;
import com.drabetro.tool.Tool;
import com.tencent.weibo.api.Friends_API;
import com.tencent.weibo.api.T_API;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.Configuration;
import com.tencent.weibo.utils.OAuthClient;
import com.tencent.weibo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class QqShare {
	/**
	 * Passed as the client IP argument of the add, re_add, comment and follow calls; it is the
	 * loopback address, not the device address.
	 */
	private static final String CLIENT_IP = "127.0.0.1";
	private static final String FORMAT = "json";
	public static final String appName = "unew";
	/**
	 * Shared with WebviewActivity. shareqq always replaces oauth but sets auth only when no stored
	 * token exists. The webview's redirect handler reads both to finish the token exchange, so
	 * shareqq must run first.
	 */
	public static OAuth oauth;
	public static OAuthClient auth;

	/**
	 * QQ微博
	 * 
	 * @param activity
	 */
	public static void qqWeibo(Activity activity) throws Exception {
		// Consumer credentials are looked up under "TencentWeibo". The same lookup is repeated in
		// each API method below, so renaming the key means changing all of them.
		ShareApiModel shareApiModel = SplashData.backShareApiModel(
				Tool.fetchSplashData(activity), "TencentWeibo");
		String oauth_consumer_key = shareApiModel.getAppKey();
		String oauth_consumer_secret = shareApiModel.getAppsecret();
		shareqq(activity, oauth_consumer_key, oauth_consumer_secret);

	}

	public static void shareqq(Activity activity, String oauth_consumer_key,
			String oauth_consumer_secret) throws Exception {
		
		// Before any request, the device's current Wi-Fi address is converted from the int
		// returned by getIpAddress and stored in the SDK-wide Configuration.wifiIp.
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifi.getConnectionInfo();
		int i = wifiInfo.getIpAddress();
		Configuration.wifiIp = Utils.intToIp(i);
		// The callback URL is handed to the SDK. WebviewActivity recognises the redirect by its
		// oauth_verifier parameter, not by this scheme.
		oauth = new OAuth(oauth_consumer_key, oauth_consumer_secret,
				"unew://WebviewActivity");
		// 检测本地是否已存有Token
		String oauth_token1 = "";
		String oauth_token_secret = "";
		// Index 0 holds the token and index 1 its secret; a null in either slot sends control into
		// the authorization flow.
		String[] oauth_token_array = Tool.fetchUserQQToken(activity);
		oauth_token1 = oauth_token_array[0];
		oauth_token_secret = oauth_token_array[1];
		// 本地没有存着Token
		if (oauth_token1 == null || oauth_token_secret == null) {
			// 动态生成一个webview加载网页，授权成功后获得认证码，用于获得accessToken
			auth = new OAuthClient();
			// Fetches a request token over the network. The returned OAuth replaces the static
			// field, so WebviewActivity later works with the object that carries the token.
			oauth = auth.requestToken(oauth);
			int status = oauth.getStatus();
			// A status of 1 is treated as failure and only printed; no activity is started, so the
			// caller sees nothing happen.
			if (status == 1) {
				System.out.println("Get Request Token failed!");
			} else {
				String oauth_token = oauth.getOauth_token();
				// The "wv" extra is the URL WebviewActivity loads in onCreate; the request token
				// is also put under token1.
				String url = "https://open.t.qq.com/cgi-bin/authorize?oauth_token="
						+ oauth_token;
				Log.d(appName, "AndroidExample url = " + url);
				Bundle bundle = new Bundle();
				bundle.putString("wv", url);
				bundle.putString("token1", oauth_token);
				Intent it = new Intent(activity, WebviewActivity.class);
				it.putExtras(bundle);
				activity.startActivity(it);
			}
		} else {
			// 本地Token解析准备使用
			Intent i2 = new Intent(activity, WebviewActivity.class);
			// On the stored-pair path the token and secret go in as extras, with no "wv" URL for
			// the activity to load.
			i2.putExtra("oauth_token", oauth_token1);
			i2.putExtra("oauth_token_secret", oauth_token_secret);
			activity.startActivity(i2);
		}
	}

	// 发布一条微博

	public static String sendqqWeibo(Activity activity, String content) {

		String rString = null;
		// Each call builds a fresh credential object and sets both the stored token pair and the
		// consumer pair on it before the API call.
		OAuth mAuthV2 = new OAuth("");
		T_API mTapi = new T_API();
		try {
			// 设置token
			String oauth_token1 = "";
			String oauth_token_secret = "";
			String[] oauth_token_array = Tool.fetchUserQQToken(activity);
			oauth_token1 = oauth_token_array[0];
			oauth_token_secret = oauth_token_array[1];

			mAuthV2.setOauth_token(oauth_token1);
			mAuthV2.setOauth_token_secret(oauth_token_secret);

			ShareApiModel shareApiModel = SplashData.backShareApiModel(
					Tool.fetchSplashData(activity), "TencentWeibo");
			String oauth_consumer_key = shareApiModel.getAppKey();
			String oauth_consumer_secret = shareApiModel.getAppsecret();
			mAuthV2.setOauth_consumer_key(oauth_consumer_key);
			mAuthV2.setOauth_consumer_secret(oauth_consumer_secret);

			// Publishes content. Any exception in the try block, including from the token or
			// splash lookups, is printed and leaves rString null, so callers must treat null as
			// failure.
			rString = mTapi.add(mAuthV2, FORMAT, content, CLIENT_IP);

		} catch (Exception e) {
			e.printStackTrace();

		}
		System.out.println("rString+send" + rString);
		return rString;

	}

	/**
	 * 转发 qq微博
	 */
	public static String reSendqqWeibo(Activity activity, String content,
			String weiboId) {
		// Credentials are assembled the same way as in sendqqWeibo; only the API call differs.
		String rString = null;
		OAuth mAuthV2 = new OAuth("");
		T_API mTapi = new T_API();
		try {
			String oauth_token1 = "";
			String oauth_token_secret = "";
			String[] oauth_token_array = Tool.fetchUserQQToken(activity);
			oauth_token1 = oauth_token_array[0];
			oauth_token_secret = oauth_token_array[1];
			mAuthV2.setOauth_token(oauth_token1);
			mAuthV2.setOauth_token_secret(oauth_token_secret);

			ShareApiModel shareApiModel = SplashData.backShareApiModel(
					Tool.fetchSplashData(activity), "TencentWeibo");
			String oauth_consumer_key = shareApiModel.getAppKey();
			String oauth_consumer_secret = shareApiModel.getAppsecret();
			mAuthV2.setOauth_consumer_key(oauth_consumer_key);
			mAuthV2.setOauth_consumer_secret(oauth_consumer_secret);

			// Calls re_add with content and weiboId; if anything above throws, null is returned.
			rString = mTapi.re_add(mAuthV2, FORMAT, content, CLIENT_IP, weiboId);

		} catch (Exception e) {
			e.printStackTrace();

		}
		System.out.println("rString+resend" + rString);
		return rString;

	}

	/**
	 * 评论 qq微博
	 */
	public static String CommentQqWeibo(Activity activity, String content,
			String weiboId) {
		String rString = null;
		OAuth mAuthV2 = new OAuth("");
		T_API mTapi = new T_API();
		try {
			String oauth_token1 = "";
			String oauth_token_secret = "";
			String[] oauth_token_array = Tool.fetchUserQQToken(activity);
			oauth_token1 = oauth_token_array[0];
			oauth_token_secret = oauth_token_array[1];
			mAuthV2.setOauth_token(oauth_token1);
			mAuthV2.setOauth_token_secret(oauth_token_secret);

			ShareApiModel shareApiModel = SplashData.backShareApiModel(
					Tool.fetchSplashData(activity), "TencentWeibo");
			String oauth_consumer_key = shareApiModel.getAppKey();
			String oauth_consumer_secret = shareApiModel.getAppsecret();
			mAuthV2.setOauth_consumer_key(oauth_consumer_key);
			mAuthV2.setOauth_consumer_secret(oauth_consumer_secret);

			// Comments on weiboId; null is returned if anything in the try block throws.
			rString = mTapi.comment(mAuthV2, FORMAT, content, CLIENT_IP,
					weiboId);

		} catch (Exception e) {
			e.printStackTrace();

		}
		System.out.println("rString+comment" + rString);
		return rString;

	}

	/**
	 * 将他人的加入到自己qq微博的收听 qq微博
	 */
	public static String ListenQqWeibo(Activity activity, String name) {
		String rString = null;
		OAuth mAuthV2 = new OAuth("");
		Friends_API mFriends_API = new Friends_API();
		try {
			String oauth_token1 = "";
			String oauth_token_secret = "";
			String[] oauth_token_array = Tool.fetchUserQQToken(activity);
			oauth_token1 = oauth_token_array[0];
			oauth_token_secret = oauth_token_array[1];
			mAuthV2.setOauth_token(oauth_token1);
			mAuthV2.setOauth_token_secret(oauth_token_secret);

			ShareApiModel shareApiModel = SplashData.backShareApiModel(
					Tool.fetchSplashData(activity), "TencentWeibo");
			String oauth_consumer_key = shareApiModel.getAppKey();
			String oauth_consumer_secret = shareApiModel.getAppsecret();
			mAuthV2.setOauth_consumer_key(oauth_consumer_key);
			mAuthV2.setOauth_consumer_secret(oauth_consumer_secret);

			// Asks whether name is already followed. The reply is expected to be JSON holding msg
			// and a data object keyed by name.
			rString = mFriends_API.check(mAuthV2, FORMAT, name, "1");
			try {
				JSONObject jsonObject = new JSONObject(rString);
				// Follows only when msg is "ok" and data reports false for name; otherwise rString
				// keeps the check reply. For example, {"msg":"ok","data":{name:true}} is returned
				// unchanged. A reply that cannot be parsed, or that lacks msg or data, raises
				// JSONException, which also leads to a follow.
				if ("ok".equals(jsonObject.get("msg"))
						&& !jsonObject.getJSONObject("data")
								.getBoolean(name)) {
					// 没有收听，添加收听
					rString = mFriends_API.add(mAuthV2, FORMAT, name,
							CLIENT_IP);
				}
			} catch (JSONException e) {
				// 没有收听，添加收听
				rString = mFriends_API.add(mAuthV2, FORMAT, name, CLIENT_IP);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		System.out.println("rString+listen" + rString);
		return rString;

	}
}
