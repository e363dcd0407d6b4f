/*
 * Holds the process-wide host and Context in static fields; initHttp must run before getHost
 * returns anything but null.
 */
package com.drabetro.net;

import android.content.Context;

/**
 * 封装http请求的辅助类
 * 
 */
public class HttpHelper {
	//Http访问HOST
	private static String host;
	
	private static Context context;
	
	
	public static void initHttp(Context context) {
		setContext(context);
		// The "drabetro.host" system property overrides the built-in default host.
		setHost(System.getProperty("drabetro.host", "api.newsplatform.example"));
	}
	
	//改变host参数
	public static void setHost(String host){
		HttpHelper.host = host;
	}
	
	public static String getHost() {
		return host;
	}
	public static Context getContext() {
		return context;
	}
	public static void setContext(Context context) {
		HttpHelper.context = context;
	}
}
