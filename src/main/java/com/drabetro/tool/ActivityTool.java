/*
 * Opens the detail screen that matches a content type code, reusing the caller's intent with its
 * extras. Codes 1, 2, 3, 4, 7, 8 and 10 map to detail activities. Any other code shows a
 * not-available message instead: a dialog on an Activity, or a toast otherwise.
 */
package com.drabetro.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.drabetro.android.DrabeTroActionDetail;
import com.drabetro.android.DrabeTroArticaleDetail;
import com.drabetro.android.DrabeTroGroupPicsDetail;
import com.drabetro.android.DrabeTroLinktoDetail;
import com.drabetro.android.DrabeTroSpTopicDetail;
import com.drabetro.android.DrabeTroVideosDetail;
import com.drabetro.android.DrabeTroVoteDetail;
import com.drabetro.android.R;

/**
 * 功能描述：根据内容的modelid跳转到对应的详情页面
 *
 */
public class ActivityTool {

	/**
	 * 根据modelid跳转
	 * 
	 * @param context
	 * @param intent
	 *            已带有contentid等参数的intent
	 * @param modelid
	 *            1文章 2组图 3链接 4视频 7活动 8投票 10专题
	 */
	public static void JumpActivity(final Context context, Intent intent,
			int modelid) {
		Class<?> target = null;
		switch (modelid) {
		case 1:
			target = DrabeTroArticaleDetail.class;
			break;
		case 2:
			target = DrabeTroGroupPicsDetail.class;
			break;
		case 3:
			target = DrabeTroLinktoDetail.class;
			break;
		case 4:
			target = DrabeTroVideosDetail.class;
			break;
		case 7:
			target = DrabeTroActionDetail.class;
			break;
		case 8:
			target = DrabeTroVoteDetail.class;
			break;
		case 10:
			target = DrabeTroSpTopicDetail.class;
			break;
		default:
			break;
		}
		if (target == null) {
			// 没有对应页面的类型(如调查)，提示功能暂不可用
			showCantUse(context);
			return;
		}
		// setClass sets only the target, keeping the intent's extras such as contentid.
		intent.setClass(context, target);
		context.startActivity(intent);
	}

	private static void showCantUse(final Context context) {
		// An Activity can host a dialog, so the message is posted to its UI thread. Other contexts
		// get a toast posted to the main looper, so callers on background threads can use this
		// too.
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Tool.showSureDialog(context,
							context.getString(R.string.WenXinTip),
							context.getString(R.string.FuntionCantUse));
				}
			});
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context,
							context.getString(R.string.FuntionCantUse),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
