/*
 * Stand-in for the Sina weibo SDK's WeiboDialogListener (kept by the app as com.drabetro.share.sina.net),
 * which can't be had here: what Weibo.authorize reports back.
 */
package com.drabetro.share.sina.net;

import android.os.Bundle;

public interface WeiboDialogListener {

	/** 授权成功：access_token、uid、expires_in */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onError(DialogError e);

	void onCancel();
}
