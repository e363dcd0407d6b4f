/*
 * Stand-in for the Tencent weibo SDK (com.tencent.weibo.api.T_API), which can't be had here.
 * No network: open.t.qq.com is never reached, so each call fails as the SDK's does when it can't
 * reach the service, by throwing; the app's callers catch it and report the failure.
 */
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

import java.io.IOException;

public class T_API {

	/** 发表一条微博 */
	public String add(OAuth oauth, String format, String content, String clientip) throws Exception {
		throw new IOException("t/add: open.t.qq.com can't be reached");
	}

	/** 转播一条微博 */
	public String re_add(OAuth oauth, String format, String content, String clientip, String reid) throws Exception {
		throw new IOException("t/re_add: open.t.qq.com can't be reached");
	}

	/** 评论一条微博 */
	public String comment(OAuth oauth, String format, String content, String clientip, String reid) throws Exception {
		throw new IOException("t/comment: open.t.qq.com can't be reached");
	}
}
