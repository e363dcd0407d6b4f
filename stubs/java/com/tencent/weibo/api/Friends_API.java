/*
 * Stand-in for the Tencent weibo SDK (com.tencent.weibo.api.Friends_API), which can't be had here.
 * No network: open.t.qq.com is never reached, so each call fails as the SDK's does when it can't
 * reach the service, by throwing; the app's callers catch it and report the failure.
 */
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

import java.io.IOException;

public class Friends_API {

	/** 查看是否已收听 names（flag 1：我收听的） */
	public String check(OAuth oauth, String format, String names, String flag) throws Exception {
		throw new IOException("friends/check: open.t.qq.com can't be reached");
	}

	/** 收听 name */
	public String add(OAuth oauth, String format, String name, String clientips) throws Exception {
		throw new IOException("friends/add: open.t.qq.com can't be reached");
	}
}
