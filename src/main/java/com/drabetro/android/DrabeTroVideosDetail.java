/*
 * Shows one video news item chosen by the contentid intent extra. onCreate records the item as
 * read in NewsDealDBHelper and sets the favourite icon from FavDBHelper. A RequestVideoContentTask
 * then fetches the detail on a background thread into the videoNewsDetail field and posts message
 * 1 or 2 to the handler, which fills the views. onClick reads that same field, so playback,
 * favourite and comment need a loaded detail and otherwise toast that the function is unavailable,
 * while sharing falls back to bare default text. A popup built in onCreate holds four share
 * buttons, and most other actions dismiss it first.
 */
package com.drabetro.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.db.FavDBHelper;
import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.model.Favdata;
import com.drabetro.model.NewsDealInfo;
import com.drabetro.model.VideoNewsDetail;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.TimeUtil;
import com.drabetro.tool.Tool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

/**
 * 视频新闻详情：标题、简介、图片，点击播放用系统播放器打开视频地址
 */
public class DrabeTroVideosDetail extends DrabeTroAbscractActivity implements View.OnClickListener {
	private ProgressBar loading_progressBar;
	private TextView video_title_tv;
	private TextView video_time_tv;
	private TextView video_description_tv;
	private ImageView video_thumb_iv;
	private ImageView video_play_btn;
	private ImageView tool_favorite_imgBtn;
	private ImageView tool_free_imgBtn;
	private LayoutInflater inflater;
	private View layout;
	private PopupWindow pop;
	private int contentid = 0;
	VideoNewsDetail videoNewsDetail;
	DisplayImageOptions options;
	Toast toast;

