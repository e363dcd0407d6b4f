/*
 * Shows one article in a WebView. onCreate reads contentid and the offline flag from the launching
 * intent, sets up the WebView, toolbar and share popup, records read state, then calls runQuest.
 * The background fetch reports back through Message codes to handler: 1 renders articale, 2 means
 * no id was supplied, and 4 means no network or a failed fetch. Code 4 falls back to the offline
 * JSON file or the local article table, then posts 1 again. MyWebViewClient sends every link click
 * to another screen and applies the saved font size once the page finishes.
 */
package com.drabetro.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.drabetro.db.ArticleDBHelper;
import com.drabetro.db.FavDBHelper;
import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.db.OfflineDBHelper;
import com.drabetro.exception.DataInvalidException;
import com.drabetro.model.AppSettingConfig;
import com.drabetro.model.Article;
import com.drabetro.model.Favdata;
import com.drabetro.model.NewsDealInfo;
import com.drabetro.model.OfflineDataInfo;
import com.drabetro.tool.ActivityTool;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.TimeUtil;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the toolbar buttons, the WebView and the four popup buttons, switching on the
 * view id.
 */
public class DrabeTroArticaleDetail extends DrabeTroAbscractActivity implements View.OnClickListener {
	private WebView webView;
	private WebSettings ws;
	private ImageView tool_free_imgBtn;
	private PopupWindow pop;
	Toast toast;
	private LayoutInflater inflater;
	private View layout;
	/**
	 * Milliseconds after a page starts before the timer task posts what=1 to mHandler.
	 */
	private long timeout = 15000;
	/**
	 * 0 means no id arrived in the intent; favorites, comments and fetching are all gated on a
	 * non-zero value.
	 */
	private int contentid = 0;
	private ProgressBar loading_progressBar;
	/**
	 * Written by the fetch thread and by handler case 4, and read by handler case 1, onClick and
	 * sharing; stays null until one of those loads succeeds.
	 */
	Article articale = null;
	ImageView tool_favorite_imgBtn;// 收藏
	private ArticleDBHelper articleDBHelper;
	/**
	 * Set only in handler case 4 when offline is true; case 1 rewrites image paths only when this
	 * is non-null.
	 */
	private OfflineDataInfo offlineData;// 离线内容
	private ImageView news_content_BigImageView;
	boolean offline = false;// 是否是离线打开 true：是 false：不是

