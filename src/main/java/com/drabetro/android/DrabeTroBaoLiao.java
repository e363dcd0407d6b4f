/*
 * Screen for composing a report with a title, body, contact details, up to max_picnum pictures and
 * at most one video, then sending it to the app's API. Pictures live in imageInfoList, which
 * always ends in an empty placeholder entry, and new ones are inserted just before it.
 * basePosition and baseImageView mark the grid cell a picker result lands in. videoPath holds the
 * chosen video, and backVideoId holds the id returned by the Uploader SDK. On send, the form is
 * validated and the video, if any, is uploaded first. Its success posts handler message 1, which
 * sends the pictures and backVideoId from a worker thread and reports back through messages 3
 * (result) and 4 (failure), while message 2 carries upload progress.
 */
package com.drabetro.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.exception.ApiException;
import com.drabetro.exception.UpdateException;
import com.drabetro.exception.VerifyErrorException;
import com.drabetro.model.ApiBackDataStatus;
import com.drabetro.model.ImageInfo;
import com.drabetro.model.SplashData;
import com.drabetro.model.User;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;
import com.wole56.sdk.APP;
import com.wole56.sdk.Uploader;
import com.wole56.sdk.Video;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroBaoLiao extends DrabeTroAbscractActivity implements View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult and handleActivityResult
	 * switch on them to tell picture and video results apart.
	 */
	private static final int CAMERA = 0;

	private static final int LOCATION = 1;

	private static final int CAMERA_VIDEO = 2 ;

	private static final int LOCATION_VIDEO = 3 ;

	private Button send_btn;

	private GridView baoliao_pics_gridview;

	private GridAdapter gridAdapter;

	private ImageView baseImageView;

	/**
	 * Dialog listener for the picture menu; it also holds the output file path of the camera
	 * capture in progress.
	 */
	private Image image;

	private VideoOnClickListener videoListener;
	
	/**
	 * Backing list of the picture grid. Its last entry is always an ImageInfo with no local path,
	 * drawn as the empty "add" cell, so the number of pictures is size() - 1.
	 */
	private ArrayList<ImageInfo> imageInfoList;
	
	private EditText baoliao_title;

	private EditText baoliao_content;

	private EditText baoliao_email_et;

	private EditText baoliao_name_et;

	private EditText baoliao_phone_et;
	
	private ProgressBar progressBar_baoliao_up;

	/**
	 * Limits and the login flag below may be replaced in onCreate from the splash data. Only
	 * max_picsize gets a fallback of 100 when it ends up 0.
	 */
	private int   max_picnum = 10 ;

	private int   max_picsize = 0 ;

	private int   max_videosize = 100;

	private int   islogin = 1 ;

	private LinearLayout baoliao_people_info_layout;

	/**
	 * Index of the grid cell last tapped. The picture dialog's "clear" action removes this index,
	 * and picker results draw into baseImageView.
	 */
	private int  basePosition = 0 ;

	private ImageView baoliao_show_vedio;

	private RelativeLayout upvideo_layout_show;

	private ProgressBar Progress;

	private TextView textShowProgress;

	/**
	 * Path of the chosen video. An empty string means no video, and the send button then skips the
	 * upload step.
	 */
	private String  videoPath = "";

	/**
	 * True when launched with the "isTab" extra. In that mode, pickers are started through
	 * getParent(), back asks for a second press before closing, and a successful send clears the
	 * form instead of finishing.
	 */
	boolean isTab = false;

	/**
	 * Written by the submit worker thread and read by handler message 3. Sending message 3 only
	 * after the assignment keeps this order.
	 */
	ApiBackDataStatus backdata = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_app_baoliao;
	}


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers with CloseMe; onDestroy removes it again.
		CloseMe.add(this);
		
		//初始化56sdk;
		APP.init(this, getString(R.string.SDK56_APPKEY), getString(R.string.SDK56_SECRET));

		// Listeners are created once here and shared by every picture or video dialog this screen
		// opens.
		if (image == null)
		{
			image = new Image();
		}

		if (videoListener == null)
		{
			videoListener = new VideoOnClickListener();
		}

		//初始化上传图片对象
		imageInfoList = new ArrayList<ImageInfo>();
		// Seeds the single placeholder entry that all later inserts at size() - 1 rely on.
		imageInfoList.add(new ImageInfo());

		SplashData splashData = Tool.fetchSplashData(this);
		// Without splash data, the field defaults apply: 10 pictures, video limit 100, and login
		// required (islogin 1).
		if (!Tool.isObjectDataNull(splashData))
		{
			//每次最多提交的图片数
			max_picnum = splashData.getBaoliaomax_picnum();

			//视频的大小限制
			max_videosize = splashData.getBaoliaomax_videosize();

			//图片的大小限制
			max_picsize = splashData.getBaoliaomax_picsize();

			//爆料是否需要登录
			islogin = splashData.getIsBaoliaoLogin() ;
		}

		// A picture limit of 0 is replaced with 100, whether it came from the default or from the
		// splash data. Without this, every picture with a size above 0 would be dropped in the
		// submit loop.
		if (max_picsize == 0)
		{
			max_picsize = 100;
		}
		initView();
	}

	private void initView() {
		send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setBackgroundResource(R.drawable.btn_blue_status);
		send_btn.setText(getString(R.string.SubmitBaoliao));
		send_btn.setOnClickListener(this);

		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);

		try
		{
			// A missing extra reads as false. If reading the intent fails, the catch below keeps
			// the cancel button visible.
			isTab = getIntent().getBooleanExtra("isTab", false);
			if (isTab)
			{
				cancel_btn.setVisibility(View.GONE);
			}
			else
			{
				// Outside tab mode, the keyboard is forced open together with the focus request on
				// the title below.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}
		catch (Exception e)
		{
			cancel_btn.setVisibility(View.VISIBLE);
		}

		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.BaolliaoApp));

		baoliao_title = (EditText) findViewById(R.id.baoliao_title);
		//自动获取焦点
		baoliao_title.requestFocus();

		progressBar_baoliao_up = (ProgressBar)findViewById(R.id.progressBar_baoliao_up);

		baoliao_content = (EditText) findViewById(R.id.baoliao_content);

		ImageView take_people = (ImageView) findViewById(R.id.take_people);
		ImageView take_photos = (ImageView) findViewById(R.id.take_photos);
		ImageView take_videos = (ImageView) findViewById(R.id.take_videos);

		take_people.setOnClickListener(this);
		take_photos.setOnClickListener(this);
		take_videos.setOnClickListener(this);

		//进度条布局
		upvideo_layout_show = (RelativeLayout)findViewById(R.id.upvideo_layout_show);

		Progress = (ProgressBar)findViewById(R.id.progress);
		textShowProgress = (TextView)findViewById(R.id.textShowProgress);

		//视频显示
		baoliao_show_vedio = (ImageView)findViewById(R.id.baoliao_show_vedio);
		baoliao_show_vedio.setOnClickListener(this);

		baoliao_pics_gridview = (GridView) findViewById(R.id.baoliao_pics_gridview);
		gridAdapter = new GridAdapter(this);
		baoliao_pics_gridview.setAdapter(gridAdapter);

		baoliao_people_info_layout = (LinearLayout) findViewById(R.id.baoliao_people_info_layout);

		// Starts on the contact panel. The photo, video and contact buttons in onClick switch
		// which of the three panels is visible.
		baoliao_show_vedio.setVisibility(View.GONE);
		baoliao_show_vedio.setOnClickListener(this);
		baoliao_pics_gridview.setVisibility(View.GONE);
		baoliao_people_info_layout.setVisibility(View.VISIBLE);

		baoliao_email_et = (EditText) findViewById(R.id.baoliao_email_et);
		baoliao_name_et = (EditText) findViewById(R.id.baoliao_name_et);
		baoliao_phone_et = (EditText) findViewById(R.id.baoliao_phone_et);

		// Prefills name and email from the stored user. onResume does the same again on each
		// resume.
		User user = Tool.fetchUserInfo(this);
		if (!Tool.isStringDataNull(user.getEmail()))
		{
			baoliao_email_et.setText(user.getEmail());
		}
		if (!Tool.isStringDataNull(user.getUserName()))
		{
			baoliao_name_et.setText(user.getUserName());
		}

		baoliao_pics_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Remembers the tapped cell so the picker result or "clear" action applies to it.
				// A cell with a picture gets the menu with an extra "clear" entry (index 2 in
				// Image.onClick). The placeholder cell gets only camera and gallery.
				baseImageView = (ImageView) view
						.findViewById(R.id.baoliao_gridview_item_image);

				basePosition = position;

				ImageInfo baoLiaoPicItem = imageInfoList.get(position);

				if(!Tool.isStringDataNull(baoLiaoPicItem.getLocalPath()))
				{
					new AlertDialog.Builder(DrabeTroBaoLiao.this)
					.setTitle(getString(R.string.chooseFrom))
					.setItems(R.array.camera_clear, image).show();
				}
				else
				{
					new AlertDialog.Builder(DrabeTroBaoLiao.this)
					.setTitle(getString(R.string.chooseFrom))
					.setItems(R.array.camera, image).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		switch (v.getId()) {

		case R.id.take_photos:

			imm.hideSoftInputFromWindow(baoliao_title.getWindowToken(),0);
			baoliao_show_vedio.setVisibility(View.GONE);
			baoliao_pics_gridview.setVisibility(View.VISIBLE);
			baoliao_people_info_layout.setVisibility(View.GONE);

			// Builds a fresh item view for basePosition (0 until a cell is tapped, which is the
			// placeholder on a new form) and takes its ImageView as the target for the result.
			baseImageView = (ImageView) gridAdapter.getView(basePosition, null,  null).findViewById(R.id.baoliao_gridview_item_image);

			ImageInfo baoLiaoPicItem = imageInfoList.get(basePosition);

			if (!Tool.isStringDataNull(baoLiaoPicItem.getLocalPath()))
			{
				new AlertDialog.Builder(DrabeTroBaoLiao.this)
				.setTitle(getString(R.string.chooseFrom))
				.setItems(R.array.camera_clear, image).show();
			}
			else
			{
				new AlertDialog.Builder(DrabeTroBaoLiao.this)
				.setTitle(getString(R.string.chooseFrom))
				.setItems(R.array.camera, image).show();
			}
			break;
		case R.id.take_videos:

			imm.hideSoftInputFromWindow(baoliao_title.getWindowToken(),0);

			baoliao_show_vedio.setVisibility(View.VISIBLE);
			baoliao_pics_gridview.setVisibility(View.GONE);
			baoliao_people_info_layout.setVisibility(View.GONE);

			// The video menu gains a "clear" entry only when a video is already chosen.
			if (!Tool.isStringDataNull(videoPath)) 
			{
				new AlertDialog.Builder(DrabeTroBaoLiao.this)
				.setTitle(getString(R.string.chooseFrom))
				.setItems(R.array.camera_video_clear, videoListener).show();
			}
			else
			{
				new AlertDialog.Builder(DrabeTroBaoLiao.this)
				.setTitle(getString(R.string.chooseFrom))
				.setItems(R.array.camera_video, videoListener).show();
			}
			break;
		case R.id.take_people:

			imm.hideSoftInputFromWindow(baoliao_title.getWindowToken(),0);

			baoliao_show_vedio.setVisibility(View.GONE);
			baoliao_pics_gridview.setVisibility(View.GONE);
			baoliao_people_info_layout.setVisibility(View.VISIBLE);
			break;
		case R.id.baoliao_show_vedio:

			if (!Tool.isStringDataNull(videoPath)) 
			{
				new AlertDialog.Builder(DrabeTroBaoLiao.this)
				.setTitle(getString(R.string.chooseFrom))
				.setItems(R.array.camera_video_clear, videoListener).show();
			}
			else
			{

				new AlertDialog.Builder(DrabeTroBaoLiao.this)
				.setTitle(getString(R.string.chooseFrom))
				.setItems(R.array.camera_video, videoListener).show();
			}
			break;
		case R.id.cancel_btn:

			imm.hideSoftInputFromWindow(baoliao_title.getWindowToken(),0);
			finish();
			break;

		case R.id.send_btn:


			// Switches back to the contact panel so validation messages can focus its fields.
			baoliao_show_vedio.setVisibility(View.GONE);
			baoliao_pics_gridview.setVisibility(View.GONE);
			baoliao_people_info_layout.setVisibility(View.VISIBLE);

			// Checks run in this order, and the first failure focuses its field, shows a toast and
			// stops the send. Title and content are required. When islogin is 1, a stored login
			// plus name, a valid email and a valid phone are also required. Otherwise, email and
			// phone are checked only if filled in, and a name is required once both are filled in.
			String title = baoliao_title.getText().toString();
			String contents = baoliao_content.getText().toString();
			String email = baoliao_email_et.getText().toString();
			String name = baoliao_name_et.getText().toString();
			String phone = baoliao_phone_et.getText().toString();

			//标题，内容
			if (Tool.isStringDataNull(title))
			{
				baoliao_title.requestFocus();
				Tool.ShowToast(DrabeTroBaoLiao.this, getString(R.string.BaolliaoAppTitleNotNull));
				break;
			}
			if (Tool.isStringDataNull(contents))
			{
				baoliao_content.requestFocus();
				Tool.ShowToast(DrabeTroBaoLiao.this, getString(R.string.BaolliaoAppContentNotNull));
				break;
			}
			
			//判断是否必须登录
			if (islogin == 1)
			{
				// The stored user must have both a name and an email. If not, the login screen
				// opens, and onResume refills the fields when this screen returns.
				User user = Tool.fetchUserInfo(DrabeTroBaoLiao.this);
				if (Tool.isStringDataNull(user.getUserName())||Tool.isStringDataNull(user.getEmail()))
				{
					baoliao_name_et.requestFocus();
					Tool.ShowToast(DrabeTroBaoLiao.this, getString(R.string.BaolliaoAppNameNotNull));
					Intent intent = new Intent();
					intent.setClass(DrabeTroBaoLiao.this, DrabeTroLoginActivity.class);
					intent.putExtra("isRegistActivity", 0);
					startActivity(intent);
					break;
				}
				
				//姓名和邮箱不能为空，
				if (Tool.isStringDataNull(name))
				{
					baoliao_name_et.requestFocus();
					Tool.ShowToast(DrabeTroBaoLiao.this, getString(R.string.BaolliaoAppNameNotNull));
					break;
				}
				// In login mode the email must be present and pass Tool.checkEmail, and the phone
				// must be present and pass Tool.checkPhoneNum.
				if (Tool.isStringDataNull(email) || !Tool.checkEmail(email))
				{
					baoliao_email_et.requestFocus();
					Tool.ShowToast(DrabeTroBaoLiao.this, getString(R.string.userEmailNotNull));
					break;
				}
				if (Tool.isStringDataNull(phone) || !Tool.checkPhoneNum(phone))
				{
					baoliao_phone_et.requestFocus();
					Tool.ShowToast(DrabeTroBaoLiao.this, getString(R.string.BaolliaoAppPhoneNotillegal));
					break;
				}
			}

			//邮箱不为空验证
			if (!Tool.isStringDataNull(email) && !Tool.checkEmail(email))
			{
				// These optional-field checks also run after the login block, where they can no
				// longer fail because that block already validated email and phone.
				baoliao_email_et.requestFocus();
				Tool.ShowToast(DrabeTroBaoLiao.this, getString(R.string.userEmailNotIllegal));
				break;
			}
			if (!Tool.isStringDataNull(phone) && !Tool.checkPhoneNum(phone))
			{
				baoliao_phone_et.requestFocus();
				Tool.ShowToast(DrabeTroBaoLiao.this, getString(R.string.BaolliaoAppPhoneNotillegal));
				break;
			}
			// Either phone or email alone may be sent without a name; both together need one.
			if(!Tool.isStringDataNull(phone)&&!Tool.isStringDataNull(email)&&Tool.isStringDataNull(name)){
				baoliao_name_et.requestFocus();
				Tool.ShowToast(DrabeTroBaoLiao.this, getString(R.string.BaolliaoAppNameNotNull));
				break;
			}

			//上传视频,如果视频不为空，上传视频，如果视频为空，上传图片
			if (!Tool.isStringDataNull(videoPath))
			{
				// The video size from ImageUtil.floatTwo is compared with max_videosize. A size
				// equal to the limit is rejected too, since the test is >=.
				Float videoSize = ImageUtil.floatTwo(videoPath);
				if (videoSize >= max_videosize)
				{
					baoliao_show_vedio.requestFocus();
					Tool.ShowToast(DrabeTroBaoLiao.this, getString(R.string.VideoCantBigger) + max_videosize+"M");
					break;
				}
				// Disabling the button blocks a second upload until handler message 3 or 4
				// re-enables it.
				send_btn.setClickable(false);
				upvideo_layout_show.setVisibility(View.VISIBLE);
				progressBar_baoliao_up.setVisibility(View.VISIBLE);

				// The upload starts on a worker thread. Its callbacks talk back only through
				// handler messages 2, 1 and 4.
				new Thread(new Runnable() {
					@Override
					public void run() {
						UpVideo(videoPath);
					}
				}).start();
			}
			else
			{
				// With no video, message 1 starts the picture submit directly, and backVideoId
				// keeps whatever value it holds.
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers change nothing. Results of requests started through getParent() in tab
		// mode are handled by handleActivityResult, which mirrors this switch.
		if (resultCode == RESULT_OK) {
			Bitmap btp = null;

			switch (requestCode) {
			case CAMERA:
				try 
				{
					// The capture was written to the path that cameraImage stored in image before
					// launching the camera.
					btp = ImageUtil.getThumb(DrabeTroBaoLiao.this,image.getImagePath());

					ImageInfo newImageInfo = new ImageInfo();
					newImageInfo.setLocalPath(image.getImagePath());

					// Both branches insert before the placeholder. Example with max_picnum 10:
					// sizes 1 through 10 accept an insert, the tenth picture makes size 11, and
					// the next attempt at size 11 only shows the "enough images" toast.
					if(imageInfoList.size()<max_picnum)
					{
						imageInfoList.add(imageInfoList.size()-1, newImageInfo);
					}
					else if (imageInfoList.size()==max_picnum)
					{
						imageInfoList.add(imageInfoList.size()-1, newImageInfo);
					}
					else
					{
						Tool.ShowToast(DrabeTroBaoLiao.this, getString(R.string.HadEnoughImages));
					}

					gridAdapter.notifyDataSetChanged();

					// Falls back to decoding and compressing the file itself when
					// ImageUtil.getThumb gives nothing.
					if (Tool.isObjectDataNull(btp)) {
						btp = ImageUtil.compressPicToBitmap(new File(image.getImagePath()));
					}

				} catch (Exception e) {

				}
				// Any exception above is swallowed, so the cell is updated only if some bitmap was
				// produced. The 80x60 size matches the thumbnails GridAdapter draws.
				if (btp != null) {
					btp = Bitmap.createScaledBitmap(btp, 80, 60, true);
					baseImageView.setImageBitmap(btp);
				}
				break;
			case LOCATION:

				// checkImage records the picked picture in the list and returns its thumbnail, or
				// null.
				btp = checkImage(data);
				if (btp != null) {
					btp = Bitmap.createScaledBitmap(btp, 80, 60, true);
					baseImageView.setImageBitmap(btp);
				}
				break;

			case CAMERA_VIDEO:

				if (resultCode == RESULT_OK)
				{  
					Uri videoUri = data.getData();

					// Video.getFilePath turns the returned content Uri into a file path. An empty
					// result leaves the preview unchanged.
					videoPath = Video.getFilePath(DrabeTroBaoLiao.this, videoUri);

					//判断是否为空，不空显示
					if (!Tool.isStringDataNull(videoPath))
					{
						btp = ThumbnailUtils.createVideoThumbnail(videoPath,MediaStore.Video.Thumbnails.MICRO_KIND);
						if (btp != null) {
							// The thumbnail is stretched to the current size of the video preview
							// view.
							btp = Bitmap.createScaledBitmap(btp, baoliao_show_vedio.getWidth(), baoliao_show_vedio.getHeight(), true);
							baoliao_show_vedio.setImageBitmap(btp);
						}
					}
				}
				break;

			case LOCATION_VIDEO:

				if (resultCode == RESULT_OK)
				{  
					Uri videoUri = data.getData();

					videoPath = Video.getFilePath(DrabeTroBaoLiao.this, videoUri);

					//判断是否为空，不空显示
					if (!Tool.isStringDataNull(videoPath))
					{
						// A gallery pick also needs Tool.isVideo to accept the path before a
						// thumbnail is drawn, but videoPath is stored either way.
						if (Tool.isVideo(videoPath))
						{
							btp = ImageUtil.getVideoThumbnail(DrabeTroBaoLiao.this, videoPath);
							if (btp != null) {
								btp = Bitmap.createScaledBitmap(btp, baoliao_show_vedio.getWidth(), baoliao_show_vedio.getHeight(), true);
								baoliao_show_vedio.setImageBitmap(btp);
							}
						}
					}
				}
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resolves the picked Uri to a file path with Tool.getPath and inserts it before the
	 * placeholder under the same max_picnum rule as a camera shot. It then returns a thumbnail
	 * from getThumb, or from compressPicToBitmap as a fallback. A null Uri leaves the path empty.
	 * image's path is updated only when a bitmap was decoded, and every failure yields null.
	 */
	private Bitmap checkImage(Intent data) {
		Bitmap bitmap = null;
		try {
			String path = "";
			Uri uri = data.getData();
			if (uri != null) {
				path = Tool.getPath(uri, DrabeTroBaoLiao.this);
			}

			ImageInfo newImageInfo = new ImageInfo();
			newImageInfo.setLocalPath(path);

			if(imageInfoList.size()<max_picnum)
			{
				imageInfoList.add(imageInfoList.size()-1, newImageInfo);
			}
			else if (imageInfoList.size()==max_picnum)
			{
				imageInfoList.add(imageInfoList.size()-1, newImageInfo);
			}
			else
			{
				Tool.ShowToast(DrabeTroBaoLiao.this, getString(R.string.HadEnoughImages));
			}
			gridAdapter.notifyDataSetChanged();

			try 
			{
				// Thumbnail failures are swallowed here, so the list entry added above stays even
				// when no preview is produced.
				bitmap = ImageUtil.getThumb(DrabeTroBaoLiao.this,path);
				if (Tool.isObjectDataNull(bitmap))
				{
					bitmap = ImageUtil.compressPicToBitmap(new File(path));
				}
			} catch (Exception e) {

			}
			if (bitmap != null) {
				image.setImagePath(path);
			}
		} catch (Exception e) {
			Log.e("checkImage", e.getMessage());
		}
		return bitmap;
	}

	//上传提交视频

	String backVideoId = "";

	/**
	 * Packs fixed metadata plus the current time into a JSONObject and hands it, with the file
	 * path, to Uploader.uploadVideo. The callbacks post message 4 on failure and message 2 with
	 * the percentage on progress. On success they store the response's videoId in backVideoId and
	 * post message 1. The returned value is whatever backVideoId holds when uploadVideo returns;
	 * the submit in message 1 reads the field itself.
	 */
	public String UpVideo(String videoPath)
	{
		JSONObject videoInfo = new JSONObject() ;
		try 
		{
			videoInfo.put("drabetro", "drabetro");
			videoInfo.put("title", "测试");
			videoInfo.put("desc", "测试SDK");
			String time = System.currentTimeMillis()+"";
			videoInfo.put("time",time);
			String sid  = "qq123456";
			videoInfo.put("sid", sid);

		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		// A JSONException while building videoInfo is only printed, and the upload still starts
		// with whatever keys were set.
		Uploader.uploadVideo(DrabeTroBaoLiao.this, videoPath, videoInfo, new Uploader.UploadCallback() { // 上传接口，第一个为上下文，第二个为视频的路径，第三个为上面封装好的videoInfo信息，可进度条的监听

			@Override
			public void onFail(String info) { // 上传失败的回调，返回错误信息
				System.out.println("error info" + info);
				handler.sendEmptyMessage(4);
			}

			@Override
			public void onProgress(int progress) { // 上传进度的监听
				System.out.println("progress" + progress);
				Message message = new Message();
				message.what = 2;
				message.arg1 = progress;
				handler.sendMessage(message);
			}

			@Override
			public void onSuccess(String info) { // 上传成功的回调接口

				try
				{
					// Message 1 is posted only when the response parses and has a videoId. A parse
					// failure just prints the stack trace and posts nothing.
					JSONObject js = new JSONObject(info);
					backVideoId = js.getString("videoId");
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				System.out.println("successinfo" + info);
			}
		});

		return backVideoId ;
	}

	/**
	 * Adapter over imageInfoList. Each cell shows a scaled thumbnail and a choose overlay when its
	 * entry has a local path; the placeholder shows neither.
	 */
	private class GridAdapter extends BaseAdapter {

		private Activity mContext;

		public GridAdapter(Activity ctx) {
			this.mContext = ctx;
		}

		public int getCount() {
			return imageInfoList.size();
		}

		public ImageInfo getItem(int position) {
			return imageInfoList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new view is inflated on every call and convertView is not reused, so each call decodes
		 * the picture file again.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageInfo imageInfo = imageInfoList.get(position);

			View view = LayoutInflater.from(mContext).inflate(R.layout.activity_app_baoliao_gridview_item,null);
			ImageView item_image = (ImageView) view.findViewById(R.id.baoliao_gridview_item_image);
			//遮罩
			ImageView pic_choose = (ImageView) view.findViewById(R.id.baliao_pic_choose);

			if (!Tool.isStringDataNull(imageInfo.getLocalPath()))
			{
				pic_choose.setVisibility(View.VISIBLE);

				// The file is decoded and scaled to 80x60 on each bind. A null bitmap leaves the
				// layout's default image.
				Bitmap btp = ImageUtil.compressPicToBitmap(new File(imageInfo.getLocalPath()));
				if (btp != null) {
					btp = Bitmap.createScaledBitmap(btp, 80, 60, true);
					item_image.setImageBitmap(btp);
				}
			}
			else
			{
				pic_choose.setVisibility(View.GONE);
			}
			return view;
		}
	}

	/**
	 * Handles the picture menu. Index 0 opens the camera if the device has one, index 1 opens the
	 * gallery, and index 2 (shown only for a filled cell) asks for confirmation and then removes
	 * the entry at basePosition.
	 */
	private class Image implements DialogInterface.OnClickListener {
		private String imagePath = "";

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				if (Tool.checkCameraHardware(DrabeTroBaoLiao.this)) {
					cameraImage();
				} else {
					Tool.ShowToast(DrabeTroBaoLiao.this,getString(R.string.msg_check_camera));
				}
				break;
			case 1:
				locationImage();
				break;
			case 2:

				AlertDialog.Builder builder = new AlertDialog.Builder(
						DrabeTroBaoLiao.this);
				builder.setTitle(getString(R.string.WenXinTip));
				builder.setMessage(getString(R.string.SureToClearPhoto));
				builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						//清空相应的图片
						baseImageView.setBackgroundResource(R.drawable.no_img);
						// Clears the path and then removes the entry, so the next entry, or the
						// placeholder, moves up to that index.
						imageInfoList.get(basePosition).setLocalPath("");
						imageInfoList.remove(basePosition);
						gridAdapter.notifyDataSetChanged();
					}

				});
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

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

		/**
		 * Needs external storage. The output path is saved in image before the camera starts,
		 * because the CAMERA result reads it back from there. If ImageUtil.saveFilePaht throws
		 * FileNotFoundException, the intent is sent without EXTRA_OUTPUT and imagePath keeps its
		 * old value.
		 */
		private void cameraImage() {
			if (!ImageUtil.isHasSdcard()) {
				Tool.ShowToast(DrabeTroBaoLiao.this, getString(R.string.InsertSD));

			} else {
				Intent myIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				String picName = System.currentTimeMillis() + ".jpg";
				try {
					String path = ImageUtil.saveFilePaht(picName);
					File file = new File(path);
					Uri uri = Uri.fromFile(file);
					image.setImagePath(path);
					myIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				} catch (FileNotFoundException e) {
				}
				// In tab mode the request goes through the parent activity, so its result reaches
				// the parent rather than this onActivityResult.
				if (isTab)
				{
					getParent().startActivityForResult(myIntent, CAMERA);	
				}
				else 
				{
					startActivityForResult(myIntent, CAMERA);
				}
			}
		}

		/**
		 * Opens a chooser over openable image content under the LOCATION request code, routed
		 * through the parent in tab mode.
		 */
		private void locationImage() {
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType("image/*");

			if (isTab)
			{
				getParent().startActivityForResult(Intent.createChooser(getImage, getString(R.string.ChoosePhoto)), LOCATION);
			}
			else {
				startActivityForResult(Intent.createChooser(getImage,getString(R.string.ChoosePhoto)), LOCATION);
			}
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

	}

	/**
	 * Handles the video menu the same way as Image: camera, gallery, and "clear". Clearing empties
	 * videoPath, which makes the next send skip the upload, and restores the loading placeholder
	 * in the preview.
	 */
	private class VideoOnClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				if (Tool.checkCameraHardware(DrabeTroBaoLiao.this)) {
					cameraVideo();
				} else {
					Tool.ShowToast(DrabeTroBaoLiao.this,getString(R.string.msg_check_camera));
				}
				break;
			case 1:
				locationVideo();
				break;
			case 2:

				AlertDialog.Builder builder = new AlertDialog.Builder(
						DrabeTroBaoLiao.this);
				builder.setTitle(getString(R.string.WenXinTip));
				builder.setMessage(getString(R.string.SureToClearVideo));
				builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						videoPath = "";
						baoliao_show_vedio.setImageBitmap(null);
						baoliao_show_vedio.setBackgroundResource(R.drawable.vedio_loading);
					}

				});
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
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

		/**
		 * Starts video capture under CAMERA_VIDEO if external storage is present, with
		 * EXTRA_SIZE_LIMIT set, routed through the parent in tab mode.
		 */
		private void cameraVideo() {
			if (!ImageUtil.isHasSdcard()) {
				Tool.ShowToast(DrabeTroBaoLiao.this, getString(R.string.InsertSD));

			} else {
				Intent myIntent = new Intent(
						MediaStore.ACTION_VIDEO_CAPTURE);
				myIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 3);
				if (isTab)
				{
					getParent().startActivityForResult(myIntent, CAMERA_VIDEO);	
				}
				else
				{
					startActivityForResult(myIntent, CAMERA_VIDEO);
				}
			}
		}

		//从本地选择视频
		private void locationVideo() {
			// Opens a chooser over openable video content under LOCATION_VIDEO, through the parent
			// in tab mode.
			Intent getvideo = new Intent(Intent.ACTION_GET_CONTENT);
			getvideo.addCategory(Intent.CATEGORY_OPENABLE);
			getvideo.setType("video/*");

			if (isTab)
			{
				getParent().startActivityForResult(Intent.createChooser(getvideo, getString(R.string.ChooseVideo)), LOCATION_VIDEO);
			}
			else
			{
				startActivityForResult(Intent.createChooser(getvideo,getString(R.string.ChooseVideo)), LOCATION_VIDEO);
			}
		}
	}

	/**
	 * Runs on the main thread and is the only place the upload and submit workers touch the UI.
	 * Message 1 starts the submit, 2 shows upload progress, 3 shows the API result, and 4 reports
	 * a failure of either step.
	 */
	@SuppressLint("HandlerLeak")
	private android.os.Handler handler = new android.os.Handler() {
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 3:

				send_btn.setClickable(true);
				progressBar_baoliao_up.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(baoliao_title.getWindowToken(),0);

				// Success shows the server message, resets backVideoId and either finishes or, in
				// tab mode, empties the form. Failure only shows the message and keeps everything
				// for another try.
				if (backdata.isStatus()) 
				{
					Tool.ShowToast(DrabeTroBaoLiao.this, backdata.getMessage());
					backVideoId = "";
					if (!isTab)
					{
						finish();
					}
					else
					{
						baoliao_title.setText("");
						baoliao_content.setText("");
						//清空图片信息
						imageInfoList.clear();
						// Restores the starting state: a list with only the placeholder at index
						// 0, and no video. Name, email and phone are left filled.
						basePosition = 0;
						imageInfoList.add(new ImageInfo());
						videoPath = "";
						baoliao_show_vedio.setImageBitmap(null);
						baoliao_show_vedio.setBackgroundResource(R.drawable.vedio_loading);

						gridAdapter.notifyDataSetChanged();
					}
				} 
				else 
				{
					Tool.ShowToast(DrabeTroBaoLiao.this, backdata.getMessage());
				}

				break;

			case 1:

				progressBar_baoliao_up.setVisibility(View.VISIBLE);

				// The field texts are read here on the main thread and passed to the worker as
				// final locals, since the worker must not read the EditTexts.
				final String title = baoliao_title.getText().toString();
				final String contents = baoliao_content.getText().toString();
				final String email = baoliao_email_et.getText().toString();
				final String name = baoliao_name_et.getText().toString();
				final String phone = baoliao_phone_et.getText().toString();

				//异步任务处理图片信息和视频信息
				new Thread(new Runnable() {
					@Override
					public void run() {
						try 
						{
							List<File> filelist = new ArrayList<File>();

							// Walks every entry, skipping the placeholder and any empty path.
							// Pictures larger than max_picsize are silently left out. Example with
							// max_picsize 100: a picture measured at 100 is sent and one at 120 is
							// not.
							int pictureNum = imageInfoList.size();

							for (int i=0;i<pictureNum;i++)
							{
								if(!Tool.isStringDataNull(imageInfoList.get(i).getLocalPath()))
								{
									Float picSize = ImageUtil.floatTwo(imageInfoList.get(i).getLocalPath());
									if ((picSize-max_picsize)<=0)
									{
										filelist.add(new File(imageInfoList.get(i).getLocalPath()));
									}
								}
							}

							//获取返回值
							backdata = DrabeTro.getApi().requestToBaoliaoWithImageAndVideo(title, contents, name, phone, email, filelist, backVideoId);

							// Message 3 is sent only after backdata is assigned, so the handler
							// sees the new result.
							Message message = new Message();
							message.what = 3;
							handler.sendMessage(message);

						} catch (VerifyErrorException e) 
						{
							// Each of the three API exception types ends in message 4, which
							// re-enables the send button.
							e.printStackTrace();
							handler.sendEmptyMessage(4);
						}
						catch (ApiException e) 
						{
							e.printStackTrace();
							handler.sendEmptyMessage(4);
						} catch (UpdateException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(4);
						}
					}
				}).start();
				break;
			case 2:
				//当前进度
				Progress.setProgress(msg.arg1);
				textShowProgress.setText(getString(R.string.HadDone) + msg.arg1+"%");
				// The progress panel is hidden when the reported value is exactly 99.
				if (msg.arg1==99)
				{
					upvideo_layout_show.setVisibility(View.GONE);
				}
				break;
			case 4:
				//视频上传或提交失败
				send_btn.setClickable(true);
				// Re-enables sending and hides both progress indicators, and leaves the form
				// contents as they were.
				progressBar_baoliao_up.setVisibility(View.GONE);
				upvideo_layout_show.setVisibility(View.GONE);
				Tool.ShowToast(DrabeTroBaoLiao.this, getString(R.string.network_not_connected_right));
				break;
			default:
				break;
			}
		}
	};


	@Override
	protected void onResume() {

		MobclickAgent.onResume(DrabeTroBaoLiao.this);

		// Refills name and email from the stored user on every resume, for example after the login
		// screen opened from the send button, overwriting what was typed in those two fields.
		User user = Tool.fetchUserInfo(DrabeTroBaoLiao.this);

		if (!Tool.isStringDataNull(user.getEmail()))
		{
			baoliao_email_et.setText(user.getEmail());
		}
		if (!Tool.isStringDataNull(user.getUserName()))
		{
			baoliao_name_et.setText(user.getUserName());
		}
		super.onResume();
	}

	@Override
	public void onPause() {

		//关闭软键盘
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		// Hides the keyboard before pausing so it does not stay up over the next screen.
		imm.hideSoftInputFromWindow(baoliao_title.getWindowToken(),0);

		super.onPause();
		MobclickAgent.onPause(DrabeTroBaoLiao.this);
	} 

	@Override
	protected void onDestroy() {
		// Undoes the CloseMe.add call made in onCreate.
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * Back is always consumed. In tab mode it goes through ExitApp's two-press check; otherwise it
	 * finishes at once.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (isTab)
			{
				ExitApp();
			}
			else
			{
				finish(); 
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Time in milliseconds of the last back press that showed the exit toast. The starting value
	 * of 0 makes the first press always show the toast.
	 */
	private long exitTime = 0; 

	/**
	 * Closes only on a second back press within 2000 ms. Example: a press at time t shows the
	 * toast and sets exitTime to t; a press at t+1500 finishes; a press at t+2500 shows the toast
	 * again and restarts the window.
	 */
	public void ExitApp() {
		if ((System.currentTimeMillis() - exitTime) > 2000)
		{
			Tool.ShowToast(DrabeTroBaoLiao.this, getString(R.string.AgainToExit));
			exitTime = System.currentTimeMillis();
		}
		else
		{
			finish();
		}
	}

	/**
	 * Same handling as onActivityResult, without the super call, for use by whichever activity
	 * receives results of requests this screen started through getParent() in tab mode. The same
	 * request codes and placeholder insertion rules apply, and baseImageView must already be set
	 * by a cell tap or the photo button.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Bitmap btp = null;

			switch (requestCode) {
			case CAMERA:
				try 
				{
					btp = ImageUtil.getThumb(DrabeTroBaoLiao.this,image.getImagePath());

					ImageInfo newImageInfo = new ImageInfo();
					newImageInfo.setLocalPath(image.getImagePath());

					if(imageInfoList.size()<max_picnum)
					{
						imageInfoList.add(imageInfoList.size()-1, newImageInfo);
					}
					else if (imageInfoList.size()==max_picnum)
					{
						imageInfoList.add(imageInfoList.size()-1, newImageInfo);
					}
					else
					{
						Tool.ShowToast(DrabeTroBaoLiao.this, getString(R.string.HadEnoughImages));
					}

					gridAdapter.notifyDataSetChanged();

					if (Tool.isObjectDataNull(btp)) {
						btp = ImageUtil.compressPicToBitmap(new File(image.getImagePath()));
					}

				} catch (Exception e) {

				}
				if (btp != null) {
					btp = Bitmap.createScaledBitmap(btp, 80, 60, true);
					// The 80x60 bitmap goes into the remembered cell; the adapter refresh above
					// also redraws the grid from imageInfoList.
					baseImageView.setImageBitmap(btp);
				}

				break;
			case LOCATION:

				btp = checkImage(data);
				if (btp != null) {
					btp = Bitmap.createScaledBitmap(btp, 80, 60, true);
					baseImageView.setImageBitmap(btp);
				}
				break;

			case CAMERA_VIDEO:

				if (resultCode == RESULT_OK)
				{  
					Uri videoUri = data.getData();

					videoPath = Video.getFilePath(DrabeTroBaoLiao.this, videoUri);

					//判断是否为空，不空显示
					if (!Tool.isStringDataNull(videoPath))
					{
						btp = ThumbnailUtils.createVideoThumbnail(videoPath,MediaStore.Video.Thumbnails.MICRO_KIND);
						if (btp != null) {
							btp = Bitmap.createScaledBitmap(btp, baoliao_show_vedio.getWidth(), baoliao_show_vedio.getHeight(), true);
							baoliao_show_vedio.setImageBitmap(btp);
						}
					}
				}
				break;

			case LOCATION_VIDEO:
				if (resultCode == RESULT_OK)
				{  
					Uri videoUri = data.getData();

					videoPath = Video.getFilePath(DrabeTroBaoLiao.this, videoUri);

					//判断是否为空，不空显示
					if (!Tool.isStringDataNull(videoPath))
					{
						// As in onActivityResult, videoPath is stored even when Tool.isVideo
						// rejects the file, and only the preview is skipped.
						if (Tool.isVideo(videoPath))
						{
							btp = ImageUtil.getVideoThumbnail(DrabeTroBaoLiao.this, videoPath);
							if (btp != null) {
								btp = Bitmap.createScaledBitmap(btp, baoliao_show_vedio.getWidth(), baoliao_show_vedio.getHeight(), true);
								baoliao_show_vedio.setImageBitmap(btp);
							}
						}

					}
				}
				break;

			default:
				break;
			}
		}
	}
}