	/**
	 * Message codes: 1 fills the title, the source-and-date line, the description and the
	 * thumbnail and reveals the play button, 2 means no data, 4 means no network; each case hides
	 * the progress bar.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				loading_progressBar.setVisibility(View.GONE);
				video_title_tv.setText(videoNewsDetail.getTitle());
				String time = "";
				if (!Tool.isStringDataNull(videoNewsDetail.getSource())) {
					// Source and published date are joined by two spaces, and an empty part is
					// left out, so an item with only a date shows just the date.
					time = videoNewsDetail.getSource() + "  ";
				}
				if (!Tool.isStringDataNull(videoNewsDetail.getPublished())) {
					time = time + videoNewsDetail.getPublished();
				}
				video_time_tv.setText(time);
				video_description_tv.setText(videoNewsDetail.getDescription());
				if (!Tool.isStringDataNull(videoNewsDetail.getThumb())) {
					ImageLoader.getInstance().displayImage(videoNewsDetail.getThumb(), video_thumb_iv, options);
				}
				// The play button stays hidden until here, so it appears only after a successful
				// load.
				video_play_btn.setVisibility(View.VISIBLE);
				break;
			case 2:
				loading_progressBar.setVisibility(View.GONE);
				toast.setText(R.string.wrong_data_null);
				toast.show();
				break;
			case 4:
				loading_progressBar.setVisibility(View.GONE);
				toast.setText(R.string.net_isnot_response);
				toast.show();
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_videos_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(this);
		// One Toast object is kept and its text swapped, so every message in this screen goes
		// through it.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		// The screen width is read so the share popup below can span the full width.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Missing or failed thumbnails show the default picture; loaded ones are cached on disc
		// and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.weibo_default_pic)
				.showImageOnFail(R.drawable.weibo_default_pic)
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// contentid stays 0 when the extra is absent; 0 then skips the read record and the
		// request, and message 2 is posted instead.
		if (getIntent().getIntExtra("contentid", 0) != 0) {
			contentid = getIntent().getIntExtra("contentid", 0);
		}

		loading_progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		loading_progressBar.setVisibility(View.VISIBLE);
		video_title_tv = (TextView) findViewById(R.id.video_title_tv);
		video_time_tv = (TextView) findViewById(R.id.video_time_tv);
		video_description_tv = (TextView) findViewById(R.id.video_description_tv);
		video_thumb_iv = (ImageView) findViewById(R.id.video_thumb_iv);
		video_thumb_iv.setOnClickListener(this);
		video_play_btn = (ImageView) findViewById(R.id.video_play_btn);
		video_play_btn.setOnClickListener(this);
		video_play_btn.setVisibility(View.GONE);

		ImageView tool_comment_imgBtn = (ImageView) findViewById(R.id.tool_comment_imgBtn);
		tool_comment_imgBtn.setOnClickListener(this);
		ImageView tool_back_imgBtn = (ImageView) findViewById(R.id.tool_back_imgBtn);
		tool_back_imgBtn.setOnClickListener(this);
		tool_favorite_imgBtn = (ImageView) findViewById(R.id.tool_favorite_imgBtn);
		tool_favorite_imgBtn.setOnClickListener(this);
		tool_free_imgBtn = (ImageView) findViewById(R.id.tool_free_imgBtn);
		tool_free_imgBtn.setOnClickListener(this);

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.share_pop_layout, null);// 获得布局实例
		// The popup is the screen width wide and 350 pixels high.
		pop = new PopupWindow(layout, dm.widthPixels, 350);
		// 控制分享弹出框上四个按钮的操作
		Button share_sina_btn = (Button) layout.findViewById(R.id.share_sina_btn);
		Button share_qq_btn = (Button) layout.findViewById(R.id.share_qq_btn);
		Button share_sms_btn = (Button) layout.findViewById(R.id.share_sms_btn);
		Button share_email_btn = (Button) layout.findViewById(R.id.share_email_btn);
		share_sina_btn.setOnClickListener(this);
		share_qq_btn.setOnClickListener(this);
		share_sms_btn.setOnClickListener(this);
		share_email_btn.setOnClickListener(this);

		// 判断收藏图标是否应该显示收藏按钮点下表示、，取消收藏
		FavDBHelper favDB = new FavDBHelper(this);
		if (favDB.Exist(contentid)) {
			tool_favorite_imgBtn.setBackgroundResource(R.drawable.tool_favorite_press);
		} else {
			tool_favorite_imgBtn.setBackgroundResource(R.drawable.tool_favorite_normal);
		}
		favDB.Close();

		if (contentid != 0) {
			// 将阅读状态插入数据库中
			NewsDealInfo newsDealInfo = new NewsDealInfo();
			newsDealInfo.setContentid(contentid);
			newsDealInfo.setDealSuccess(0);
			newsDealInfo.setIsRead(1);
			NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(this);
			// The read record is inserted only when no row exists, so reopening an item adds no
			// second row.
			if (!newsDealDBHelper.Exist(contentid)) {
				newsDealDBHelper.SynchronyData2DB(newsDealInfo);
			}
			newsDealDBHelper.Close();
			runQuest(contentid);
		} else {
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		// The incoming intent is reused for the comment and share screens, so its existing extras
		// travel along with the ones added below.
		Intent intent = getIntent();
		String defaultContent = "@DrabeTro#";
		// Before the detail loads the field is null, the exception is swallowed, and the bare
		// prefix stays as the share text.
		try {
			defaultContent = "@DrabeTro#" + videoNewsDetail.getTitle() + "#" + videoNewsDetail.getShareurl();
		} catch (Exception e) {
		}

		switch (v.getId()) {
		case R.id.video_thumb_iv:
		case R.id.video_play_btn:
			if (pop.isShowing()) {
				pop.dismiss();
			}
			if (!Tool.isObjectDataNull(videoNewsDetail) && !Tool.isStringDataNull(videoNewsDetail.getVideo())) {
				try { // 用系统的视频播放器打开
					Uri uri = Uri.parse(videoNewsDetail.getVideo());
					Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
					intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent1.setDataAndType(uri, "video/*");
					startActivity(intent1);
				} catch (Exception e) {
					toast.setText(R.string.FuntionCantBeUsed);
					toast.show();
				}
			} else {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
		case R.id.tool_back_imgBtn:
			if (pop.isShowing()) {
				pop.dismiss();
			}
			finish();
			break;
		case R.id.tool_favorite_imgBtn:
			if (pop.isShowing()) {
				pop.dismiss();
			}
			// Favourite toggles: an existing row is deleted, otherwise a record with modelid 4 and
			// the current time is stored; icon and toast text change only when the database call
			// reports success.
			if (contentid != 0 && !Tool.isObjectDataNull(videoNewsDetail)) {
				Favdata favdata = new Favdata();
				favdata.setContentId(contentid);
				favdata.setModelid(4);
				favdata.setComments(videoNewsDetail.getComments());
				favdata.setDescription(videoNewsDetail.getDescription());
				favdata.setThumb(videoNewsDetail.getThumb());
				favdata.setLocalImagePath(videoNewsDetail.getLocalImagePath());
				favdata.setTitle(videoNewsDetail.getTitle());
				try {
					// The current time goes in as seconds since the epoch in a string; a
					// conversion failure leaves the time unset.
					favdata.setTime(TimeUtil.GetServiceTime(String.valueOf(System.currentTimeMillis() / 1000)));
				} catch (Exception e2) {
				}
				FavDBHelper favDB = new FavDBHelper(this);
				if (favDB.Exist(contentid)) {
					if (favDB.Delete(contentid)) {
						toast.setText(R.string.UnFav);
						tool_favorite_imgBtn.setBackgroundResource(R.drawable.tool_favorite_normal);
					}
				} else {
					if (favDB.SynchronyData2DB(favdata)) {
						toast.setText(R.string.ToFav);
						tool_favorite_imgBtn.setBackgroundResource(R.drawable.tool_favorite_press);
					}
				}
				favDB.Close();
				toast.show();
			} else {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
		case R.id.tool_free_imgBtn:
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				// The share button toggles the popup, anchored 20 pixels right of the button.
				pop.showAsDropDown(tool_free_imgBtn, 20, 0);
			}
			break;
		case R.id.tool_comment_imgBtn:
			if (pop.isShowing()) {
				pop.dismiss();
			}
			if (contentid != 0 && !Tool.isObjectDataNull(videoNewsDetail)) {
				// An allowcomment of 0 shows a notice dialog; any other value opens
				// DrabeTroComment with the item's topicid.
				if (videoNewsDetail.getAllowcomment() == 0) {
					Tool.showSureDialog(this, getString(R.string.WenXinTip), getString(R.string.CantComment));
				} else {
					intent.setClass(this, DrabeTroComment.class);
					intent.putExtra("topicid", videoNewsDetail.getTopicid());
					startActivity(intent);
				}
			} else {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
		case R.id.share_sina_btn:// 新浪微博分享操作
			intent.setClass(this, DrabeTroShare.class);
			// The first two share targets both open DrabeTroShare with transmitOrComent 0 and
			// differ only in shareType.
			intent.putExtra("transmitOrComent", 0);
			intent.putExtra("shareType", "sina");
			intent.putExtra("defaultContent", defaultContent);
			startActivity(intent);
			pop.dismiss();
			break;
		case R.id.share_qq_btn:// qq微博分享操作
			intent.setClass(this, DrabeTroShare.class);
			intent.putExtra("transmitOrComent", 0);
			intent.putExtra("shareType", "qq");
			intent.putExtra("defaultContent", defaultContent);
			startActivity(intent);
			pop.dismiss();
			break;
		case R.id.share_sms_btn:// 短信分享操作
			pop.dismiss();
			try {
				// An smsto URI without a number opens an SMS composer with the share text as its
				// body.
				Uri smsToUri = Uri.parse("smsto:");
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", defaultContent);
				startActivity(mIntent);
			} catch (Exception e) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
		case R.id.share_email_btn:// 邮箱分享操作
			pop.dismiss();
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			String[] tos = { "user@mail.example" }; // 这里定义的是收件人的地址
			String[] ccs = { "user@mail.example" }; // 这里定义的是抄送人的地址
			emailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
			emailIntent.putExtra(Intent.EXTRA_CC, ccs);
			emailIntent.putExtra(Intent.EXTRA_TEXT, defaultContent);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ShareArticalLink));// 设置邮件的标题
			// The message/rfc822 type with a chooser lets the user pick which app sends the email.
			emailIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(emailIntent, getString(R.string.Send)));
			break;
		default:
			break;
		}
	}

	/** 请求视频新闻内容 */
	public void runQuest(int contentId) {
		// Without network only message 4 is posted; no request starts and the play button stays
		// hidden.
		if (Tool.isInternet(this)) {
			RequestVideoContentTask task = new RequestVideoContentTask(contentId);
			task.start();
		} else {
			Message msg = new Message();
			msg.what = 4;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Writes the result to videoNewsDetail before posting, and the handler and onClick read that
	 * field on the main thread; an exception or a null result becomes message 2.
	 */
	public class RequestVideoContentTask extends Thread {
		int contentId;

		public RequestVideoContentTask(int contentId) {
			this.contentId = contentId;
		}

		@Override
		public void run() {
			Message msg = new Message();
			try {
				videoNewsDetail = DrabeTro.getApi().requestVideoNewsDetail(contentId);
				if (Tool.isObjectDataNull(videoNewsDetail)) {
					msg.what = 2;
				} else {
					msg.what = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 2;
			}
			handler.sendMessage(msg);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An open popup is dismissed before the screen finishes, and the back key is consumed.
			if (pop.isShowing()) {
				pop.dismiss();
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}
}
