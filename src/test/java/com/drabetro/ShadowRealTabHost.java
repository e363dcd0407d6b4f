package com.drabetro;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: Robolectric's own TabHost shadow keeps the tabs in a list and starts no activity, so
 * DrabeTroActivity's tabs would stay empty. These shadows replace it with none: the real TabHost runs.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	/**
	 * The TabSpec shadow is empty as well, so the real TabSpec methods run.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
