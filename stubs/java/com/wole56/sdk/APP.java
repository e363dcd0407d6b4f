/*
 * Stand-in for the 56.com upload SDK (com.wole56.sdk.APP), which can't be had here:
 * holds the app key and secret the uploader needs.
 */
package com.wole56.sdk;

import android.content.Context;

public class APP {

	static String appKey = null;
	static String secret = null;

	public static void init(Context context, String key, String secretKey) {
		appKey = key;
		secret = secretKey;
	}
}
