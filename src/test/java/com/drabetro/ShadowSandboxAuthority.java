package com.drabetro;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: under Robolectric 4.18.1 / SDK 35 LocalActivityManager.startActivity (DrabeTroActivity's tabs)
 * dies in SdkSandboxActivityAuthority for want of a system context. No tab is a sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSandboxAuthority {
	/**
	 * Answering false sends every intent down the ordinary activity path, which needs no system
	 * context.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
