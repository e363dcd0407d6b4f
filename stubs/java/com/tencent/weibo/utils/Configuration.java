/*
 * Stand-in for the Tencent weibo SDK (com.tencent.weibo.utils.Configuration), which can't be had here:
 * the SDK-wide settings the app writes.
 */
package com.tencent.weibo.utils;

public class Configuration {

	/** 本机的wifi地址，作为客户端IP */
	public static String wifiIp = "127.0.0.1";
}
