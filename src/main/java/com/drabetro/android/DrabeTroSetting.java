/*
 * Runs the settings screen. It shows the signed-in user or login and register buttons, and sets
 * and uploads the profile picture. It clears the image cache, starts or cancels the offline
 * download service and follows its progress through a broadcast receiver, and toggles the push
 * service. Background threads for avatar download and upload report back through the shared
 * handler with codes 0, 1 and 2. onResume re-reads the stored user each time, so logging out,
 * clearing and uploading all end by calling it again to refresh the view.
 */
package com.drabetro.android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.drabetro.exception.ApiException;
import com.drabetro.exception.UpdateException;
import com.drabetro.exception.VerifyErrorException;
import com.drabetro.model.ImageInfo;
import com.drabetro.model.User;
import com.drabetro.service.DownloadService;
import com.drabetro.service.PushService;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DrabeTroSetting extends DrabeTroAbscractActivity implements
		View.OnClickListener {

	private Button cancel_btn, send_btn;
	private TextView qingchu_text, setting_login_name, textShow,
			column_name_show, title_tv;
	private RelativeLayout user_header_layout;
	private LinearLayout register_login_layout;
	/**
	 * Registered in initView and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private MyReceiver receiver;
	private ImageView setting_user_header;
	private Button setting_register_btn, setting_login_btn;
	private RelativeLayout lixianSetting_layout_show, lixianSetting_layout;
	private ProgressBar progressBar;
	private TextView lixian_text;
	/**
	 * Written by the avatar download thread in onResume and read by handler case 0 after the
	 * message arrives.
	 */
	ImageInfo imageInfo;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set true once a picked or captured picture is shown, false after the user clears it; it
	 * decides whether the header dialog offers a third "clear" item.
	 */
	private boolean hasImage = false;
	private ToggleButton setting_offline_alert, setting_push_alert;
	Toast toast;
	User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(this);
		// One reused toast, so quick repeated taps replace its text instead of stacking new
		// toasts.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		// The dialog listener must exist before initView, because clicks on the header pass it to
		// the dialog builder.
		if (image == null) {
			image = new Image();
		}
		initView();

	}

	public void initView() {
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setVisibility(View.GONE);

		lixian_text = (TextView) findViewById(R.id.lixian_text);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.SettingPage));

		cancel_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);

		register_login_layout = (LinearLayout) findViewById(R.id.register_login_layout);
		setting_login_name = (TextView) findViewById(R.id.setting_login_name);
		setting_login_name.setText("DRABETRO");
		qingchu_text = (TextView) findViewById(R.id.qingchu_text);
		// The label holds the cache size plus "M"; any failure shows "0.0M", and that exact text
		// is what the clear-cache click checks to report there is nothing to clear.
		try {
			qingchu_text.setText(ImageUtil.floatTwo(ImageUtil.getSDPath())
					+ "M");
		} catch (Exception e) {
			qingchu_text.setText("0.0M");
		}
		Button setting_leave_btn = (Button) findViewById(R.id.setting_leave_btn);
		setting_leave_btn.setOnClickListener(this);
		setting_login_btn = (Button) findViewById(R.id.setting_login_btn);
		setting_login_btn.setClickable(true);
		setting_login_btn.setOnClickListener(this);
		setting_register_btn = (Button) findViewById(R.id.setting_register_btn);
		setting_register_btn.setClickable(true);
		setting_register_btn.setOnClickListener(this);

		setting_user_header = (ImageView) findViewById(R.id.setting_user_header);
		setting_user_header.setOnClickListener(this);
		user_header_layout = (RelativeLayout) findViewById(R.id.user_header_layout);

		RelativeLayout textsetting_layout = (RelativeLayout) findViewById(R.id.textsetting_layout);
		textsetting_layout.setOnClickListener(this);
		RelativeLayout tuisongsetting_layout = (RelativeLayout) findViewById(R.id.tuisongsetting_layout);
		tuisongsetting_layout.setOnClickListener(this);
		setting_push_alert = (ToggleButton) findViewById(R.id.setting_push_alert);
		setting_push_alert.setOnClickListener(this);
		lixianSetting_layout = (RelativeLayout) findViewById(R.id.lixianSetting_layout);
		lixianSetting_layout_show = (RelativeLayout) findViewById(R.id.lixianSetting_layout_show);
		lixianSetting_layout.setOnClickListener(this);
		setting_offline_alert = (ToggleButton) findViewById(R.id.setting_offline_alert);
		setting_offline_alert.setOnClickListener(this);

		RelativeLayout tuijianSetting_layout = (RelativeLayout) findViewById(R.id.tuijianSetting_layout);
		tuijianSetting_layout.setOnClickListener(this);

		RelativeLayout qcSetting_layout = (RelativeLayout) findViewById(R.id.qcSetting_layout);
		qcSetting_layout.setOnClickListener(this);

		RelativeLayout backfeedSetting_layout = (RelativeLayout) findViewById(R.id.backfeedSetting_layout);
		backfeedSetting_layout.setOnClickListener(this);

		RelativeLayout guanyuSetting_layout = (RelativeLayout) findViewById(R.id.guanyuSetting_layout);
		guanyuSetting_layout.setOnClickListener(this);

		RelativeLayout smSetting_layout = (RelativeLayout) findViewById(R.id.smSetting_layout);
		smSetting_layout.setOnClickListener(this);

		textShow = (TextView) findViewById(R.id.textShowProgress);
		column_name_show = (TextView) findViewById(R.id.column_name_show);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		// The three visibility checks run in order and each overwrites the last, so the
		// DownloadService flags have the final say over both intent extras.
		if ("yes".equals(getIntent().getStringExtra("completed"))) {
			progressBar.setProgress(100);
			lixianSetting_layout_show.setVisibility(View.GONE);
			lixianSetting_layout.setVisibility(View.VISIBLE);
		}
		if (getIntent().getBooleanExtra("isloading", false)) {
			lixianSetting_layout_show.setVisibility(View.VISIBLE);
			lixianSetting_layout.setVisibility(View.GONE);
		} else {
			lixianSetting_layout_show.setVisibility(View.GONE);
			lixianSetting_layout.setVisibility(View.VISIBLE);
		}
		if (DownloadService.stopService || !DownloadService.isStart) {
			lixianSetting_layout_show.setVisibility(View.GONE);
			lixianSetting_layout.setVisibility(View.VISIBLE);
		} else {
			lixianSetting_layout_show.setVisibility(View.VISIBLE);
			lixianSetting_layout.setVisibility(View.GONE);
		}

		// Receives progress from the download service; see MyReceiver for the extras it reads.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MY_RECEIVER");
		registerReceiver(receiver, filter);

	}

	/**
	 * Hides the progress row, shows the start row again and stops the download service.
	 */
	public void cancel(View view) {
		lixianSetting_layout_show.setVisibility(View.GONE);
		lixianSetting_layout.setVisibility(View.VISIBLE);
		Intent intent = new Intent(DrabeTroSetting.this, DownloadService.class);
		stopService(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		CloseMe.remove(this);
		System.gc();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		User u = Tool.fetchUserInfo(this);
		// A user id of 0 counts as logged out, so the login and register row is shown and the
		// header row hidden.
		if (u.getUserid() == 0 || "".equals(u.getUserid())) {
			register_login_layout.setVisibility(View.VISIBLE);
			setting_login_btn.setClickable(true);
			setting_register_btn.setClickable(true);
			user_header_layout.setVisibility(View.GONE);
		} else {
			register_login_layout.setVisibility(View.GONE);
			setting_login_btn.setClickable(false);
			setting_register_btn.setClickable(false);
			user_header_layout.setVisibility(View.VISIBLE);
			setting_login_name.setText(u.getUserName());
			// A locally stored header picture wins over the remote avatar; it is decoded and
			// scaled to 80 by 80 pixels, and if decoding fails the view gets a null bitmap.
			if (!Tool.isStringDataNull(u.getLocalHeaderPath())) {
				Bitmap b = ImageUtil.compressPicToBitmap(new File(
						u.getLocalHeaderPath()));
				if (b != null) {
					b = Bitmap.createScaledBitmap(b, 80, 80, true);
				}
				setting_user_header.setImageBitmap(b);
			} else if (!Tool.isStringDataNull(u.getAvatar())) {
				final User user = u;
				// The remote avatar is fetched off the main thread, and only when the network is
				// up; the view is updated later through handler message 0.
				new Thread() {
					@Override
					public void run() {
						try {
							if (Tool.isInternet(DrabeTroSetting.this)) {
								try {
									imageInfo = ImageUtil
											.getImageInfoFromNet(user
													.getAvatar());
									Message msg = new Message();
									msg.what = 0;
									handler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}

		}
		// The push toggle is restored from this stored flag on every resume, and the push service
		// is started or stopped to match it.
		SharedPreferences sharedef = getSharedPreferences("DrabeTroService",
				Context.MODE_PRIVATE);
		boolean started = sharedef.getBoolean("isStarted", false);
		if (started) {
			setting_push_alert.setChecked(true);
			PushService.actionStart(getApplicationContext());
		} else {
			PushService.actionStop(getApplicationContext());
			setting_push_alert.setChecked(false);
		}
	}

	/**
	 * Runs on the main thread. Code 0 shows the downloaded avatar. Code 1 reports a successful
	 * upload and calls onResume again, so the header is rebuilt from the user record the upload
	 * thread just stored. Code 2 reports a failed upload.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bitmap btp = ImageUtil.compressPicToBitmap(new File(imageInfo
						.getLocalPath()));
				// Scaled to the same 80 by 80 pixels as the local-path branch in onResume.
				btp = Bitmap.createScaledBitmap(btp, 80, 80, true);
				setting_user_header.setImageBitmap(btp);
				break;
			case 1:
				Tool.ShowToast(DrabeTroSetting.this, getString(R.string.UpLoadHeadImageSuccess));
				onResume();
				break;
			case 2:
				Tool.ShowToast(DrabeTroSetting.this, getString(R.string.UpLoadHeadImagefaliure));
				break;

			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.setting_register_btn:
			i.setClass(this, DrabeTroLoginActivity.class);
			// The same login activity opens in register mode with 1 and in login mode with 0.
			i.putExtra("isRegistActivity", 1);
			startActivity(i);
			break;
		case R.id.setting_login_btn:
			i.setClass(this, DrabeTroLoginActivity.class);
			i.putExtra("isRegistActivity", 0);
			startActivity(i);
			break;
		case R.id.setting_user_header:
			// The array without the clear item has two entries, so Image only receives indices 0
			// and 1 from it.
			if (hasImage) {
				AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(
						getString(R.string.chooseFrom)).setItems(
						R.array.camera_clear, image);
				b.show();
			} else {
				AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(
						getString(R.string.chooseFrom)).setItems(
						R.array.camera, image);
				b.show();
			}
			break;
		case R.id.setting_leave_btn:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.WenXinTip));
			builder.setMessage(getString(R.string.app_suretogout));
			builder.setPositiveButton(getString(R.string.sure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Logging out stores a blank User and reruns onResume, which then
							// chooses the header or login layout from that blank record.
							Tool.storeUserInfo(DrabeTroSetting.this, new User());
							onResume();
						}
					});

			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			break;
		case R.id.textsetting_layout:
			i.setClass(this, DrabeTroSettingText.class);
			startActivity(i);
			break;
		case R.id.setting_push_alert:
			// By the time onClick runs, the toggle already shows its new state, so isChecked tells
			// whether push was just switched on.
			if (setting_push_alert.isChecked()) {
				setting_push_alert.setChecked(true);
				System.out.println("开启推送");
				PushService.actionStart(getApplicationContext());
			} else {
				setting_push_alert.setChecked(false);
				System.out.println("关闭推送");
				PushService.actionStop(getApplicationContext());
			}
			break;
		case R.id.lixianSetting_layout:
			// An SD card and a network connection are both needed before the service starts;
			// otherwise only a toast appears and the start row stays visible.
			if (!ImageUtil.isHasSdcard()) {
				toast.setText(R.string.InsertSD);
				toast.show();
			} else if (!Tool.isInternet(DrabeTroSetting.this)) {
				toast.setText(R.string.net_isnot_response);
				toast.show();
			} else {
				lixianSetting_layout_show.setVisibility(View.VISIBLE);
				lixianSetting_layout.setVisibility(View.GONE);
				i = new Intent(this, DownloadService.class);
				startService(i);
			}
			break;
		case R.id.setting_offline_alert:
			if (setting_offline_alert.isChecked()) {
				setting_offline_alert.setChecked(true);
				System.out.println("2g下载");
			} else {
				setting_offline_alert.setChecked(false);
				System.out.println("wifi下载");
			}
			break;
		case R.id.qcSetting_layout:
			// Both image loader caches are cleared on every tap, even when the label already reads
			// "0.0M" and the method returns early.
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();
			String qingchu = qingchu_text.getText().toString();
			if ("0.0M".equals(qingchu)) {
				toast.setText(R.string.NoChacheToClear);
				toast.show();
				return;
			}
			toast.setText(R.string.InDealing);
			toast.show();

			// The label is reset to "0.0M" only when deletion succeeds; on failure it keeps the
			// old size.
			File file = new File(ImageUtil.getSDPath());
			if (file.exists()) {
				if (file.isDirectory()) {
					if (deleteFileDirector(file)) {
						qingchu_text.setText("0.0M");
						toast.setText(R.string.clearChacheSuccess);
					} else {
						toast.setText(R.string.clearChacheFail);
					}
					toast.show();
				} else {
					if (file.delete()) {
						qingchu_text.setText("0.0M");
						toast.setText(R.string.clearChacheSuccess);
					} else {
						toast.setText(R.string.clearChacheFail);
					}
					toast.show();
				}
			}
			break;
		case R.id.backfeedSetting_layout:
			i.setClass(this, DrabeTroFeedBack.class);
			startActivity(i);
			break;
		case R.id.tuijianSetting_layout:
			// aboutType picks the page DrabeTroAboutUs shows: 2 here, 1 and 0 for the next two
			// rows.
			i.putExtra("aboutType", 2);
			i.setClass(this, DrabeTroAboutUs.class);
			startActivity(i);
			break;
		case R.id.smSetting_layout:
			i.putExtra("aboutType", 1);
			i.setClass(this, DrabeTroAboutUs.class);
			startActivity(i);
			break;
		case R.id.guanyuSetting_layout:
			i.putExtra("aboutType", 0);
			i.setClass(this, DrabeTroAboutUs.class);
			startActivity(i);
			break;
		}
	}

	// 清除缓存
	private boolean deleteFileDirector(File file) {
		// Deletes everything under the given directory, depth first, but not the directory itself.
		// It stops at the first file or subdirectory that cannot be deleted, so the rest are left
		// in place. An unreadable directory returns false and an empty one returns true. For
		// example, with a.jpg and sub/b.jpg, it deletes a.jpg, recurses into sub to delete b.jpg,
		// then deletes sub.
		boolean deleteSucess = true;
		File[] files = file.listFiles();
		if (files == null) {
			return false;
		}
		int flen = files.length;
		for (int i = 0; i < flen; i++) {
			if (files[i].isDirectory()) {
				if (!deleteFileDirector(files[i]) || !files[i].delete()) {
					return false;
				}
			} else {
				if (files[i].delete()) {
					deleteSucess = true;
				} else {
					deleteSucess = false;
					return deleteSucess;
				}
			}
		}
		return deleteSucess;

	}

	/**
	 * Handles picks from the header dialog, whose item indices line up with the CAMERA and
	 * LOCATION request codes. imagePath carries the camera output path across to onActivityResult.
	 */
	private class Image implements DialogInterface.OnClickListener {
		private String imagePath = "";

		@Override
		public void onClick(DialogInterface dialog, int i) {
			switch (i) {
			case CAMERA:
				cameraImage();
				break;
			case LOCATION:
				locationImage();
				break;
			// Index 2 exists only in the array with the clear item. Confirming it clears the local
			// header path in the stored user, resets hasImage and empties the view.
			case 2:
				AlertDialog.Builder builder = new AlertDialog.Builder(DrabeTroSetting.this);
				builder.setTitle(DrabeTroSetting.this
						.getString(R.string.WenXinTip));
				builder.setMessage(DrabeTroSetting.this
						.getString(R.string.SureToClearPhoto));
				builder.setPositiveButton(
						DrabeTroSetting.this.getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								hasImage = false;
								User user = Tool
										.fetchUserInfo(DrabeTroSetting.this);
								user.setLocalHeaderPath("");
								Tool.storeUserInfo(DrabeTroSetting.this, user);
								setting_user_header.setImageBitmap(null);
							}
						});

				builder.setNegativeButton(
						DrabeTroSetting.this.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// 取消掉
							}
						});
				AlertDialog dialogue = builder.create();
				dialogue.show();
				break;
			default:
				dialog.dismiss();
				break;
			}
		}

		private void cameraImage() {
			if (!ImageUtil.isHasSdcard()) {
				Toast.makeText(DrabeTroSetting.this,
						DrabeTroSetting.this.getString(R.string.InsertSD),
						Toast.LENGTH_LONG).show();
			} else {
				Intent myIntent = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				// Uses the current time in milliseconds as a unique file name.
				String imageFileName = System.currentTimeMillis() + ".jpg";
				try {
					String camerapicPath = ImageUtil
							.saveFilePaht(imageFileName);
					File tempFile = new File(camerapicPath);
					Uri u = Uri.fromFile(tempFile);
					// The path is saved before launching, because with EXTRA_OUTPUT set the camera
					// writes to that file and onActivityResult reads the path back from here.
					image.setImagePath(camerapicPath);
					myIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				} catch (FileNotFoundException e) {
				}
				// If the path could not be created, the camera still launches without
				// EXTRA_OUTPUT, and imagePath keeps whatever it held before.
				startActivityForResult(myIntent, CAMERA);
			}
		}

		private void locationImage() {
			// Opens a chooser for any openable image; the result comes back under the LOCATION
			// code.
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType("image/*");
			startActivityForResult(Intent.createChooser(getImage,
					DrabeTroSetting.this.getString(R.string.ChoosePhoto)),
					LOCATION);
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}

	public String getPhotoFileName() {
		// The quoted IMG is literal text, so the name is IMG_, then date and time digits, then
		// .jpg.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private Image image;
	/**
	 * Used both as dialog item indices in Image and as activity request codes in onActivityResult.
	 */
	private final static int CAMERA = 0, LOCATION = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored and the current header stays.
		if (resultCode == RESULT_OK) {
			Bitmap bm = null;
			switch (requestCode) {
			case CAMERA:
				File file = new File(image.getImagePath());
				Float fileSize = ImageUtil.floatTwo(image.getImagePath());
				// floatTwo gives the file size in the same unit the cache label shows with "M";
				// files above 1.0 are rejected with a dialog and neither uploaded nor shown.
				if (fileSize <= 1.0) {
					// The upload runs on its own thread, so the bitmap is decoded and shown at
					// once, before the server replies.
					uploadHeadPic(file);
					bm = ImageUtil.compressPicToBitmap(file);
				} else {
					bm = null;
					Tool.showSureDialog(this,
							getString(R.string.WenXinTip),
							getString(R.string.FileIsTooBig));
				}
				break;
			case LOCATION:
				bm = checkImage(data);
				break;
			}
			if (bm != null) {
				// Scaled to the view's current measured size rather than the 80 by 80 used in
				// onResume.
				bm = Bitmap.createScaledBitmap(bm, setting_user_header
						.getWidth(), setting_user_header.getHeight(), true);
				setting_user_header.setImageBitmap(bm);
				hasImage = true;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Bitmap checkImage(Intent data) {
		// A null Uri leaves the path empty, and that empty path then goes through the size check
		// and decoding.
		String picPath = "";
		Uri originalUri = data.getData();
		if (originalUri != null)
			picPath = Tool.getPath(originalUri, this);
		Bitmap bm = null;
		File file = new File(picPath);
		Float fileSize = ImageUtil.floatTwo(picPath);
		if (fileSize <= 1.0) {
			// A thumbnail is tried first, with a full decode only if none is found, and the image
			// path is recorded only when one of them yields a bitmap.
			bm = ImageUtil.getThumb(this, picPath);
			if (Tool.isObjectDataNull(bm)) {
				// no thumbnail available, decode the file itself
				bm = ImageUtil.compressPicToBitmap(file);
			}
			if (bm != null) {
				image.setImagePath(picPath);
			}
			uploadHeadPic(file);
			// After the upload starts, bm is decoded again from the full file, replacing any
			// thumbnail, so the result does not depend on which source worked above.
			bm = ImageUtil.compressPicToBitmap(file);
		} else {
			bm = null;
			Tool.showSureDialog(this, getString(R.string.WenXinTip),
					getString(R.string.FileIsTooBig));
		}
		return bm;
	}

	private void uploadHeadPic(final File file) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					User u = Tool.fetchUserInfo(DrabeTroSetting.this);
					// The stored user's auth value goes with the file; a non-null User back means
					// success, and it is stored with this file as its local header path so
					// onResume shows it without downloading.
					User user = DrabeTro.getApi().uploadPicForHead(file,
							u.getUserauth());
					Message msg = new Message();
					if (!Tool.isObjectDataNull(user)) {
						msg.what = 1;
						user.setLocalHeaderPath(file.getAbsolutePath());
						Tool.storeUserInfo(DrabeTroSetting.this, user);
					} else {
						msg.what = 2;
					}
					handler.sendMessage(msg);
				} catch (VerifyErrorException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				} catch (ApiException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				} catch (UpdateException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}

		).start();
	}

	// 广播
	private class MyReceiver extends BroadcastReceiver {
		/**
		 * Reads progress and rate as ints and the column name as a string from the extras. Only
		 * when both numbers reach 100 does the screen show the done text and swap the progress row
		 * back to the start row.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int progress = bundle.getInt("progress");
			textShow.setText(progress + "%");
			String column = bundle.getString("columnName");
			column_name_show.setText(column);
			progressBar.setProgress(progress);
			int rate = bundle.getInt("rate");
			if (rate >= 100 && progress >= 100) {
				lixian_text.setText(getString(R.string.offlineDataDownSuccess));
				lixianSetting_layout_show.setVisibility(View.GONE);
				lixianSetting_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
