/*
 * Shows one weibo account's screen: a list header with the account's avatar, name and follower and
 * following counts, above a pull-to-refresh list of its posts. Worker threads do the network work
 * for the first load, header refresh and footer paging, then post numbered messages to one
 * Handler, which updates the views. The shared weiboData field holds the latest fetched page and
 * is handed back to the adapter on each refresh. The send button reloads while it reads "refresh"
 * or no user is known; otherwise it follows the account on the platform named in stored splash
 * data, and a follow that succeeds is saved and locks the button.
 */
package com.drabetro.android;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.adapter.WeiboListAdapter;
import com.drabetro.model.CmsWeibo;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.SplashData;
import com.drabetro.model.WeiboData;
import com.drabetro.model.WeiboUser;
import com.drabetro.share.AccessInfo;
import com.drabetro.share.AppConfig;
import com.drabetro.share.SinaWeiboHelper;
import com.drabetro.share.qq.QqShare;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;
import com.drabetro.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroWeibo extends DrabeTroAbscractActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	DrabeTro app;
	private TextView title_tv;
	private Button send_btn;
	private ListView weibos_listview;
	private ProgressBar progressBar_up;
	PullToRefreshView mPullToRefreshView;

	List<CmsWeibo> weiboList;
	private WeiboListAdapter weiboListAdapter;
	private int weiboType;
	private String lastid = "";
	private String lasttime = "";
	private WeiboData weiboData = null;

	private ImageView weibo_header_image;
	private TextView username_tv;
	private TextView user_audience_tv;
	private TextView user_listen_tv;
	private int Followers = 0;
	private int Following = 0;
	private WeiboUser weiboUser = null;
	private String qqWeiboBack = "";
	boolean isWeiboNull = true;

	/**
	 * Message codes: 1 fills the header and rebuilds the adapter, 2 replaces the list, 3 reports
	 * the QQ follow reply, 4 means no network, 5 shows the list, 6 ends a failed or empty load, 7
	 * marks the account followed, 8 appends a page. A message left at 0 falls to default and is
	 * ignored.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 首次加载成功，显示用户信息和微博列表
				// From RequestVideoListTask obj is null, because that thread has already replaced
				// weiboList. From a header refresh on an empty list, obj carries the new posts.
				if (msg.obj != null) { // 下拉刷新得到的列表，在UI线程替换
					weiboList.clear();
					weiboList.addAll((List<CmsWeibo>) msg.obj);
				}
				progressBar_up.setVisibility(View.GONE);
				// 已收听的保持“已收听”且不可点
				if (!getString(R.string.AlreadyTolisten).equals(send_btn.getText().toString())) {
					send_btn.setClickable(true);
					send_btn.setText(getString(R.string.tolisten));
				}
				mPullToRefreshView.setVisibility(View.VISIBLE);
				// If the cached avatar file is missing, or building the file or bitmap throws, the
				// avatar is loaded through LoadImage instead.
				try {
					File fHeader = new File(weiboData.getUser().getLocalHeaderPath());
					if (fHeader.exists()) {
						Bitmap bt = ImageUtil.compressPicToBitmap(fHeader);
						weibo_header_image.setImageBitmap(bt);
					} else {
						LoadImage(weibo_header_image, weiboData.getUser());
					}
				} catch (Exception e) {
					LoadImage(weibo_header_image, weiboData.getUser());
				}
				username_tv.setText(weiboData.getUser().getName());
				user_audience_tv.setText(weiboData.getUser().getFollowers() + "听众");
				user_listen_tv.setText(weiboData.getUser().getFollowing() + "收听");
				// These counts and weiboUser are read later by the adapter and the follow actions;
				// weiboUser staying null keeps the send button in reload mode.
				Followers = weiboData.getUser().getFollowers();
				Following = weiboData.getUser().getFollowing();
				weiboUser = weiboData.getUser();
				// A new adapter is built each time case 1 runs, so it always gets the current
				// counts.
				weiboListAdapter = new WeiboListAdapter(DrabeTroWeibo.this, weiboList,Followers, Following);
				weibos_listview.setAdapter(weiboListAdapter);
				weiboListAdapter.notifyDataSetChanged();
				break;
			case 2: // 刷新列表
				if (msg.obj != null) { // 下拉刷新得到的列表，在UI线程替换
					weiboList.clear();
					weiboList.addAll((List<CmsWeibo>) msg.obj);
				}
				// Depends on case 1 having already created the adapter; header refresh sends code
				// 2 only when the list already holds posts.
				weiboListAdapter.notifyDataSetChanged();

				break;
			case 3: // 腾讯微博收听结果
				if (Tool.isStringDataNull(qqWeiboBack)) {
					Tool.ShowToast(DrabeTroWeibo.this, getString(R.string.DoneFaliuer));
				} else {
					try {

						JSONObject jsonObject = new JSONObject(qqWeiboBack);
						// Success needs msg equal to "ok" and a true boolean under the user's name
						// in data. A missing key makes getJSONObject or getBoolean throw
						// JSONException, which is reported below as failure.
						if ("ok".equals(jsonObject.get("msg")) && jsonObject.getJSONObject("data").getBoolean(weiboUser.getName())) {
							Tool.ShowToast(DrabeTroWeibo.this, getString(R.string.DoneWell));
							Tool.storeListenerStatus(DrabeTroWeibo.this, "qqWeibo", true);
							send_btn.setText(getString(R.string.AlreadyTolisten));
							send_btn.setClickable(false);
						} else {
							Tool.ShowToast(DrabeTroWeibo.this, getString(R.string.DoneFaliuer));
						}
					} catch (JSONException e) {
						Tool.ShowToast(DrabeTroWeibo.this, getString(R.string.DoneFaliuer));
					}
				}
				break;
			case 4: // 网络连接不好
				progressBar_up.setVisibility(View.GONE);
				Toast.makeText(DrabeTroWeibo.this, getString(R.string.net_isnot_response), Toast.LENGTH_SHORT).show();
				break;
			case 5:
				mPullToRefreshView.setVisibility(View.VISIBLE);

				break;

			case 6:
				progressBar_up.setVisibility(View.GONE);
				send_btn.setClickable(true);
				break;

			case 7:
				send_btn.setText(getString(R.string.AlreadyTolisten));
				send_btn.setClickable(false);
				break;

			case 8: // 上拉加载的下一页，在UI线程加入列表
				weiboList.addAll((List<CmsWeibo>) msg.obj);
				weiboListAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};

	};

	protected void onCreate(Bundle savedInstanceState) {
		// Must come before the content view is set, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreateDefault(savedInstanceState);
		// Matched by CloseMe.remove in onDestroy.
		CloseMe.add(this);
		app = (DrabeTro) getApplicationContext();
		send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setBackgroundResource(R.drawable.btn_blue_status);
		send_btn.setOnClickListener(this);
		send_btn.setText(getString(R.string.refresh));
		
		// Only the tencent and sina platforms have a saved follow status. For any other value the
		// button keeps its "refresh" text.
		SplashData lastSplashData = Tool.fetchSplashData(DrabeTroWeibo.this);
		boolean isListened = false;
		if ("tencent_weibo".equals(lastSplashData.getWeiboPlatform())) {
			isListened = Tool.fetchListenerStatus(DrabeTroWeibo.this, "qqWeibo");
		}else if ("sina_weibo".equals(lastSplashData.getWeiboPlatform())) {
			isListened = Tool.fetchListenerStatus(DrabeTroWeibo.this, "sinaWeibo");
		}
		if (isListened) {
			send_btn.setText(getString(R.string.AlreadyTolisten));
			send_btn.setClickable(false);
		}
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);
		try {
			// As a tab, the cancel button is hidden and the back key goes through ExitApp's
			// double-press check.
			isTab = getIntent().getBooleanExtra("isTab", false);
			if (isTab) {
				cancel_btn.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			cancel_btn.setVisibility(View.VISIBLE);
		}
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.officWeibo));

		weibos_listview = (ListView) findViewById(R.id.weibos_listview);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);

		// The avatar and count views belong to this inflated list header, so they are looked up on
		// headerView, not on the activity.
		View headerView = LayoutInflater.from(DrabeTroWeibo.this).inflate(R.layout.weibo_header_view, null);
		headerView.setClickable(false);
		weibos_listview.addHeaderView(headerView);

		weiboList = new ArrayList<CmsWeibo>();

		progressBar_up = (ProgressBar) findViewById(R.id.progressBar_up);

		weibo_header_image = (ImageView) headerView.findViewById(R.id.weibo_header_image);
		username_tv = (TextView) headerView.findViewById(R.id.username_tv);
		user_audience_tv = (TextView) headerView.findViewById(R.id.user_audience_tv);
		user_listen_tv = (TextView) headerView.findViewById(R.id.user_listen_tv);

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		requestWeiBo();
	}

	private void requestWeiBo() {

		// The button stays unclickable while loading so it cannot start a second request. Cases 1
		// and 6 enable it again, and the offline branch enables it directly because case 4 does
		// not.
		if (Tool.isInternet(DrabeTroWeibo.this)) {
			send_btn.setClickable(false);
			progressBar_up.setVisibility(View.VISIBLE);
			RequestVideoListTask requestTask = new RequestVideoListTask();
			requestTask.start();
		} else {
			send_btn.setClickable(true);
			Message msg = new Message();
			msg.what = 4;
			handler.sendMessage(msg);
		}
	};

	public class RequestVideoListTask extends Thread {
		@Override
		public void run() {

			try {
				// Nothing in the result (null data or an empty post array) goes to code 6. Any
				// exception also goes to code 6, so the progress bar never stays up.
				weiboData = DrabeTro.getApi().requestWeiboData("", "");

				Message msg = new Message();
				if (Tool.isObjectDataNull(weiboData)) {
					msg.what = 6;
				} else {
					// The list reference is swapped on this thread, which is why code 1 is sent
					// with a null obj.
					weiboList = weiboData.getWeiboArray();
					if (weiboList.size() > 0) {

						msg.what = 1;
					} else {
						msg.what = 6;
					}
				}
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(6);
			}

		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_app_weibo;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.send_btn:

			// In the sina branch this same message carries code 7 when authorizing succeeds.
			Message msg = new Message();

			if (!Tool.isInternet(DrabeTroWeibo.this)) {
				msg.what = 4;
				handler.sendMessage(msg);
				
			} else if (getString(R.string.refresh).equals(send_btn.getText().toString()) || weiboUser == null) {
				// 尚未取到微博用户（首次加载失败或为空）时先重新加载
				requestWeiBo();
			} else {
				SplashData lastSplashData = Tool.fetchSplashData(DrabeTroWeibo.this);
				if ("tencent_weibo".equals(lastSplashData.getWeiboPlatform())) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {

								// Index 0 holds the token and index 1 the secret. If either is
								// empty, the QQ login flow starts instead and no result message is
								// sent. When both are present, the reply is passed through the
								// qqWeiboBack field to case 3.
								String[] oauth_token_array = Tool.fetchUserQQToken(DrabeTroWeibo.this);
								String oauth_token = oauth_token_array[0];
								String oauth_token_secret = oauth_token_array[1];

								if (!Tool.isStringDataNull(oauth_token) && !Tool.isStringDataNull(oauth_token_secret)) {
									qqWeiboBack = QqShare.ListenQqWeibo(DrabeTroWeibo.this, weiboUser.getName());
									Message msg = new Message();
									msg.what = 3;
									handler.sendMessage(msg);
								} else {
									QqShare.qqWeibo(DrabeTroWeibo.this);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else if ("sina_weibo".equals(lastSplashData.getWeiboPlatform())) {
					// The sina helper is set up the first time it is needed.
					if (SinaWeiboHelper.isWeiboNull()) {
						SinaWeiboHelper.initWeibo(DrabeTroWeibo.this);
					}

					AppConfig cfgHelper = AppConfig.getAppConfig(DrabeTroWeibo.this);
					final AccessInfo access = cfgHelper.getAccessInfo();
					if (access == null) {// 尚未授权
						// Authorizing with the account id saves the follow status only when it
						// returns true. Otherwise the button is left as it was.
						if (SinaWeiboHelper.authorize(DrabeTroWeibo.this, "", 10,weiboUser.getId())) {
							Tool.storeListenerStatus(DrabeTroWeibo.this, "sinaWeibo", true);
							msg.what = 7;
							handler.sendMessage(msg);
						}
					}else {
						// The dialog is shown on the UI thread before the worker starts and is
						// held in SinaWeiboHelper's static field.
						SinaWeiboHelper.progressDialog = new ProgressDialog(DrabeTroWeibo.this);
						SinaWeiboHelper.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						SinaWeiboHelper.progressDialog.setMessage(getString(R.string.sharing));
						SinaWeiboHelper.progressDialog.setCancelable(true);
						SinaWeiboHelper.progressDialog.show();
						new Thread() {
							@Override
							public void run() {
								// The saved token must be set before checkFriends runs. If
								// checkFriends returns false, no message is sent.
								SinaWeiboHelper.setAccessToken(access.getAccessToken(), access.getAccessSecret(), access.getExpiresIn());
								access.getUserID();
								if(SinaWeiboHelper.checkFriends(DrabeTroWeibo.this, weiboUser.getId())){
									Tool.storeListenerStatus(DrabeTroWeibo.this, "sinaWeibo", true);
									Message msg = new Message();
									msg.what = 7;
									handler.sendMessage(msg);
								}
							}
						}.start();
					}

				} else {
					Toast.makeText(DrabeTroWeibo.this, getString(R.string.wrong_data_null), Toast.LENGTH_SHORT).show();
				}
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits 1000 ms, then fetches only if onFooterRefreshComplete returns true. The adapter
		// gets the current weiboData and returns a list whose first item is the next page.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mPullToRefreshView.onFooterRefreshComplete()) {

					new Thread() {
						@Override
						public void run() {
							try {

								Message msg = new Message();
								if (Tool.isInternet(DrabeTroWeibo.this)) {
									List<DrabetroItem> ListRefreshFoot = weiboListAdapter.refreshFooter(weiboData);
									if (!Tool.isObjectDataNull(ListRefreshFoot) && ListRefreshFoot.size() > 0) {
										// weiboData moves to the returned page even when it holds
										// no posts. Code 8 is set only when there are posts to
										// append.
										weiboData = (WeiboData) ListRefreshFoot.get(0);

										if (weiboData.getWeiboArray().size() > 0) {
											msg.obj = weiboData.getWeiboArray();
											msg.what = 8;
										}
									}
								} else {
									msg.what = 4;
								}
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();

				}
			}
		}, 1000);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Unlike the footer path, weiboData is replaced here only when the new page holds
				// posts.
				if (mPullToRefreshView.onHeaderRefreshComplete()) {
					new Thread() {
						@Override
						public void run() {
							try {
								Message msg = new Message();
								if (Tool.isInternet(DrabeTroWeibo.this)) {
									List<DrabetroItem> ListRefreshHead = weiboListAdapter.refreshHeader(weiboData);
									if (!Tool.isObjectDataNull(ListRefreshHead) && ListRefreshHead.size() > 0) {

										WeiboData weiboDataNew = (WeiboData) ListRefreshHead.get(0);
										if (weiboDataNew.getWeiboArray().size() > 0) {
											// An empty list means the first load never filled the
											// header, so code 1 builds it. Otherwise code 2 just
											// swaps the posts.
											if (weiboList.size() > 0) {
												weiboData = weiboDataNew;
												msg.obj = weiboData.getWeiboArray();
												msg.what = 2;
											} else {
												weiboData = weiboDataNew;
												msg.obj = weiboData.getWeiboArray();
												msg.what = 1;
											}
										}
									}
								} else {
									msg.what = 4;
								}
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();

				}
			}
		}, 1000);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Analytics pause and resume are paired across these two callbacks.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	// 延迟加载头像
	public void LoadImage(ImageView imageView, WeiboUser user) {
		Bitmap bitmap;
		// A photo value with "http" is downloaded only when online. In every other case the
		// bundled default avatar is shown.
		if (user.getPhoto().contains("http") && Tool.isInternet(this)) {
			DownLoadUtil.addDrabeTroItemHeader(this, user, imageView, this);
		} else {
			bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.tx));
			imageView.setImageBitmap(bitmap);
		}
	}
	@Override
	protected void onDestroy() {
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}

	private long exitTime = 0;
	boolean isTab = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here: in tab mode it goes to ExitApp, otherwise the
		// activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isTab) {
				ExitApp();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void ExitApp() {
		// Example: exitTime is 0 and back is pressed at 10000 ms, a gap over 2000, so a toast
		// shows and exitTime becomes 10000. A press at 11500 (gap 1500) finishes the activity,
		// while a press at 12500 shows the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, getString(R.string.AgainToExit), Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			this.finish();
		}
	}
}
