/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which can't be had here.
 * Plain no-ops: nothing is counted or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/** 页面开始（统计时长） */
	public static void onResume(Context context) {
	}

	/** 页面结束（统计时长） */
	public static void onPause(Context context) {
	}

	/** 上报崩溃 */
	public static void onError(Context context) {
	}
}
