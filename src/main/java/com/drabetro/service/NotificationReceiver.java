/*
 * Handles a notification-click broadcast on a new thread, bringing the app forward and, when a
 * nonzero modelid extra is present, opening that content through ActivityTool.JumpActivity. If the
 * app is in front, it jumps directly. If its task is among the 20 most recent, that task is
 * reordered to the front. Otherwise the app's launch intent is started and MyTask is scheduled on
 * a Timer to do the jump after a delay. A modelid of 0 means only bringing the app up is needed.
 */
package com.drabetro.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drabetro.tool.ActivityTool;
import com.drabetro.tool.Tool;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationReceiver extends BroadcastReceiver {
	public static final String ACTION2 = "NOTIFICATION_ACTION";

	@Override
	public void onReceive(final Context context, final Intent intent) {

		new Thread() {
			public void run() {
				// 取得modelid
				int modelid = intent.getIntExtra("modelid", 0);
				if (intent.getAction().equals(ACTION2)) {
					Log.d("TAG", "ok");

					if (Tool.getRunningProcess(context)) {
						ActivityManager activityManager = (ActivityManager) context
								.getSystemService(Context.ACTIVITY_SERVICE);
						List<ActivityManager.RunningTaskInfo> task_info = activityManager
								.getRunningTasks(20);

						// getRunningTasks lists the most recent task first, so this checks whether
						// the app is currently in front.
						if (!"com.drabetro.android".equals(task_info.get(0).topActivity
								.getPackageName())) {
							// 程序在后台
							System.out.println("houtai ren wu  ");
							boolean found = false;
							String className = "";
							int size = task_info.size();
							// Finds the first listed task whose top activity belongs to the app,
							// and keeps that activity's class name for the reorder below.
							for (int i = 0; i < size; i++) {
								if ("com.drabetro.android".equals(task_info.get(i).topActivity
										.getPackageName())) {
									System.out.println("后台  "
											+ task_info.get(i).topActivity
													.getClassName());
									found = true;
									className = task_info.get(i).topActivity
											.getClassName();
									break;
								}
							}
							if (found) {
								if (modelid != 0) {
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
											| Intent.FLAG_ACTIVITY_NEW_TASK);
									ActivityTool.JumpActivity(context, intent,
											modelid);
								} else {
									try {
										// The incoming intent is rewritten to target the found
										// activity class. REORDER_TO_FRONT brings the existing
										// instance forward instead of creating a new one.
										intent.setAction(Intent.ACTION_MAIN);
										intent.addCategory(Intent.CATEGORY_LAUNCHER);
										intent.setComponent(new ComponentName(
												context, Class.forName(className)));
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
												| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										context.startActivity(intent);
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
									}
								}
							} else {
								// The app's task is not among the listed ones, so it is started
								// from its launch intent, as in the not-running case.
								Intent i = context.getPackageManager()
										.getLaunchIntentForPackage(
												"com.drabetro.android");
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);

								// 等待应用启动后再跳转
								Timer timer = new Timer();
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// The wait here is 2500 ms, while the not-running branch below
								// uses 2000 ms.
								timer.schedule(new MyTask(intent, context,
										modelid), 2500);
							}
						} else {
							if (modelid != 0) {
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								ActivityTool.JumpActivity(context, intent,
										modelid);
							}
						}
					} else {
						// 查询启动焦点activity
						Intent i = context.getPackageManager()
								.getLaunchIntentForPackage("com.drabetro.android");
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);

						Timer timer = new Timer();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						timer.schedule(new MyTask(intent, context, modelid),
								2000);
					}
				}
			};
		}.start();

	}

	/**
	 * Runs on the Timer's thread after the delay and only performs the jump.
	 */
	class MyTask extends TimerTask {
		private Context context;
		private Intent intent;
		private int modelid;

		public MyTask(Intent intent, Context context, int modelid) {
			this.context = context;
			this.intent = intent;
			this.modelid = modelid;
		}

		@Override
		public void run() {
			// With modelid 0 there is nothing to do, because the launch intent already opened the
			// app.
			if (modelid == 0) {

			} else {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ActivityTool.JumpActivity(context, intent, modelid);
			}

		}
	}
}
