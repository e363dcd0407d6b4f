/*
 * Shows one event's details for the "contentid" intent extra. It first marks that content as read
 * in the local database, then fetches its ActionContent on a background thread. The thread posts a
 * message to a main-thread Handler, which fills the views and sets the isStarted and isStoped
 * flags that onClick later reads. The sign-up button opens the sign-up screen only when sign-up is
 * open. The map button opens the map only when the content has coordinates. Each resume after the
 * first fetches the content again.
 */
package com.drabetro.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.model.ActionContent;
import com.drabetro.model.News;
import com.drabetro.model.NewsDealInfo;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.TimeUtil;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Date;

public class DrabeTroActionDetail extends DrabeTroAbscractActivity implements
		View.OnClickListener {
	/**
	 * Stays 0 when no usable id was passed, which onCreate treats as missing data.
	 */
	private int contentid = 0;
	ActionContent actionContent;
	private TextView jion_total;
	private TextView action_sign_time;
	private TextView action_description_detail;
	private TextView action_adress_detail;
	private ImageView action_image;
	private RelativeLayout action_sign_up_btn;
	private Button action_map_btn;
	private boolean isStoped = false;
	private boolean isStarted = true;
	/**
	 * True only from onCreate until the first onResume, so that resume skips the fetch onCreate
	 * has already started.
	 */
	boolean createHas = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_action_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(DrabeTroActionDetail.this);
		createHas = true;
		actionContent = new ActionContent();
		Button send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);
		send_btn.setBackgroundResource(R.drawable.btn_blue_status);
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);
		send_btn.setVisibility(View.GONE);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(com.drabetro.android.R.string.ActionSignUp));
		action_image = (ImageView) findViewById(R.id.action_image);
		action_sign_up_btn = (RelativeLayout) findViewById(R.id.action_sign_up_btn);
		jion_total = (TextView) findViewById(R.id.jion_total);
		action_sign_up_btn.setOnClickListener(this);
		action_sign_time = (TextView) findViewById(R.id.action_sign_time);
		action_description_detail = (TextView) findViewById(R.id.action_description_detail);
		action_adress_detail = (TextView) findViewById(R.id.action_adress_detail);
		action_map_btn = (Button) findViewById(R.id.action_map_btn);
		action_map_btn.setOnClickListener(this);
		if (getIntent().getIntExtra("contentid", 0) != 0) {
			contentid = getIntent().getIntExtra("contentid", 0);
		}

		// Message 2 makes the handler show the "data null" toast instead of loading anything.
		if (contentid == 0) {
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		} else {
			// A row with isRead 1 and dealSuccess 0 is written only if none exists yet for this
			// id, so an existing row keeps its values.
			NewsDealInfo newsDealInfo = new NewsDealInfo();
			newsDealInfo.setContentid(contentid);
			newsDealInfo.setDealSuccess(0);
			newsDealInfo.setIsRead(1);
			NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(
					DrabeTroActionDetail.this);
			if (!newsDealDBHelper.Exist(contentid)) {
				newsDealDBHelper.SynchronyData2DB(newsDealInfo);
			}
			newsDealDBHelper.Close();

			if (Tool.isInternet(DrabeTroActionDetail.this)) {
				RequestNewsContentTask task = new RequestNewsContentTask();
				task.start();
			} else {
				// Message 4 makes the handler show the "no network" toast.
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Runs the network request off the main thread and replaces the shared actionContent. It posts
	 * 1 for usable data and 0 otherwise, and the handler ignores 0. An exception is only printed,
	 * and no message is sent.
	 */
	public class RequestNewsContentTask extends Thread {
		public void run() {
			try {
				actionContent = DrabeTro.getApi().requestActionNewsDetail(
						contentid);
				Message msg = new Message();
				if (!Tool.isObjectDataNull(actionContent)) {
					msg.what = 1;
				} else {
					msg.what = 0;
				}
				handler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created as a field of the activity on the main thread, so handleMessage runs there and may
	 * touch the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				try {
					// A cached local image is preferred. Otherwise LoadImage decides whether to
					// download it. Image errors are swallowed so the text fields still get filled.
					File file = new File(actionContent.getLocalImagePath());
					if (file.exists()) {
						Bitmap bt = ImageUtil.compressPicToBitmap(file);
						action_image.setImageBitmap(bt);
					} else {
						LoadImage(action_image, actionContent);
					}

				} catch (Exception e) {
				}
				jion_total.setText(String.valueOf(actionContent.getTotal()));
				action_description_detail.setText(actionContent
						.getDescription());
				action_adress_detail.setText(actionContent.getAddress());

				// Both times are in seconds, so the current time is divided by 1000 to match. For
				// example, with signstart 1000 and now 900, sign-up is reported as not started,
				// but only when starttime is nonzero.
				long startTime = actionContent.getSignstart();
				long endTime = actionContent.getSignend();
				long nowTime = System.currentTimeMillis() / 1000;
				if (actionContent.getStarttime() != 0) {
					if (nowTime < startTime) {
						isStarted = false;
						action_sign_time.setText(getString(R.string.ActionNotStart));
					}
				}
				// If now is past signend (for example now 2000 and end 1500), sign-up is stopped.
				// An end of 0 leaves the text unchanged. Otherwise both times are multiplied by
				// 1000 into milliseconds for the date range.
				if (isStarted) {
					if (nowTime > endTime) {
						if (endTime != 0) {
							action_sign_time.setText(getString(R.string.ActionHadStop));
							isStoped = true;
						}
					} else {
						action_sign_time.setText(getString(R.string.ActionSignUpTime)+"："
								+ TimeUtil.fmtLongEnu(new Date(startTime * 1000))
								+ "----"
								+ TimeUtil.fmtLongEnu(new Date(endTime * 1000)));
					}
				}
				if (actionContent.isHasLatOrLng() ) {
					action_map_btn.setVisibility(RelativeLayout.VISIBLE);
				} else {
					action_map_btn.setVisibility(RelativeLayout.GONE);
				}
				break;
			case 2:
				Tool.ShowToast(DrabeTroActionDetail.this,
						getString(R.string.wrong_data_null));
				break;
			case 4:
				Tool.ShowToast(DrabeTroActionDetail.this,
						getString(R.string.net_isnot_response));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// "Not started" is checked before "stopped", so it takes priority.
		case R.id.action_sign_up_btn:
			if(!isStarted){
				Tool.showSureDialog(this, getString(R.string.WenXinTip), getString(R.string.ActionNotStart));
			}else if (isStoped) {
				Tool.showSureDialog(this, getString(R.string.WenXinTip), getString(R.string.ActionHadStop));
			} else {
				Intent intent = new Intent(DrabeTroActionDetail.this,
						DrabeTroActionSignUpDetail.class);
				// The sign-up screen gets the content's id, title, total, topic and sign-up window
				// as extras.
				intent.putExtra("contentid", actionContent.getContentid());
				intent.putExtra("Title", actionContent.getTitle());
				intent.putExtra("Total", actionContent.getTotal());
				intent.putExtra("Topicid", actionContent.getTopicid());
				intent.putExtra("Signstart", actionContent.getSignstart());
				intent.putExtra("Signend", actionContent.getSignend());
				startActivity(intent);
			}
			break;
		case R.id.action_map_btn:
			if(actionContent.isHasLatOrLng()){
				Intent intent = new Intent(DrabeTroActionDetail.this,
						DrabeTroActionMapShow.class);
				intent.putExtra("lat", actionContent.getPoint_lat());
				intent.putExtra("lng", actionContent.getPoint_lng());
				intent.putExtra("address", actionContent.getAddress());
				startActivity(intent);
			}else{
				Tool.showSureDialog(this, getString(R.string.WenXinTip), getString(R.string.HasLatOrLngWrong));
			}
			break;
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
		// The first resume only clears the flag. Later resumes refetch the content when online, so
		// the handler refreshes the total and sign-up state.
		if (createHas) {
			createHas = false;
		} else {
			if (Tool.isInternet(DrabeTroActionDetail.this)) {
				RequestNewsContentTask task = new RequestNewsContentTask();
				task.start();
			}
		}
		super.onResume();
	}

	/**
	 * A thumb containing "http" but not "local" is downloaded through DownLoadUtil when online.
	 * Any other thumb is treated as a local file path and shown only if that file exists.
	 */
	public void LoadImage(ImageView imageView, News news) {
		if (news.getThumb().contains("http") && !news.getThumb().contains("local") && Tool.isInternet(DrabeTroActionDetail.this)) {
			DownLoadUtil.addNewsHeader(DrabeTroActionDetail.this, news, imageView,
					DrabeTroActionDetail.this);
		} else {
			File file = new File(news.getThumb());
			if (file.exists()) {
				Bitmap bt = ImageUtil.compressPicToBitmap(file);
				imageView.setImageBitmap(bt);
			}
		}

	}
	@Override
	protected void onDestroy() {
		CloseMe.remove(DrabeTroActionDetail.this);
		System.gc();
		super.onDestroy();
	}

}
