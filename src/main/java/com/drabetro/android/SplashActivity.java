/*
 * Shows a splash screen, refreshes cached server data, then moves on to DrabeTroActivity. onCreate
 * starts a thread that stores the device id and posts message 0, which shows the cached splash
 * image and, if the network is up, starts SplashThread; offline, it asks the user to open
 * settings. SplashThread waits for the device-id thread, fetches push and splash data, compares
 * them with the stored splash data, merges the column order, refreshes the splash image and then
 * either posts message 1 or opens the main screen. Message 1 offers an update at most once per 24
 * hours, and enAsyncTask fetches the APK, checks its signer and opens the installer.
 */
package com.drabetro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.drabetro.db.ColumnDBHelper;
import com.drabetro.exception.ApiException;
import com.drabetro.model.Column;
import com.drabetro.model.ImageInfo;
import com.drabetro.model.SplashData;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.ImageService;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplashActivity extends Activity {

	/**
	 * These start true and SplashThread clears them only when stored and fresh splash data differ,
	 * and only when the stored data already had an app version.
	 */
	private boolean isCategoryVersionSame = true;
	private boolean isAppVersionSame = true;
	/**
	 * Static so other code can read it through isSquareVersionSame after this activity is gone;
	 * nothing here sets it back to true, so once cleared it stays false while the class is loaded.
	 */
	private static boolean isSquare_VersionSame = true;

	/**
	 * Set by SplashThread from the server; the update dialog and the download tasks read its
	 * description, URL and version name, so they rely on it being filled first.
	 */
	private SplashData splashData = null;

	private ImageView splash_layout;
	private DisplayMetrics dm;

	private DrabeTro app;

	private ColumnDBHelper cmh;

	private static final String TAG = "DrabeTroTag";

	/**
	 * Written by deviceIdThread and read by SplashThread only after join(), which makes the write
	 * visible to that thread.
	 */
	private String mDeviceID;
	private Thread deviceIdThread;// 获取android_id的线程，请求推送前等它写完

	private int SPLASH_DISPLAY_LENGHT = 1000;

	/**
	 * file is the APK handed to the installer, and null means there is nothing to install; file1
	 * is the candidate path on external storage.
	 */
	File file;
	File file1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(this);
		MobclickAgent.onError(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);

		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The cast needs the application class to be DrabeTro, and initApi runs before any
		// DrabeTro.getApi() call in SplashThread.
		app = (DrabeTro) getApplicationContext();
		app.initApi();

		splash_layout = (ImageView) findViewById(R.id.splash_layout);

		// 获取android_id并保存
		deviceIdThread = new Thread() {
			@Override
			public void run() {
				mDeviceID = Settings.Secure.getString(
						SplashActivity.this.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
				SharedPreferences.Editor se = getSharedPreferences(
						"DrabeTroService", MODE_PRIVATE).edit();
				se.putString("deviceID", mDeviceID);
				se.commit();// 记得提交，否则不会写入
				Tool.storeServiceId(SplashActivity.this, mDeviceID);
			}
		};
		deviceIdThread.start();

		// Posting message 0 instead of doing the work inline lets onCreate return first; the image
		// load and network check run when the main looper handles the message.
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
		return;
	}

	/**
	 * Built as a field on the main thread, so handleMessage runs there; message 0 comes from
	 * onCreate and message 1 from SplashThread when the app versions differ.
	 */
	final private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// An empty path or a missing file leaves the layout's default image, and any
				// decode error is swallowed so startup goes on.
				String localImgPath = Tool.fetchImageInfo(SplashActivity.this)
						.getLocalPath();
				try {
					if (Tool.isStringDataNull(localImgPath)) {

					} else {
						File file = new File(localImgPath);
						if (file.exists()) {
							Bitmap bt = ImageUtil.compressPicToBitmap(file);
							splash_layout.setScaleType(ImageView.ScaleType.FIT_XY);
							splash_layout.setImageBitmap(bt);
						} else {

						}
					}
				} catch (Exception e) {
				}
				if (Tool.isNetworkAvailable(SplashActivity.this)) {
					SplashThread st = new SplashThread();
					st.start();
				} else {
					setNetwork();
				}
				break;

			case 1:
				// Example: 25 hours since the stored time gives hours 25, so the time is stored
				// and the dialog shown; at 24h59m integer division gives 24 and the user goes
				// straight to the main screen. Because the time is stored before the dialog,
				// cancelling also silences it for the next 24 hours.
				Long time = Tool.fetchVersionUpTime(SplashActivity.this);
				Long nowTime = System.currentTimeMillis();
				long hours = (nowTime - time) / 1000 / 60 / 60;
				if (hours > 24) {
					Tool.storeVersionUpTime(SplashActivity.this);
					showUpdateDialog(splashData.getApp_version_des());
				} else {
					jumpActivity();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	public static boolean isSquareVersionSame() {
		return isSquare_VersionSame;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * Confirming starts enAsyncTask to fetch and install the APK; cancelling opens the main
	 * screen.
	 */
	private void showUpdateDialog(String versionDescription) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.NewVersiong));
		builder.setMessage(versionDescription);
		builder.setPositiveButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// 下载文件
						new enAsyncTask().execute("");
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Log.i("TAG", "user cancel");
						// 进入主页
						jumpActivity();
					}
				});
		AlertDialog dialogue = builder.create();
		dialogue.show();
	}

	/**
	 * Both buttons lead on: settings opens with request code 0 so onActivityResult retries, and
	 * cancel opens the main screen.
	 */
	public void setNetwork() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.netState);
		builder.setMessage(R.string.setnetwork);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Devices above API level 10 get the general settings screen, older ones
						// the wireless settings screen.
						if (Build.VERSION.SDK_INT > 10) {
							startActivityForResult(new Intent(
									android.provider.Settings.ACTION_SETTINGS),
									0);
						} else {
							startActivityForResult(new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS),
									0);
						}
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						jumpActivity();
					}
				});
		builder.create();
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches setNetwork; the result code is not checked, only whether a
		// network is now available, and if it still is not, the app continues without fresh data.
		if (requestCode == 0) {
			if (Tool.isNetworkAvailable(SplashActivity.this)) {
				SplashThread st = new SplashThread();
				st.start();
			} else {
				jumpActivity();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void jumpActivity() {
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this, DrabeTroActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the main screen does not
		// return here.
		finish();
	}

	/**
	 * True only when the archive parses, has at least one signature, declares this app's package
	 * name, and its signature array equals the installed app's element by element; any exception
	 * gives false.
	 */
	private boolean hasSameSigner(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Every step runs in order on this thread, and an exception at any step goes to the catch,
	 * which opens the main screen.
	 */
	class SplashThread extends Thread {

		@Override
		public void run() {
			try {
				// join makes sure mDeviceID is set before the push request uses it.
				deviceIdThread.join();
				DrabeTro.getApi().requestPushData(mDeviceID, SplashActivity.this);
				splashData = DrabeTro.getApi().requestSplashData(dm.widthPixels,
						dm.heightPixels);

				if (!Tool.isObjectDataNull(splashData)) {
					SplashData lastSplashData = Tool
							.fetchSplashData(SplashActivity.this);

					// With no stored app version, as on first launch, every flag stays true, so
					// there is no update prompt or column merge this time; the new data is still
					// stored below.
					if (Tool.isStringDataNull(lastSplashData.getApp_version())) {

					} else {
						if (lastSplashData.getCategory_version() != splashData
								.getCategory_version()) {
							isCategoryVersionSame = false;
						}

						if (lastSplashData.getSquare_version() != splashData
								.getSquare_version()) {
							isSquare_VersionSame = false;
						}

						// Any mismatch between the installed version name and the server's, newer
						// or older, triggers the update path.
						if (!Tool.getAppVersionName(SplashActivity.this)
								.equals(splashData.getApp_version())) {
							isAppVersionSame = false;
						}

						if (lastSplashData.getWeather_version() != splashData
								.getWeather_version()) {
							Tool.storeIsWeatherChange(SplashActivity.this, true);
						}
					}
					// Stored so that the next launch compares against this data.
					Tool.storeSplashData(SplashActivity.this, splashData);
				}

				// dealColumnChange runs here and may throw ApiException, which leads to the main
				// screen; changeFirstPageImage starts its own thread and returns at once, so the
				// image download does not delay navigation.
				dealColumnChange();
				changeFirstPageImage();

				if (!isAppVersionSame) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					jumpActivity();
				}
			} catch (Exception e) {
				e.printStackTrace();
				jumpActivity();
			}
		}

		/**
		 * An empty local table is filled straight from the server list. Otherwise the merge runs
		 * only when the category version changed: local columns whose catid is still on the server
		 * keep their local order, server-only columns follow in server order, and local-only ones
		 * are dropped. Example: local 2,1,3 and server 1,2,4 give 2,1,4.
		 */
		public void dealColumnChange() throws ApiException {
			List<Column> netColumn = DrabeTro.getApi().requestLanMuSort();
			cmh = new ColumnDBHelper(SplashActivity.this);
			List<Column> localColumn = cmh.GetColumnListByPage("localsort asc");

			int localColumnSize = localColumn.size();
			int netColumnSize = netColumn.size();

			if (localColumnSize < 1) {
				cmh.SynchronyData2DB(netColumn);
				cmh.Close();
			} else {
				cmh.Close();
				if (!isCategoryVersionSame) {
					List<Integer> localColumnCatidList = new ArrayList<Integer>();

					for (int i = 0; i < localColumnSize; i++) {
						localColumnCatidList.add(localColumn.get(i).getCatid());
					}

					List<Integer> netColumnCatidList = new ArrayList<Integer>();

					for (int i = 0; i < netColumnSize; i++) {
						netColumnCatidList.add(netColumn.get(i).getCatid());
					}

					List<Integer> inNetNotInLocalList = new ArrayList<Integer>();
					List<Integer> inLocalAndNetList = new ArrayList<Integer>();

					for (int i = 0, netColumnCatidListSize = netColumnCatidList
							.size(); i < netColumnCatidListSize; i++) {
						if (!localColumnCatidList.contains(netColumnCatidList
								.get(i))) {
							inNetNotInLocalList.add(netColumnCatidList.get(i));
						}
					}

					for (int i = 0, localColumnCatidListSize = localColumnCatidList
							.size(); i < localColumnCatidListSize; i++) {
						if (netColumnCatidList.contains(localColumnCatidList
								.get(i))) {
							inLocalAndNetList.add(localColumnCatidList
									.get(i));
						}
					}

					List<Column> FinalList = new ArrayList<Column>();
					for (int i = 0, inLocalAndNetListSize = inLocalAndNetList
							.size(); i < inLocalAndNetListSize; i++) {
						int catId = inLocalAndNetList.get(i);
						for (int j = 0; j < localColumnSize; j++) {
							if (catId == localColumn.get(j).getCatid()) {
								FinalList.add(localColumn.get(j));
							}
						}
					}

					for (int i = 0, inNetNotInLocalListSize = inNetNotInLocalList
							.size(); i < inNetNotInLocalListSize; i++) {
						int catId = inNetNotInLocalList.get(i);
						for (int j = 0; j < netColumnSize; j++) {
							if (catId == netColumn.get(j).getCatid()) {
								FinalList.add(netColumn.get(j));
							}
						}
					}

					// The table is rewritten only when the merged list is non-empty, and nothing
					// is inserted if DeleteAll returns false, so an empty server list leaves local
					// columns as they are.
					if (FinalList.size() > 0) {
						cmh = new ColumnDBHelper(getApplicationContext());
						if (cmh.DeleteAll()) {
							cmh.SynchronyData2DB(FinalList);
						}
						cmh.Close();
					}
				}
			}
		}

		/**
		 * On its own thread, this does nothing when the server image is empty or its URL equals
		 * the stored one. Otherwise it deletes the old cached file, downloads and rescales the new
		 * one, and stores its info, so the next launch's message 0 shows it. Errors are printed
		 * and ignored.
		 */
		public void changeFirstPageImage() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (Tool.isStringDataNull(splashData.getImage())) {

						} else {
							ImageInfo imageInfo = Tool
									.fetchImageInfo(SplashActivity.this);
							if (Tool.isTwoStringEqual(imageInfo.getImageUrl(),
									splashData.getImage())) {

							} else {
								File file = new File(imageInfo.getLocalPath());
								if (file.exists()) {
									file.delete();
								}

								ImageInfo netImageInfo = ImageUtil
										.getImageInfoFromNet(splashData
												.getImage());
								ImageUtil.outputScaleBitmap(new File(
										netImageInfo.getLocalPath()));
								Tool.storeImageInfo(SplashActivity.this,
										netImageInfo);
							}
						}
					} catch (Exception e) {
						System.out.println("图片异常");
					}
				}
			}).start();
		}
	}

	/**
	 * Performs the same fetch, signer check and install steps as enAsyncTask.
	 */
	private class dealColumnAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPostExecute(String result) {
			// A null file means the fetch failed or the signer check rejected the APK, so no
			// installer is opened.
			if (file == null) {
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
			finish();
		}

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "to downloading");
			// The tip dialog shows while the download runs; pressing its button opens the main
			// screen and finishes this activity, but the task keeps running.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SplashActivity.this);
			builder.setTitle(getString(R.string.WenXinTip));
			builder.setMessage(getString(R.string.downAndInstall));
			builder.setPositiveButton(getString(R.string.sure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							jumpActivity();
						}
					});
			builder.create().show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				file1 = new File(Environment.getExternalStorageDirectory()
						.getPath()
						+ "/DrabeTro/"
						+ splashData.getApp_version() + ".apk");
				// A cached APK is reused only if it passes the signer check; otherwise it is
				// deleted and fetched again, and a fetched file that fails the check is deleted
				// and file set to null.
				if (file1.exists() && hasSameSigner(file1)) {
					file = file1;
				} else {
					if (file1.exists()) {
						file1.delete();
					}
					file = ImageService.getFile(
							splashData.getApp_version_url(),
							splashData.getApp_version());
					if (file != null && !hasSameSigner(file)) {
						file.delete();
						file = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Started by the update dialog's confirm button; runs the fetch in the background and opens
	 * the installer when it finishes.
	 */
	private class enAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPostExecute(String result) {
			if (file == null) {
				return;
			}
			// The package-archive MIME type on a file Uri makes ACTION_VIEW open the system
			// package installer for that APK.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
			finish();
		}

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "to downloading");
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SplashActivity.this);
			builder.setTitle(getString(R.string.WenXinTip));
			builder.setMessage(getString(R.string.downAndInstall));
			builder.setPositiveButton(getString(R.string.sure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							jumpActivity();
						}
					});
			builder.create().show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The cached APK path is named after the server's app version, so each version
				// gets its own file under the DrabeTro folder.
				file1 = new File(Environment.getExternalStorageDirectory()
						.getPath()
						+ "/DrabeTro/"
						+ splashData.getApp_version() + ".apk");
				if (file1.exists() && hasSameSigner(file1)) {
					file = file1;
				} else {
					if (file1.exists()) {
						file1.delete();
					}
					file = ImageService.getFile(
							splashData.getApp_version_url(),
							splashData.getApp_version());
					// Only a fetched file whose package name and signatures match this app reaches
					// onPostExecute; a mismatched one is deleted here.
					if (file != null && !hasSameSigner(file)) {
						file.delete();
						file = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
