/*
 * Stand-in for the Tencent weibo SDK (com.tencent.weibo.utils.Utils), which can't be had here.
 */
package com.tencent.weibo.utils;

public class Utils {

	/** WifiInfo.getIpAddress() 的整数（低字节在前）转成 a.b.c.d */
	public static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
	}
}
