/*
 * Shows a grid of app entries, each an icon with a name, and opens a matching in-app screen when
 * an icon is tapped. Entries come from a cached JSON string when SplashActivity reports the square
 * version unchanged, and otherwise from a network request on a background thread. Both paths fill
 * the shared appsModelList and post message 1 to the handler, which binds the grid on the main
 * thread. The activity registers itself with CloseMe in onCreate and removes itself in onDestroy.
 */
package com.drabetro.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.exception.ListAreEmptyException;
import com.drabetro.model.AppsModel;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrabeTroAPPsquare extends DrabeTroAbscractActivity implements
		View.OnClickListener {
	/**
	 * Filled by the cache parse in onCreate or by the RequestAppsTask thread; the adapter is
	 * handed this same list reference.
	 */
	private ArrayList<AppsModel> appsModelList;
	private GridView app_square_gridview;
	private GridAdapter appsAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_appsquare_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(DrabeTroAPPsquare.this);
		appsModelList = new ArrayList<AppsModel>();
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		Button send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setVisibility(View.GONE);
		cancel_btn.setOnClickListener(this);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.APPsquareList));
		app_square_gridview = (GridView) findViewById(R.id.app_square_gridview);
		String appAll = Tool.fetchAllApp(DrabeTroAPPsquare.this);

		// The cache is used only when the version matches and the cached string is not reported
		// null by Tool.isStringDataNull; every other case goes to request().
		if (!SplashActivity.isSquareVersionSame()) {
			request();
		}else if (!Tool.isStringDataNull(appAll)) {
			try {
				JSONObject jsonObject = new JSONObject(appAll);
				// Any exception thrown inside this block falls through to the catch, which falls
				// back to request().
				if (jsonObject.getBoolean("state")) {
					JSONArray BigArray = jsonObject.getJSONArray("data");
					int length = BigArray.length();
					// An empty data array is thrown as an exception so the catch block fetches
					// from the network instead.
					if (length == 0) {
						throw new ListAreEmptyException();
					}
					if (length != 0) {
						for (int i = 0; i < length; i++) {
							appsModelList
									.add(new AppsModel(BigArray.getJSONObject(i)));
						}
					}
					// Message 1 is posted only when at least one entry was parsed.
					if (appsModelList.size() > 0&& !Tool.isObjectDataNull(appsModelList)) {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);

					}
				}
			} catch (Exception e) {
				request();
			}
		}else{
			request();
		}
	}

	/**
	 * Created as a field, so it is bound to the thread that builds the activity, the main thread;
	 * the worker thread reaches the views only through it. Message 1 binds the grid and message 4
	 * shows the no-network toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A fresh adapter is built each time message 1 arrives, wrapping the current list.
				appsAdapter = new GridAdapter(appsModelList);
				app_square_gridview.setAdapter(appsAdapter);
				appsAdapter.notifyDataSetChanged();
				break;
			case 4:
				Tool.ShowToast(DrabeTroAPPsquare.this, getString(R.string.net_isnot_response));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * Stores each row's views in an AppItem kept in the view tag, so recycled views skip
	 * findViewById.
	 */
	private class GridAdapter extends BaseAdapter {
		private ArrayList<AppsModel> appsModelList;

		public GridAdapter(ArrayList<AppsModel> appsModelList) {
			this.appsModelList = appsModelList;
		}

		public int getCount() {
			return appsModelList.size();
		}

		public AppsModel getItem(int position) {
			return appsModelList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {
			final AppsModel appsModel = appsModelList.get(position);
			View v = convertView;
			AppItem appItem;
			if (v == null) {

				v = LayoutInflater.from(DrabeTroAPPsquare.this).inflate(
						R.layout.rightfrag_app_item, null);
				appItem = new AppItem();
				appItem.mAppIcon = (ImageView) v.findViewById(R.id.ivAppIcon);
				appItem.mAppName = (TextView) v.findViewById(R.id.tvAppName);
				v.setTag(appItem);
			} else {
				appItem = (AppItem) v.getTag();
			}
			appItem.mAppName.setText(appsModel.getName());
			appItem.mAppIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			// The locally stored image is tried first. A missing file, or any exception such as
			// the File constructor rejecting a null path, falls back to LoadImage.
			try {
				File file = new File(appsModel.getLocalImagePath());
				if (file.exists()) {
					Bitmap bt = ImageUtil.compressPicToBitmap(file);
					appItem.mAppIcon.setImageBitmap(bt);
				} else {
					LoadImage(appItem.mAppIcon, appsModel);
				}
			} catch (Exception e) {
				LoadImage(appItem.mAppIcon, appsModel);
			}
			// The listener is set on every bind, so a recycled view opens the entry now at its
			// position. For example, "app:vote" and "app:survey" both open DrabeTroVoteAndSurveys,
			// with isVote set to 1 and 0. A URL matching none of these values does nothing.
			appItem.mAppIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					if ("app:baoliao".equals(appsModel.getUrl())) {
						intent.setClass(DrabeTroAPPsquare.this, DrabeTroBaoLiao.class);
						startActivity(intent);
					} else if ("app:qrcode".equals(appsModel.getUrl())) {
						// The QR scanner starts only if the device reports a camera; otherwise a
						// toast is shown.
						if (Tool.checkCameraHardware(DrabeTroAPPsquare.this)) {
							intent.setClass(DrabeTroAPPsquare.this,
									DrabeTroCaptureActivityPortrait.class);
							startActivity(intent);
						} else {
							Tool.ShowToast(DrabeTroAPPsquare.this,
									getString(R.string.msg_check_camera));
						}
					} else if ("app:vote".equals(appsModel.getUrl())) {
						intent.putExtra("isVote", 1);
						intent.setClass(DrabeTroAPPsquare.this,
								DrabeTroVoteAndSurveys.class);
						startActivity(intent);

					} else if ("app:activity".equals(appsModel.getUrl())) {
						intent.setClass(DrabeTroAPPsquare.this,
								DrabeTroActions.class);
						startActivity(intent);

					} else if ("app:survey".equals(appsModel.getUrl())) {
						intent.putExtra("isVote", 0);
						intent.setClass(DrabeTroAPPsquare.this,
								DrabeTroVoteAndSurveys.class);
						startActivity(intent);
					}else if ("app:weibo".equals(appsModel.getUrl())) {
						intent.setClass(DrabeTroAPPsquare.this,
								DrabeTroWeibo.class);
						startActivity(intent);
					}
				}
			});
			return v;

		}

		class AppItem {
			ImageView mAppIcon;
			TextView mAppName;
		}

	}

	/**
	 * Downloads through DownLoadUtil when iconurl contains "http" and the device is online.
	 * Otherwise iconurl is read as a local file path, and if that file is absent the view is left
	 * as it is.
	 */
	public void LoadImage(ImageView imageView, AppsModel appsModel) {
		if (appsModel.getIconurl().contains("http") && Tool.isInternet(DrabeTroAPPsquare.this)) {
			DownLoadUtil.addDrabeTroItemHeader(DrabeTroAPPsquare.this, appsModel,
					imageView, DrabeTroAPPsquare.this);
		} else {
			File file = new File(appsModel.getIconurl());
			if (file.exists()) {
				Bitmap bt = ImageUtil.compressPicToBitmap(file);
				imageView.setImageBitmap(bt);
			}
		}

	}
	
	/**
	 * When offline, no thread is started; message 4 shows a toast and the grid stays empty.
	 */
	public void request() {
		if (Tool.isInternet(DrabeTroAPPsquare.this)) {
			RequestAppsTask requestTask = new RequestAppsTask();
			requestTask.start();
		}else{
			Message msg = new Message();
			msg.what = 4;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Runs the blocking API call off the main thread. Results are appended to the shared list, and
	 * any exception is only printed, so the grid stays unbound.
	 */
	public class RequestAppsTask extends Thread {
		public void run() {
			try {
				appsModelList.addAll(DrabeTro.getApi()
						.requestAppModelArray(DrabeTroAPPsquare.this));
					if (appsModelList.size() > 0&& !Tool.isObjectDataNull(appsModelList)) {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);

					}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	protected void onDestroy() {
		// Unregisters from CloseMe before super.onDestroy runs.
		CloseMe.remove(DrabeTroAPPsquare.this);
		System.gc();
		super.onDestroy();
	}

}
