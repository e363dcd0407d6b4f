/*
 * Polls the server for this device's push messages and shows each one as a notification.
 * actionStart and actionStop record an enabled flag in SharedPreferences. Start launches the
 * service; stop cancels the alarm and stops it. Each start that finds the flag on schedules a
 * wakeup alarm ten minutes ahead, which starts the service again, then fetches messages on a new
 * thread and stops itself. Tapping a notification sends a broadcast to NotificationReceiver with
 * the item's modelid and contentid.
 */
package com.drabetro.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.R;
import com.drabetro.model.News;
import com.drabetro.tool.Tool;

import java.util.List;

/**
 * 即时推送：定时向 CMS 查询本设备的推送消息，以通知栏的形式提示，
 * 点击通知时广播 NotificationReceiver.ACTION2，带上 modelid 和 contentid
 */
public class PushService extends Service {
	public static final String TAG = "DrabeTroService"; // SharedPreferences 的名字
	private static final String ACTION_START = "drabetro.START";
	private static final String PREF_STARTED = "isStarted";
	private static final long CHECK_INTERVAL = 10 * 60 * 1000; // 查询间隔 10 分钟
	private static final String CHANNEL_ID = "drabetro_push";

	/**
	 * 开启推送
	 */
	public static void actionStart(Context ctx) {
		setStarted(ctx, true);
		Intent i = new Intent(ctx, PushService.class);
		i.setAction(ACTION_START);
		ctx.startService(i);
	}

	/**
	 * 关闭推送
	 */
	public static void actionStop(Context ctx) {
		setStarted(ctx, false);
		AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(getCheckIntent(ctx));
		ctx.stopService(new Intent(ctx, PushService.class));
	}

	private static void setStarted(Context ctx, boolean started) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(TAG, MODE_PRIVATE).edit();
		editor.putBoolean(PREF_STARTED, started);
		editor.commit();
	}

	private static boolean isStarted(Context ctx) {
		// Defaults to true, so pushes stay on until actionStop has been called.
		return ctx.getSharedPreferences(TAG, MODE_PRIVATE).getBoolean(PREF_STARTED, true);
	}

	/**
	 * FLAG_IMMUTABLE exists only from API 23; older devices get no extra flag.
	 */
	private static int immutableFlag() {
		if (Build.VERSION.SDK_INT >= 23) {
			return PendingIntent.FLAG_IMMUTABLE;
		}
		return 0;
	}

	// 定时再次启动本服务的 PendingIntent
	private static PendingIntent getCheckIntent(Context ctx) {
		Intent i = new Intent(ctx, PushService.class);
		i.setAction(ACTION_START);
		// Request code 0 and the same action give the same PendingIntent every time, so a new set
		// replaces the pending alarm and cancel in actionStop finds it.
		return PendingIntent.getService(ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// 用户在设置里关闭了推送（例如开机广播启动时）
		if (!isStarted(this)) {
			// Stops at once without scheduling a new alarm, so polling ends while pushes are off.
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		Log.d(TAG, "check push messages");
		// 下一次查询
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The next alarm is set before the network work, so polling continues even if this check
		// throws.
		alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + CHECK_INTERVAL,
				getCheckIntent(this));

		new Thread() {
			@Override
			public void run() {
				try {
					// If the shared API object is not set up yet, the application initialises it
					// before use.
					if (Tool.isObjectDataNull(DrabeTro.getApi())) {
						DrabeTro app = (DrabeTro) getApplicationContext();
						app.initApi();
					}
					String deviceId = Tool.fetchServiceId(PushService.this);
					// Without a device id or a network connection the poll is skipped quietly; the
					// alarm already set still fires.
					if (!Tool.isStringDataNull(deviceId) && Tool.isInternet(PushService.this)) {
						List<News> messages = DrabeTro.getApi().requestPushMessages(deviceId);
						int size = messages.size();
						for (int i = 0; i < size; i++) {
							showNotification(messages.get(i));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// stopSelf with startId stops the service only if no newer start has arrived in
				// the meantime.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	/**
	 * 在通知栏显示一条推送
	 */
	private void showNotification(News news) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Intent intent = new Intent(this, NotificationReceiver.class);
		intent.setAction(NotificationReceiver.ACTION2);
		intent.putExtra("modelid", news.getModelid());
		intent.putExtra("contentid", news.getContentid());
		// contentid serves as both the PendingIntent request code and the notification id, so a
		// later message with the same contentid replaces the earlier notification instead of
		// adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, news.getContentid(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Channels are required from API 26; creating the same channel id again does not add a
			// second channel.
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		String text = news.getDescription();
		// Falls back to the app name when the description is empty.
		if (Tool.isStringDataNull(text)) {
			text = getString(R.string.app_name);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setTicker(news.getTitle())
				.setContentTitle(news.getTitle())
				.setContentText(text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		notificationManager.notify(news.getContentid(), builder.build());
	}
}
