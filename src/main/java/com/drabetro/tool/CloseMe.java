/*
 * Static registry of live activities: activities add themselves when created and remove themselves
 * when destroyed.
 */
package com.drabetro.tool;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开着的Activity，创建时加入，销毁时移出
 */
public class CloseMe {

	private static final List<Activity> activityList = new LinkedList<Activity>();

	public static void add(Activity activity) {
		// The list lock lets add and remove run from any thread; add skips an activity that is
		// already listed.
		synchronized (activityList) {
			if (!activityList.contains(activity)) {
				activityList.add(activity);
			}
		}
	}

	public static void remove(Activity activity) {
		synchronized (activityList) {
			activityList.remove(activity);
		}
	}
}
