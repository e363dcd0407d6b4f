/*
 * Process-wide singleton that stores a Sina Weibo authorization in SharedPreferences and reads it
 * back as an AccessInfo. Everything lives in the preferences file named by Tool.SINA_TOKEN_INFO.
 * The token and secret use key names from Tool; the expiry and user id use keys defined here.
 */
package com.drabetro.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.drabetro.tool.Tool;

/**
 * 新浪微博授权信息的保存与读取
 */
public class AppConfig {

	private static final String EXPIRES_IN = "sinaExpiresIn";
	private static final String USER_ID = "sinaUserId";

	private static AppConfig appConfig;

	private Context context;

	private AppConfig(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the application context rather than the caller's; synchronized, so two first calls
	 * still create one instance.
	 */
	public static synchronized AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig(context.getApplicationContext());
		}
		return appConfig;
	}

	/**
	 * 保存授权信息
	 * @param token
	 * @param secret
	 * @param expiresIn 过期时刻（毫秒）
	 * @param userId
	 */
	public void setAccessInfo(String token, String secret, long expiresIn, String userId) {
		SharedPreferences settings = context.getSharedPreferences(Tool.SINA_TOKEN_INFO, 0);
		Editor editor = settings.edit();
		editor.putString(Tool.SINA_TOKEN, token);
		editor.putString(Tool.SINA_SECRET, secret);
		editor.putLong(EXPIRES_IN, expiresIn);
		editor.putString(USER_ID, userId);
		// commit writes synchronously, so a following getAccessInfo sees the new values.
		editor.commit();
	}

	/**
	 * @return 尚未授权时为null
	 */
	public AccessInfo getAccessInfo() {
		SharedPreferences settings = context.getSharedPreferences(Tool.SINA_TOKEN_INFO, 0);
		String token = settings.getString(Tool.SINA_TOKEN, null);
		// An absent token means no authorization, and nothing else is read. Otherwise a missing
		// secret or user id becomes an empty string and a missing expiry becomes 0.
		if (Tool.isStringDataNull(token)) {
			return null;
		}
		return new AccessInfo(token, settings.getString(Tool.SINA_SECRET, ""),
				settings.getLong(EXPIRES_IN, 0), settings.getString(USER_ID, ""));
	}
}