	@Override
	protected int getLayoutId() {
		return R.layout.activity_article_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(this);
		// A single Toast is reused, so setText replaces the message instead of queueing new
		// toasts.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		if (getIntent().getIntExtra("contentid", 0) != 0) {
			contentid = (getIntent().getIntExtra("contentid", 0));
		}
		// The extra is read under exactly this key, so the sender must use the same spelling.
		if (getIntent().getBooleanExtra("offlilne", false)) {
			offline = (getIntent().getBooleanExtra("offlilne", false));
		}
		webView = (WebView) findViewById(R.id.news_content_webview);
		// Tapping the page reaches onClick, where it only dismisses the share popup.
		webView.setOnClickListener(this);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebViewClient1());
		news_content_BigImageView = (ImageView) findViewById(R.id.news_content_BigImageView);
		loading_progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		this.loading_progressBar.setVisibility(View.GONE);
		// Tapping the large image hides it and brings the WebView back.
		news_content_BigImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				news_content_BigImageView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
		});
		ws = webView.getSettings();
		// On API 16+ setAllowUniversalAccessFromFileURLs(false) is called by reflection; getMethod
		// throws rather than returning null, and every failure is only printed, leaving the
		// WebView default.
		try {
			if (Build.VERSION.SDK_INT >= 16) {
				Class<?> clazz = webView.getSettings().getClass();
				Method method = clazz.getMethod(
						"setAllowUniversalAccessFromFileURLs", boolean.class);
				if (method != null) {
					method.invoke(webView.getSettings(), false);
				}
			}
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		}
		// JavaScript is required for the font-size calls made in onPageFinished.
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(false);// 设置不出现页内放大缩小提示字样
		ws.setTextSize(WebSettings.TextSize.NORMAL);
		// Cached resources are used even when stale, and the network only on a cache miss.
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);/** 缓存 */
		ws.setAllowFileAccess(true);
		ImageView tool_comment_imgBtn = (ImageView) findViewById(R.id.tool_comment_imgBtn);
		tool_comment_imgBtn.setOnClickListener(this);
		ImageView tool_back_imgBtn = (ImageView) findViewById(R.id.tool_back_imgBtn);
		tool_back_imgBtn.setOnClickListener(this);
		tool_favorite_imgBtn = (ImageView) findViewById(R.id.tool_favorite_imgBtn);
		tool_favorite_imgBtn.setOnClickListener(this);
		tool_free_imgBtn = (ImageView) findViewById(R.id.tool_free_imgBtn);
		tool_free_imgBtn.setOnClickListener(this);
		inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.share_pop_layout, null);
		// Popup spans the full screen width from dm and is 350 px tall.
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
		// 判断收藏图标是否应该显示收藏按钮点下表示、，取消收藏
		FavDBHelper favDB = new FavDBHelper(this);
		// Favorite icon reflects the database state at open time, checked even when contentid is
		// 0.
		if (favDB.Exist(contentid)) {
			tool_favorite_imgBtn.setBackgroundResource(R.drawable.tool_favorite_press);
		} else {
			tool_favorite_imgBtn.setBackgroundResource(R.drawable.tool_favorite_normal);
		}
		favDB.Close();
		// The read record is inserted only if none exists, so an existing row for this id is never
		// overwritten.
		if (contentid != 0) {
			// 将阅读状态插入数据库中
			NewsDealInfo newsDealInfo = new NewsDealInfo();
			newsDealInfo.setContentid(contentid);
			newsDealInfo.setDealSuccess(0);
			newsDealInfo.setIsRead(1);
			NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(this);
			if (!newsDealDBHelper.Exist(contentid)) {
				newsDealDBHelper.SynchronyData2DB(newsDealInfo);
			}
			newsDealDBHelper.Close();
			runQuest(contentid);
		} else {
			// what=2 only shows the wrong_data_null toast; nothing is loaded.
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		// The launching intent is reused, so setClass and putExtra change this activity's own
		// intent and the next screen also receives the original extras such as contentid.
		Intent intent = getIntent();
		String defaultContent = "@DrabeTro#";
		// If articale is null the exception is swallowed and the text stays "@DrabeTro#"; with
		// title "A" and shareurl "u" it becomes "@DrabeTro#A#u".
		try {
			defaultContent = "@DrabeTro#" + articale.getTitle() + "#"
					+ articale.getShareurl();
		} catch (Exception e) {
		}

		switch (v.getId()) {
		case R.id.news_content_webview:
			if (pop.isShowing()) {
				pop.dismiss();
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
			// Toggle: an existing favorite is deleted, otherwise a new row is stored; the icon
			// changes only when the database call returns true.
			if (contentid != 0 && !Tool.isObjectDataNull(articale)) {
				Favdata favdata = new Favdata();
				favdata.setContentId(articale.getContentid());
				favdata.setModelid(1);
				favdata.setComments(articale.getComments());
				favdata.setDescription(articale.getDescription());
				favdata.setThumb(articale.getThumb());
				favdata.setLocalImagePath(articale.getLocalImagePath());
				favdata.setTitle(articale.getTitle());
				try {
					// Current epoch seconds are formatted by TimeUtil; if that throws, the time is
					// left unset.
					favdata.setTime(TimeUtil.GetServiceTime(String.valueOf(System.currentTimeMillis()/1000)));
				} catch (Exception e2) {
				}
				FavDBHelper favDB = new FavDBHelper(this);
				if (favDB.Exist(articale.getContentid())) {
					if (favDB.Delete(articale.getContentid())) {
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
				// Popup opens under the share button, shifted 20 px right.
				pop.showAsDropDown(tool_free_imgBtn, 20, 0);
			}
			break;
		case R.id.tool_comment_imgBtn:
			if (pop.isShowing()) {
				pop.dismiss();
			}
			if (contentid != 0 && !Tool.isObjectDataNull(articale)) {
				// allowcomment 0 shows a dialog; any other value opens DrabeTroComment with the
				// article's topicid.
				if (articale.getAllowcomment()==0) {
					Tool.showSureDialog(this, getString(R.string.WenXinTip), getString(R.string.CantComment));
				}else{

					intent.setClass(this, DrabeTroComment.class);
					intent.putExtra("topicid", articale.getTopicid());
					startActivity(intent);
				}
			} else {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
		// Both share buttons open DrabeTroShare and differ only in the shareType extra.
		case R.id.share_sina_btn:
			intent.setClass(this, DrabeTroShare.class);
			intent.putExtra("transmitOrComent", 0);
			intent.putExtra("shareType", "sina");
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
				// "smsto:" with no recipient opens the SMS composer; the catch covers devices with
				// no app for ACTION_SENDTO.
				Uri smsToUri = Uri.parse("smsto:");
				Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", defaultContent);
				startActivity(mIntent);
			} catch (Exception e) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
		case R.id.share_email_btn:
			pop.dismiss();
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			String[] tos = { "user@mail.example" }; // 这里定义的是收件人的地址
			String[] ccs = { "user@mail.example" }; // 这里定义的是抄送人的地址
			emailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
			emailIntent.putExtra(Intent.EXTRA_CC, ccs);
			emailIntent.putExtra(Intent.EXTRA_TEXT, defaultContent);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.ShareArticalLink));// 设置邮件的标题
			// The message/rfc822 type narrows the chooser to mail apps.
			emailIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(emailIntent, getString(R.string.Send)));
			break;
		default:
			break;
		}
	}

	/** 请求新闻内容 */
	public void runQuest(int contentId) {
		// The fetch thread starts only when Tool.isInternet reports a connection; otherwise what=4
		// goes straight to the offline and database fallbacks.
		if (Tool.isInternet(this)) {
			RequestNewsContentTask task = new RequestNewsContentTask(contentId);
			task.start();
		} else {
			Message msg = new Message();
			msg.what = 4;
			handler.sendMessage(msg);
		}
	}

	// 递归删除修改时间早于 numDays 的文件，返回删除的文件数
	private int clearCacheFolder(File dir, long numDays) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				// A null listFiles() result throws inside the try, and the count gathered so far
				// is returned.
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}
					if (child.lastModified() < numDays && child.delete()) {
						deletedFiles++;
					}
				}
				return deletedFiles;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

	/**
	 * Runs the network request off the UI thread and reports back only through handler, since
	 * views may be touched only on the main thread.
	 */
	public class RequestNewsContentTask extends Thread {
		int contentId;

		public RequestNewsContentTask(int contentId) {
			this.contentId = contentId;
		}

		@Override
		public void run() {
			try {
				// The fetched article is cached in the article table once per id, then what=1
				// renders it; any exception posts what=4 instead.
				articale = DrabeTro.getApi().requestArticalContent(contentid);
				articleDBHelper = new ArticleDBHelper(
						DrabeTroArticaleDetail.this);
				if (!articleDBHelper.Exist(contentid)) {
					articleDBHelper.SynchronyData2DB(articale);// 同步文章离线缓存到数据库
				}
				articleDBHelper.Close();
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
			}
		}

	}

	// 页面改变监听
	class MyWebViewClient extends WebViewClient {
		private Timer timer;

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Errors are only logged; the WebView's own error handling still runs through super.
			if (errorCode == 404) {
				System.out.println("error");
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true means the WebView never navigates by itself; every link goes through
			// jumpActivity.
			jumpActivity(url);// 判断url是否连接跳转

			return true;
		}

		private String jumpActivity(String url) {
			Intent intent = getIntent();
			if (url.contains("drabetro://")) {
				url = url.replace("drabetro://", "");
				String[] splitUrl = url.split(",", 2);
				intent.putExtra("contentid", Integer.valueOf(splitUrl[0]));
				ActivityTool
						.JumpActivity(DrabeTroArticaleDetail.this, intent,
								Integer.valueOf(splitUrl[1]));
			} else if (url.contains("pic:")) {
				url = url.replace("pic:", "");
				if (!Tool.isStringDataNull(url)) {

					intent.setClass(DrabeTroArticaleDetail.this,
							DrabeTroSingleImageShow.class);
					url = url.replace("file://", "");
					intent.putExtra("url", url);
					startActivity(intent);
				}
			} else if (url.contains(".mp4")) {
				Uri uri = Uri.parse(url);
				Intent videoIntent = new Intent(Intent.ACTION_VIEW, uri);
				videoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				videoIntent.setType("video/*");
				// setType clears the data URI, so this setDataAndType call sets both the URI and
				// the type.
				videoIntent.setDataAndType(uri, "video/*");
				startActivity(videoIntent);

			} else {
				intent.setClass(DrabeTroArticaleDetail.this,
						DrabeTroWeiboLinkDetail.class);
				intent.putExtra("vedioUrl", url);
				intent.putExtra("title", "内部跳转");
				startActivity(intent);
			}
			// The rewritten url is returned, but shouldOverrideUrlLoading ignores it.
			return url;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// A new Timer each time a page starts; after timeout ms the task checks progress and,
			// below 100, posts what=1 to mHandler and cancels itself. Otherwise it repeats every 1
			// ms until onPageFinished cancels it.
			timer = new Timer();
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					if (webView.getProgress() < 100) {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
						timer.cancel();
						timer.purge();
					}

				}
			};
			timer.schedule(tt, timeout, 1);
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			AppSettingConfig appSettingConfig = Tool.fetchSettingConfig(DrabeTroArticaleDetail.this);
			// Positions 0, 1 and 2 call the page script's small, normal and big font functions;
			// any other value leaves the page as loaded.
			switch (appSettingConfig.getTextSizePositon()) {
			case 0:
				webView.loadUrl("javascript:$.controlFontSize.small()");
				break;
			case 1:
				webView.loadUrl("javascript:$.controlFontSize.normal()");
				break;
			case 2:
				webView.loadUrl("javascript:$.controlFontSize.big()");
				break;
			default:
				break;
			}
			// Showing the WebView here undoes the GONE set by handler case 1 before loading.
			loading_progressBar.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
			// Relies on onPageStarted having created the timer for this page.
			timer.cancel();
			timer.purge();
		}
	}

	// 页面进度条改变
	class MyWebViewClient1 extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Title shows the load percentage and goes back to the app name at 100.
			setTitle("页面加载中，请稍候..." + newProgress + "%");
			System.out.println("进度" + newProgress + "%");
			// The window progress scale runs to 10000, so 45% becomes 4500.
			setProgress(newProgress * 100);
			if (newProgress == 100) {
				setTitle(R.string.app_name);
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			new AlertDialog.Builder(DrabeTroArticaleDetail.this)
					.setTitle("提示")
					.setMessage(message)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									System.out.println("测试");
								}
							}).create().show();
			// confirm() is called right after show(), so the page's script resumes without waiting
			// for the user; returning true suppresses the WebView's own dialog.
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			new AlertDialog.Builder(DrabeTroArticaleDetail.this)
					.setTitle("提示")
					.setMessage(message)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									System.out.println("测试1");
								}
							}).create().show();
			// Always confirming makes the page's confirm() return true whatever the user does.
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			new AlertDialog.Builder(DrabeTroArticaleDetail.this)
					.setTitle("提示" + defaultValue)
					.setMessage(message)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									System.out.println("测试");
								}
							}).create().show();
			// confirm() without a value passes no typed text back to the page; defaultValue only
			// appears in the dialog title.
			result.confirm();
			return true;
		}

		@Override
		public void onRequestFocus(WebView view) {
			super.onRequestFocus(view);
		}

		@Override
		public void onShowCustomView(View view,
				android.webkit.WebChromeClient.CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}
	}

	/**
	 * Receives only what=1 from the page timer, and even then only logs when loading is below 100%
	 * but some content has rendered.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 超时处理
				if (webView != null) {
					if (webView.getProgress() < 100) {
						if (webView.getContentHeight() > 0) {
							System.out.println("超时");
						}
					}
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Created as a field during construction, so it is bound to the main thread's looper and may
	 * update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!Tool.isObjectDataNull(articale)) {
					if (offline && offlineData != null) {
						String tip0s=articale.getContent().replace("url(image/", "url(file://"+offlineData.getImagePath()+"/image/");
						String tips=tip0s.replace("img src=\"image/", "img src=\"file://"+offlineData.getImagePath()+"/image/");
						String tip1s=tips.replace("src=\"image/", "src=\"file://"+offlineData.getImagePath()+"/image/");
						String tip2s=tip1s.replace("offline://image/", "file://"+offlineData.getImagePath()+"/image/");
						webView.setVisibility(View.GONE);
						loading_progressBar.setVisibility(View.VISIBLE);
						// With a null base URL, relative paths cannot resolve, which is why the
						// rewrite above is needed.
						webView.loadDataWithBaseURL(null, tip2s, "text/html", "UTF-8", "about:blank"); // 直接显示文章内容
					} else { // 在线的时候，将部分文章进行离线缓存到应用私有目录中
						try {
							webView.setVisibility(View.GONE);
							loading_progressBar.setVisibility(View.VISIBLE);
							File saveFile = new File(getCacheDir(),
									"tmpAritical.html");

							FileOutputStream outStream = new FileOutputStream(
									saveFile);

							outStream.write(articale.getContent().getBytes());

							outStream.close();
							System.out.println("filename"
									+ saveFile.getAbsolutePath());
							webView.loadUrl("file://"
									+ saveFile.getAbsolutePath());
						} catch (Exception e) {
							webView.setVisibility(View.GONE);
							loading_progressBar.setVisibility(View.VISIBLE);
							webView.loadDataWithBaseURL(
									null,
									articale.getContent(),
									"text/html",
									"UTF-8", "about:blank"); // 直接显示文章内容
						}

					}
				}
				break;
			case 2:
				toast.setText(R.string.wrong_data_null);
				toast.show();
				break;
			// Reached both with no connection and after a failed fetch, so the toast shows in
			// either case.
			case 4:// 网络异常－－无网
				toast.setText(R.string.net_isnot_response);
				toast.show();
				// Offline path: the saved JSON is parsed, and only state true with modelid 1
				// builds an Article, caches it and posts what=1; any other modelid does nothing.
				if (offline) {
					OfflineDBHelper offlineDBHelper = new OfflineDBHelper(
							DrabeTroArticaleDetail.this);
					offlineData = offlineDBHelper.GetFavEntity(contentid);
					offlineDBHelper.Close();
					try {
						if (!Tool.isObjectDataNull(offlineData)) {
							String jsonData = Tool.readText(offlineData
									.getContentFilePath());
							JSONObject jsonObject = new JSONObject(jsonData);
							if (Boolean.valueOf(jsonObject.getBoolean("state"))) {
								switch (jsonObject.getJSONObject("data")
										.getInt("modelid")) {
								case 1:// 图文新闻
									articale = new Article(
											jsonObject.getJSONObject("data"),
											offlineData.getImagePath());
									if (!Tool.isObjectDataNull(articale)) {
										ArticleDBHelper articleDbHelper = new ArticleDBHelper(
												DrabeTroArticaleDetail.this);
										articleDbHelper
												.SynchronyData2DB(articale);// 同步文章离线缓存到数据库
										articleDbHelper.Close();
									}
									Message msg1 = new Message();
									msg1.what = 1;
									handler.sendMessage(msg1);
									break;
								default:
									break;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (DataInvalidException e) {
						e.printStackTrace();
					}
				} else {
					// Online path: renders a previously cached copy if this id is in the article
					// table; otherwise only the toast remains.
					articleDBHelper = new ArticleDBHelper(
							DrabeTroArticaleDetail.this);
					if (articleDBHelper.Exist(contentid)) {
						articale = articleDBHelper
								.GetArticleItemEntity(contentid);
						articleDBHelper.Close();
						Message msg1 = new Message();
						msg1.what = 1;
						handler.sendMessage(msg1);
					} else {
						articleDBHelper.Close();
					}
				}
				break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// MobclickAgent onPause and onResume are paired across the lifecycle for session tracking.
		MobclickAgent.onPause(this);
	}
	

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	// 手机按下键
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean onKeyDown = false;
		// Back first walks WebView history, then closes the screen; other keys return false
		// without calling super.
		if (webView.canGoBack() && (keyCoder == KeyEvent.KEYCODE_BACK)) {
			onKeyDown = true;
			if (pop.isShowing()) {
				pop.dismiss();
			}
			webView.goBack();
		} else if (keyCoder == KeyEvent.KEYCODE_BACK) {
			onKeyDown = true;
			if (pop.isShowing()) {
				pop.dismiss();
			}
			finish();
		}
		return onKeyDown;
	}

	@Override
	protected void onDestroy() {
		// Undoes the CloseMe.add from onCreate.
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}

}
