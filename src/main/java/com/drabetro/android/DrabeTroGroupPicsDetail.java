/*
 * Shows one picture group full screen. onCreate reads a content id and an offline flag from the
 * intent, records the item as read, and then loads the group. Offline, it parses a saved JSON
 * file; online, a background thread calls the API. Both paths fill groupPicItem and
 * groupPicSingles and then post message 1, whose handler builds the pager adapter on the main
 * thread. Selecting a pager page or a gallery item refreshes the title, the "n/total" counter and
 * the note. Toolbar clicks toggle the favourite, open comments or show a share popup.
 */
package com.drabetro.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.adapter.GroupPic_imagesAdapter;
import com.drabetro.db.FavDBHelper;
import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.db.OfflineDBHelper;
import com.drabetro.exception.DataInvalidException;
import com.drabetro.model.Favdata;
import com.drabetro.model.GroupPicItem;
import com.drabetro.model.GroupPicSingle;
import com.drabetro.model.NewsDealInfo;
import com.drabetro.model.OfflineDataInfo;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.TimeUtil;
import com.drabetro.tool.Tool;
import com.drabetro.view.ImageDetailFragment;
import com.drabetro.view.MyGallery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroGroupPicsDetail extends FragmentActivity implements
		OnClickListener, OnTouchListener {

	/**
	 * Created with the activity, so messages run on the main thread; the loading thread posts here
	 * because it cannot touch views. 1 means data is ready, 2 means no content id was given, 4
	 * means there is no network, and other values are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Each data-ready message builds a fresh adapter over whatever list
				// groupPicSingles holds at that moment.
				ImagePagerAdapterNew mAdapter = new ImagePagerAdapterNew(
						groupPicSingles);
				guidePages.setAdapter(mAdapter);
				break;
			case 2:
				toast.setText(R.string.wrong_data_null);
				toast.show();
				break;
			case 4:
				toast.setText(R.string.net_isnot_response);
				toast.show();
				break;
			default:
				break;
			}
		};
	};
	private LayoutInflater inflater;
	private PopupWindow pop;
	private TextView titletv;
	private TextView number;
	private TextView decroption;
	private ViewPager guidePages;
	private View layout;
	/**
	 * A single Toast made in onCreate and reused; its text is replaced before every show.
	 */
	Toast toast;
	GroupPic_imagesAdapter adapter;
	DisplayImageOptions options;
	private ImageView tool_favorite_imgBtn;
	private ImageView tool_free_imgBtn;
	private MyGallery gallery;
	/**
	 * Set from the intent extra keyed "offlilne"; callers must use that exact key or the item is
	 * loaded online.
	 */
	boolean offline = false;
	/**
	 * Zero means no id was passed; it blocks loading, the read record, favouriting and commenting.
	 */
	private int contentid = 0;
	/**
	 * Starts as an empty item so share text and the data checks in onClick have an object before
	 * loading finishes; the loaded item replaces it.
	 */
	GroupPicItem groupPicItem = new GroupPicItem();
	/**
	 * Screen size in pixels, written in onCreate; static so it can be read without an instance.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Null until data loads; the page and gallery listeners index into it by position.
	 */
	List<GroupPicSingle> groupPicSingles;
	/**
	 * Pinch state: the pointer distance at the last scale step, the latest distance, whether a
	 * pinch is active, and the accumulated scale starting at 1.
	 */
	float beforeLenght = 0.0f;
	float afterLenght = 0.0f;
	boolean isScale = false;
	float currentScale = 1f;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Scaled-down copy of the loading drawable, rebuilt on every onCreate and shared statically.
	 */
	public static Bitmap viewpageBit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and fullscreen flags are set before setContentView, because window
		// features must be requested before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupitem_detail);
		// Falls back to the default picture for empty or failing URIs, clears the view before each
		// load, and caches on disk. RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap
		// memory. Images fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.weibo_default_pic)
				.showImageOnFail(R.drawable.weibo_default_pic)
				.resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		Bitmap bit = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.loading));
		viewpageBit = ImageUtil.outputSmallScaleBitmap(bit);
		CloseMe.add(this);
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each extra is read a second time only when it differs from its default; otherwise the
		// field keeps its initial value.
		if (getIntent().getIntExtra("contentid", 0) != 0)
			contentid = getIntent().getIntExtra("contentid", 0);
		if (getIntent().getBooleanExtra("offlilne", false))
			offline = getIntent().getBooleanExtra("offlilne", false);

		titletv = (TextView) findViewById(R.id.image_title);
		number = (TextView) findViewById(R.id.image_number);
		decroption = (TextView) findViewById(R.id.image_note);
		guidePages = (ViewPager) findViewById(R.id.guidePages);
		guidePages.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based, so the third page of five shows "3/5".
				GroupPicSingle groupSingle = groupPicSingles.get(arg0);
				titletv.setText(groupPicItem.getTitle());
				number.setText(arg0 + 1 + "/" + groupPicItem.getImages().size());
				decroption.setText(groupSingle.getNote());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Selects the first page 300 ms later, via the handler, on the main thread.
		handler.postDelayed(new Runnable() {
			public void run() {
				guidePages.setCurrentItem(0);
			}
		}, 300);
		// Returning false leaves every touch to the pager itself, so swiping is unaffected; the
		// ACTION_DOWN case does nothing.
		guidePages.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

				}
				return false;
			}
		});

		gallery = (MyGallery) findViewById(R.id.grouppic_content_gallery);
		gallery.setVerticalFadingEdgeEnabled(false); // 取消竖直渐变边框
		gallery.setHorizontalFadingEdgeEnabled(false); // 取消水平渐变边框
		// Uses the default display's width and height in pixels.
		screenWidth = this.getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		screenHeight = this.getWindow().getWindowManager()
				.getDefaultDisplay().getHeight();

		// 点击图片显示大图
		gallery.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Reuses this activity's own intent, so its extras, such as contentid, travel
				// along with the added "url".
				GroupPicSingle groupSingle = groupPicSingles.get(arg2);
				Intent intent = getIntent();
				intent.setClass(DrabeTroGroupPicsDetail.this,
						DrabeTroSingleImageShow.class);
				intent.putExtra("url", groupPicSingles.get(arg2).getImage());
				startActivity(intent);
			}
		});

		// 当图片发送变化的时候，标题内容以及图文描述也跟着变化
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Same header update as the pager's page listener, so both views keep the text in
				// step.
				GroupPicSingle groupSingle = groupPicSingles.get(position);
				titletv.setText(groupPicItem.getTitle());
				number.setText(position + 1 + "/" + groupPicItem.getImages().size());
				decroption.setText(groupSingle.getNote());

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		ImageView tool_comment_imgBtn;
		ImageView tool_back_imgBtn;
		tool_comment_imgBtn = (ImageView) findViewById(R.id.tool_comment_imgBtn);
		tool_comment_imgBtn.setOnClickListener(this);
		tool_back_imgBtn = (ImageView) findViewById(R.id.tool_back_imgBtn);
		tool_back_imgBtn.setOnClickListener(this);
		tool_favorite_imgBtn = (ImageView) findViewById(R.id.tool_favorite_imgBtn);
		tool_favorite_imgBtn.setOnClickListener(this);
		tool_free_imgBtn = (ImageView) findViewById(R.id.tool_free_imgBtn);
		tool_free_imgBtn.setOnClickListener(this);
		// 获取xml转化的view对象
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 注册一个空间来获取view对象
		layout = inflater.inflate(R.layout.share_pop_layout, null);
		// 所要在popupwindow中显示的布局view，宽，高
		pop = new PopupWindow(layout, dm.widthPixels, 350);

		Button share_sina_btn = (Button) layout.findViewById(R.id.share_sina_btn);
		Button share_qq_btn = (Button) layout.findViewById(R.id.share_qq_btn);
		Button share_sms_btn = (Button) layout.findViewById(R.id.share_sms_btn);
		Button share_email_btn = (Button) layout
				.findViewById(R.id.share_email_btn);
		share_sina_btn.setOnClickListener(this);
		share_qq_btn.setOnClickListener(this);
		share_sms_btn.setOnClickListener(this);
		share_email_btn.setOnClickListener(this);

		// 该方法返回true,表明存在
		FavDBHelper favDB = new FavDBHelper(this);
		if (favDB.Exist(contentid))
			tool_favorite_imgBtn
					.setBackgroundResource(R.drawable.tool_favorite_press);
		else
			tool_favorite_imgBtn
					.setBackgroundResource(R.drawable.tool_favorite_normal);
		favDB.Close();

		// A read record (dealSuccess 0, isRead 1) is inserted only if none exists yet, so
		// reopening the item adds no duplicate.
		if (contentid != 0) {
			// 插入阅读记录
			NewsDealInfo newsDealInfo = new NewsDealInfo();
			newsDealInfo.setContentid(contentid);
			newsDealInfo.setDealSuccess(0);
			newsDealInfo.setIsRead(1);
			NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(
					DrabeTroGroupPicsDetail.this);
			// 该方法返回false,表明不存在
			if (!newsDealDBHelper.Exist(contentid)) {
				newsDealDBHelper.SynchronyData2DB(newsDealInfo);
			}
			newsDealDBHelper.Close();

			// The offline record gives a content file path and an image path. The file's "data"
			// object is parsed with that image path into the item. On a JSON or data error, the
			// trace is printed and no message is sent, so the pager stays empty.
			if (offline) {
				try {
					// 离线的话直接从表中读取数据，然后解析数据。
					OfflineDBHelper offlineDBHelper = new OfflineDBHelper(
							DrabeTroGroupPicsDetail.this);
					OfflineDataInfo offlineData = offlineDBHelper
							.GetFavEntity(contentid);
					offlineDBHelper.Close();
					String jsonData = Tool.readText(offlineData
							.getContentFilePath());
					JSONObject jsonObject = new JSONObject(jsonData);
					groupPicItem = new GroupPicItem(
							jsonObject.getJSONObject("data"),
							offlineData.getImagePath());
					groupPicSingles = groupPicItem.getImages();
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (DataInvalidException e) {
					e.printStackTrace();
				}
			} else {
				runQuest(contentid);
			}
		} else {
			// Without a content id nothing is loaded; the user only sees the empty-data toast.
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onClick(View v) {
		// The activity's own intent is reused by the comment and share branches, carrying its
		// existing extras. The share text is rebuilt on every click from the current title and
		// share URL.
		Intent intent = getIntent();
		String defaultContent = "@NewsPortal#" + groupPicItem.getTitle() + "#"
				+ groupPicItem.getShareurl();
		switch (v.getId()) {
		case R.id.tool_back_imgBtn:
			if (pop.isShowing()) {
				pop.dismiss();
			}
			this.finish();
			break;
		case R.id.tool_favorite_imgBtn:
			if (pop.isShowing())
				pop.dismiss();
			// Favouriting toggles: an existing row is deleted, otherwise a new row is inserted.
			// The icon and toast text change only when the database call reports success.
			if (contentid != 0 && !Tool.isObjectDataNull(groupPicItem)) {
				Favdata favdata = new Favdata();
				favdata.setContentId(contentid);
				favdata.setModelid(2);
				favdata.setComments(groupPicItem.getComments());
				favdata.setDescription(groupPicItem.getDescription());
				favdata.setThumb(groupPicItem.getThumb());
				favdata.setLocalImagePath(groupPicItem.getLocalImagePath());
				favdata.setTitle(groupPicItem.getTitle());
				try {
					// Passes the current time in whole seconds as a string; for example, 5,250 ms
					// becomes "5". Any exception is ignored and the time stays unset.
					favdata.setTime(TimeUtil.GetServiceTime(String
							.valueOf(System.currentTimeMillis() / 1000)));
				} catch (Exception e) {
				}
				FavDBHelper favDB = new FavDBHelper(this);
				// 该方法返回true,表明存在，点击按钮时执行删除动作
				if (favDB.Exist(contentid)) {
					if (favDB.Delete(contentid)) {
						toast.setText(R.string.UnFav);
						tool_favorite_imgBtn
								.setBackgroundResource(R.drawable.tool_favorite_normal);
					}
				} else {
					if (favDB.SynchronyData2DB(favdata)) {
						toast.setText(R.string.ToFav);
						tool_favorite_imgBtn
								.setBackgroundResource(R.drawable.tool_favorite_press);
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
				// The popup toggles and is anchored below the button, shifted 20 px to the right.
				pop.showAsDropDown(tool_free_imgBtn, 20, 0);
			}
			break;
		case R.id.tool_comment_imgBtn:
			if (pop.isShowing())
				pop.dismiss();
			if (contentid != 0 && !Tool.isObjectDataNull(groupPicItem)) {
				// An allowcomment value of 0 shows a dialog instead of opening comments; any other
				// value opens the comment screen with the topic id.
				if (groupPicItem.getAllowcomment() == 0) {
					Tool.showSureDialog(this, getString(R.string.WenXinTip),
							getString(R.string.CantComment));
				} else {
					intent.setClass(this, DrabeTroComment.class);
					intent.putExtra("topicid", groupPicItem.getTopicid());
					startActivity(intent);
				}
			} else {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
		case R.id.share_sina_btn:
			// Both share buttons open the share screen with a type string, transmitOrComent 0 and
			// the default text, then close the popup.
			intent.setClass(this, DrabeTroShare.class);
			intent.putExtra("transmitOrComent", 0);
			intent.putExtra("shareType", "sina");// 分享类型，新浪或者qq
			intent.putExtra("defaultContent", defaultContent);
			startActivity(intent);
			pop.dismiss();
			break;
		case R.id.share_qq_btn:
			intent.setClass(this, DrabeTroShare.class);
			intent.putExtra("transmitOrComent", 0);
			intent.putExtra("shareType", "qq");
			intent.putExtra("defaultContent", defaultContent);
			startActivity(intent);
			pop.dismiss();
			break;
		case R.id.share_sms_btn:
			pop.dismiss();
			try {
				// Opens an SMS composer with the share text. Any exception from startActivity,
				// such as no app handling the intent, shows the unavailable toast instead.
				Uri smsToUri = Uri.parse("smsto:");
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", defaultContent);
				startActivity(mIntent);
			} catch (Exception e) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}

			break;
		case R.id.share_email_btn:
			// The message/rfc822 type limits the chooser to mail apps. Recipient, cc, subject and
			// body are filled in before the chooser opens.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			String tos[] = { "editor@newsroom.example" };
			String ccs[] = { "editor@newsroom.example" };
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
			emailIntent.putExtra(android.content.Intent.EXTRA_CC, ccs);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					defaultContent);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					getString(R.string.ShareArticalLink));
			emailIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(emailIntent,
					getString(R.string.Send)));
			pop.dismiss();
			break;
		}

	}

	/**
	 * Starts the loading thread only when Tool reports a connection; otherwise it posts message 4.
	 */
	public void runQuest(int contentId) {
		// 判断网络连接
		if (Tool.isInternet(this)) {
			RequestNewsContentTask task = new RequestNewsContentTask(contentId);
			task.start();
		} else {
			Message msg = new Message();
			msg.what = 4;
			handler.sendMessage(msg);
		}
	}

	/**
	 * A plain thread that writes the activity's item and list fields, then posts message 1 so the
	 * adapter is built on the main thread. Exceptions are only printed, so a failed request leaves
	 * the pager empty without a toast.
	 */
	public class RequestNewsContentTask extends Thread {
		int contentId;

		public RequestNewsContentTask(int contentId) {
			this.contentId = contentId;
		}

		@Override
		public void run() {
			try {
				groupPicItem = DrabeTro.getApi().requestGroupPicsContent(
						contentid);
				groupPicSingles = groupPicItem.getImages();
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Pause and resume are reported to the analytics agent in step with the activity lifecycle.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking strips the pointer index, so a second finger going down matches
		// ACTION_POINTER_DOWN whatever its index. Scaling starts only if the two fingers are more
		// than 5 px apart, and lifting either finger ends it.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN: {
			beforeLenght = this.spacing(event);
			// 触点间距大于5时开启缩放
			if (beforeLenght > 5) {
				isScale = true;
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			isScale = false;
			break;
		}
		case MotionEvent.ACTION_MOVE:
			if (isScale) {
				afterLenght = this.spacing(event);
				// 触点间距小于5时结束缩放
				if (afterLenght < 5) {
					break;
				}
				// Distance changes of 5 px or less are skipped without updating beforeLenght, so
				// small moves add up until they pass the threshold.
				float gapLenght = afterLenght - beforeLenght;
				if (gapLenght == 0) {
					break;
				}
				if (Math.abs(gapLenght) > 5f) {
					// The gap divided by 854 gives the scale step. For example, fingers moving
					// from 100 to 185 px apart give a gap of 85 and a rate of about 0.0995.
					// currentScale then goes from 1 to about 1.0995, and the selected gallery view
					// is resized to 527 by 938.
					float scaleRate = gapLenght / 854f;
					Animation myAnimation_Scale = new ScaleAnimation(
							currentScale, currentScale + scaleRate,
							currentScale, currentScale + scaleRate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					myAnimation_Scale.setDuration(100);
					myAnimation_Scale.setFillAfter(true);
					myAnimation_Scale.setFillEnabled(true);
					currentScale += scaleRate;
					// 本身为固定大小 480x854 直接通过缩放比乘以实际宽高即可
					gallery.getSelectedView().setLayoutParams(
							new Gallery.LayoutParams((int) (480f * currentScale),
									(int) (854f * currentScale)));
					beforeLenght = afterLenght;
				}
				// Returns true while a pinch is active so the move is consumed; all other events
				// return false.
				return true;
			}
			break;
		}
		return false;
	}

	private float spacing(MotionEvent event) {
		// Euclidean distance between pointers 0 and 1. It is only reached after a second pointer
		// has gone down, so index 1 exists.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// 两点距离公式
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Inflates one item_pager_image view per page and adds or removes it directly in the pager.
	 * instantiateItem returns the view itself, so isViewFromObject can compare the two for
	 * equality. The list is fixed when the adapter is built.
	 */
	private class ImagePagerAdapterNew extends PagerAdapter {

		private List<GroupPicSingle> groupPicSingles;
		private LayoutInflater inflater;

		ImagePagerAdapterNew(List<GroupPicSingle> groupPicSingles) {
			this.groupPicSingles = groupPicSingles;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return groupPicSingles.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					view, false);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			final GroupPicSingle groupPicSingle = groupPicSingles.get(position);

			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = getIntent();
					intent.setClass(DrabeTroGroupPicsDetail.this,
							DrabeTroSingleImageShow.class);
					intent.putExtra("url", groupPicSingle.getImage());
					startActivity(intent);
				}
			});

			// The page listener does not fire for the page shown first, so page 0 fills the header
			// here.
			if (position == 0) {
				titletv.setText(groupPicItem.getTitle());
				number.setText(1 + "/" + groupPicItem.getImages().size());
				decroption.setText(groupPicSingle.getNote());
			}
			// The spinner shows while loading and hides on success or failure. A failure also
			// toasts a short text for the reason type.
			imageLoader.displayImage(groupPicSingle.getImage(), imageView,
					options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							String message = null;
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
								break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
							}
							Toast.makeText(DrabeTroGroupPicsDetail.this, message,
									Toast.LENGTH_SHORT).show();

							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, and restoreState ignores what it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	@Override
	protected void onDestroy() {
		CloseMe.remove(this);
		// Unregisters from CloseMe and asks the JVM for a collection before the activity is
		// destroyed.
		System.gc();
		super.onDestroy();
	}

	/**
	 * 大图展示
	 */
	public static class ImagePagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Fragment-based pager with a fixed page count set at construction; each page is the
		 * ImageDetailFragment made for its position.
		 */
		private final int mSize;

		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(position);
		}
	}

	// 图册里的图片展示
	public void imagClick(int position) {
		// Opens the single-image screen for the picture at position, reusing this activity's
		// intent and its extras.
		Intent intent = getIntent();
		intent.setClass(this, DrabeTroSingleImageShow.class);
		intent.putExtra("url", groupPicSingles.get(position).getImage());
		startActivity(intent);
	}

	public void loadBitmap(int position, ImageView imageView) {
		// Prefers the local file at getLocalImagePath, then hides the progress bar stored in the
		// view's pic_loading_tag tag. If the file is missing it falls back to LoadImage. Any
		// exception, such as a null path, is dropped and the view is left as it was.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ProgressBar p = (ProgressBar) imageView
				.getTag(R.string.pic_loading_tag);
		GroupPicSingle groupPicSingle = groupPicSingles.get(position);
		try {
			File file = new File(groupPicSingle.getLocalImagePath());
			if (file.exists()) {
				Bitmap bt = ImageUtil.outputScaleBitmapByFile(
						file.getAbsolutePath(), this);
				imageView.setImageBitmap(bt);
				p.setVisibility(View.GONE);
			} else {
				LoadImage(imageView, groupPicSingle);
			}
		} catch (Exception e) {

		}
	}

	public void LoadImage(ImageView imageView, GroupPicSingle groupPicSingle) {
		// Downloads only when the image string contains "http" but not "local" and the network is
		// up. Otherwise the string is treated as a file path, for example "/sdcard/a.jpg", and
		// decoded if that file exists; if not, nothing is set.
		if (groupPicSingle.getImage().contains("http") && !groupPicSingle.getImage().contains("local")
				&& Tool.isInternet(this)) {
			DownLoadUtil.addGroupSingleHeader(this, groupPicSingle, imageView, this);
		} else {
			File file = new File(groupPicSingle.getImage());
			if (file.exists()) {
				Bitmap bt = ImageUtil.compressPicToBitmap(file);
				imageView.setImageBitmap(bt);
			}
		}
	}
}
