/*
 * Shows a pull-to-refresh list of video news, first filled from a cached first page and then
 * replaced from the network when the fetched page differs. Background threads post Message codes
 * to the handler instead of touching views, and the handler updates the shared list and views on
 * the UI thread. Code 1 appends or replaces page data, 4 shows a no-network toast, 5 binds a fresh
 * adapter, 6 shows the reload image and 7 shows the list. Tapping a row opens the detail screen by
 * content id, and back either finishes or, inside a tab, needs two presses within two seconds.
 */
package com.drabetro.android;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.adapter.VideoNewsListAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.VideoNews;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.drabetro.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DrabeTroVideos extends DrabeTroAbscractActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private ListView vedios_listview;

	PullToRefreshView mPullToRefreshView;
	VideoNewsListAdapter videoNewsListAdapter; // 定义自己的ListView 视频新闻 适配器

	List<DrabetroItem> vediosList; // 定义了一个 新闻资讯数据集的集合List
	private ImageView reload_imageView; // 在网络未连接或数据单加载失败时，显示不一样的页面
	private ProgressBar loading_progressBar;

	/**
	 * Built with the no-argument constructor while the activity is created, so it is bound to the
	 * main thread and every handleMessage call may touch views and vediosList.
	 */
	private Handler handler = new Handler() { // 接收线程数据传入的信息
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Header refreshes set arg1 to 1 so the page replaces the list; footer refreshes
				// leave arg1 at 0, so their items are appended after the current ones.
				if (msg.arg1 == 1) { // 刷新第一页：替换列表
					vediosList.clear();
				}
				vediosList.addAll((List<DrabetroItem>) msg.obj); // 在UI线程改动列表
				videoNewsListAdapter.notifyDataSetChanged();
				break;
			case 4:
				Tool.ShowToast(DrabeTroVideos.this, getString(R.string.net_isnot_response));
				break;
			case 5:
				// onCreate sends code 5 with a null obj because it has already copied the cache
				// into vediosList; the network task sends the new page as obj.
				if (msg.obj != null) { // 网络的第一页在UI线程替换列表
					vediosList.clear();
					vediosList.addAll((List<DrabetroItem>) msg.obj);
				}
				mPullToRefreshView.setVisibility(View.VISIBLE); // 显示 mPullToRefreshView
				loading_progressBar.setVisibility(View.GONE); // 隐藏 进度条
				reload_imageView.setVisibility(View.GONE); // 隐藏 刷新按钮
				// Every code 5 builds a new adapter over the same vediosList, so item positions in
				// the ListView always index into vediosList.
				videoNewsListAdapter = new VideoNewsListAdapter(DrabeTroVideos.this, vediosList);// 初始化NewsListAdapter类的实例
																							  // adapter
				vedios_listview.setAdapter(videoNewsListAdapter);
				videoNewsListAdapter.notifyDataSetChanged();
				break;
			case 6:
				loading_progressBar.setVisibility(View.GONE); // 隐藏 进度条
				mPullToRefreshView.setVisibility(View.GONE); // 隐藏 mPullToRefreshView
				reload_imageView.setVisibility(View.VISIBLE); // 显示 刷新按钮
				break;
			case 7:
				loading_progressBar.setVisibility(View.GONE); // 隐藏 进度条
				mPullToRefreshView.setVisibility(View.VISIBLE); // 显示 mPullToRefreshView
				reload_imageView.setVisibility(View.GONE); // 隐藏 刷新按钮
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starting at 0 makes the first back press always exceed the two-second window and show the
	 * toast.
	 */
	private long exitTime = 0; // 定义双击的时候的 时间判断

	boolean isTab = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreateDefault(savedInstanceState);
		CloseMe.add(this);

		try {
			// The extra defaults to false, so a plain launch shows the title bar and only a tab
			// host that sets isTab hides it.
			isTab = this.getIntent().getBooleanExtra("isTab", false); // 当打开是单个的activity
																	  // 时，
																	  // 显示标题层
			if (isTab) {
				findViewById(R.id.titleBar).setVisibility(View.GONE);
			} else {
				findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
		}

		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		Button send_btn = (Button) findViewById(R.id.send_btn);

		send_btn.setVisibility(View.GONE);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title_tv = (TextView) findViewById(R.id.title_tv); // 定义标题层的文本
		title_tv.setText(getString(R.string.newsVideos));

		vediosList = new ArrayList<DrabetroItem>(); // 初始化
		vedios_listview = (ListView) findViewById(R.id.news_listview); // 获取ListView的id
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setVisibility(View.GONE);

		loading_progressBar = (ProgressBar) findViewById(R.id.loading_progressBar); // 初始化进度条
		loading_progressBar.setVisibility(View.VISIBLE);

		reload_imageView = (ImageView) findViewById(R.id.reload_imageView); // 初始化刷新按钮
		reload_imageView.setVisibility(View.GONE);
		reload_imageView.setOnClickListener(this);

		mPullToRefreshView.setOnHeaderRefreshListener(this); // 控制 刷新的控件事件
		mPullToRefreshView.setOnFooterRefreshListener(this);

		vedios_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// Reuses the intent that launched this screen, so its extras, including isTab,
				// also go to the detail screen.
				intent = getIntent();
				// position indexes vediosList directly because the adapter was built over that
				// same list; items are assumed to be VideoNews.
				intent.putExtra("contentid", ((VideoNews) vediosList.get(position)).getContentid());
				intent.setClass(DrabeTroVideos.this, DrabeTroVideosDetail.class);

				ColorStateList text_secondtext_color = getBaseContext().getResources().getColorStateList(R.color.text_secondtext_color);

				TextView tv = (TextView) view.findViewById(R.id.news_list_item_title);
				tv.setTextColor(text_secondtext_color); // 更换被点击的item的字体颜色

				startActivity(intent);
			}
		});

		// The cache is read on the UI thread before any network work. The message is handled only
		// after onCreate returns, so its view changes land after the progress bar is shown below.
		try {
			List<DrabetroItem> localPageVideos = getFirstPageVideos();
			Message msg = new Message();
			// An empty cache, for example on first install, posts code 6 so the reload image
			// appears unless the network task later posts 5 or 7.
			if (localPageVideos.size() > 0) {
				vediosList.clear();
				vediosList.addAll(localPageVideos);
				msg.what = 5; // 初始化 完毕
			} else {
				msg.what = 6; // 获取失败
			}
			handler.sendMessage(msg);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// When offline only the toast is posted; the views keep whatever state the cache message
		// sets.
		if (Tool.isInternet(this)) {
			loading_progressBar.setVisibility(View.VISIBLE); // 显示 进度条
			RequestVideoListTask requestTask = new RequestVideoListTask(); // 后台线程
			requestTask.start();
		} else {
			Message msg = new Message();
			msg.what = 4;
			handler.sendMessage(msg);
		}

	}

	/**
	 * 获取 activity视图布局
	 */
	protected int getLayoutId() {
		return R.layout.activity_home_videos;
	}

	@Override
	public void onClick(View v) { // 单击事件
		switch (v.getId()) {
		// Resets the views to the loading state and repeats the same first-page request that
		// onCreate starts.
		case R.id.reload_imageView: {
			if (Tool.isInternet(DrabeTroVideos.this)) {
				mPullToRefreshView.setVisibility(View.GONE); // 获取数据之前，隐藏
				loading_progressBar.setVisibility(View.VISIBLE); // 显示 进度条
				reload_imageView.setVisibility(View.GONE); // 隐藏 刷新按钮
				RequestVideoListTask requestTask = new RequestVideoListTask(); // 后台线程
				requestTask.start();
			} else {
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
			}
		}
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) { // 下一页
		// Waits 1000 ms, then starts the load thread only if onFooterRefreshComplete returns true.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mPullToRefreshView.onFooterRefreshComplete()) {
					new Thread() {
						public void run() {  // 加入线程，进行刷新操作
							try {
								List<DrabetroItem> vediosListRefreshFoot = videoNewsListAdapter.refreshFooter(null);
								// Results that Tool.isObjectDataNull flags post nothing, so the
								// list stays unchanged.
								if (!Tool.isObjectDataNull(vediosListRefreshFoot)) {  // 判断不为空
									Message msg = new Message();
									msg.what = 1;
									msg.obj = vediosListRefreshFoot;
									handler.sendMessage(msg);
								}
							} catch (ApiException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {  // 上一页
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mPullToRefreshView.onHeaderRefreshComplete()) {
					new Thread() {
						public void run() {  // 加入线程，进行刷新操作
							try {
								// The fresh first page is compared with the cached first page by
								// content id rather than with what is currently shown.
								List<DrabetroItem> vediosLocalList = getFirstPageVideos();   // 获取本地缓存的第一页的数据
								List<DrabetroItem> vediosListRefreshHead = videoNewsListAdapter.refreshHeader(null);
								int vediosListRefreshHeadSize = vediosListRefreshHead.size();
								int vediosLocalListSize = vediosLocalList.size();
								if (!Tool.isObjectDataNull(vediosListRefreshHead) && vediosListRefreshHeadSize > 0) { // 刷新结果不为空
									List<Integer> alist = new ArrayList<Integer>(); // 定义List
																					// alist
									VideoNews videoNews = new VideoNews();
									int i;
									for (i = 0; i < vediosListRefreshHeadSize; i++) {
										videoNews = (VideoNews) vediosListRefreshHead.get(i);
										alist.add(videoNews.getContentid());
									}

									List<Integer> blist = new ArrayList<Integer>();
									for (i = 0; i < vediosLocalListSize; i++) {
										videoNews = (VideoNews) vediosLocalList.get(i);
										blist.add(videoNews.getContentid());
									}
									// When the id lists match, the thread ends without posting, so
									// the visible list is left as it is.
									if (alist.size() == blist.size() && Tool.isTwoArrayDataSame(alist, blist)) {  // 与本地缓存相同则不更新
										return;
									} else {
										Message msg = new Message();
										msg.what = 1;
										// arg1 set to 1 makes the handler clear the list before
										// adding the new page.
										msg.arg1 = 1;
										msg.obj = vediosListRefreshHead;
										handler.sendMessage(msg);
									}
								}
							} catch (ApiException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		}, 1000);
	}

	/*** 往期视频新闻第一页 ***/
	public List<DrabetroItem> getFirstPageVideos() {
		JSONArray jarray;
		int length;
		// This local list hides the field of the same name, so parsing never changes what is on
		// screen.
		List<DrabetroItem> vediosList = new ArrayList<DrabetroItem>();
		try {
			// The cache holds a JSON array string under the key "first_page_video_info", and each
			// element becomes one VideoNews.
			String localVideoData = Tool.fetchVideoAndGroupInfo(DrabeTroVideos.this, "first_page_video_info");

			if (!Tool.isStringDataNull(localVideoData)) {// 判断是不是为空
				jarray = new JSONArray(localVideoData);
				length = jarray.length();
				for (int i = 0; i < length; i++) {
					vediosList.add(new VideoNews(jarray.getJSONObject(i)));
				}
				return vediosList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vediosList;
	}

	@Override
	public void onPause() { // 友盟 统计
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	protected void onDestroy() {
		// Pairs with CloseMe.add in onCreate so the finished activity is no longer tracked.
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * 拦截事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Back is always consumed here: a tab needs a double press, while a standalone screen
		// finishes at once.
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

	/**
	 * 退出方法
	 */
	public void ExitApp() { // 退出
		// Example: a first press at time t shows the toast; a second at t+1500 ms is within 2000
		// and finishes, but one at t+2500 shows the toast again and restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, getString(R.string.AgainToExit), Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * Fetches page 1 from the network on its own thread and chooses between replacing the list
	 * (5), only revealing it (7) or offering reload (6).
	 */
	public class RequestVideoListTask extends Thread {
		private boolean isDataSame = false;

		@Override
		public void run() {
			try {
				Tool.fetchLastRequestTime(DrabeTroVideos.this, "last_request_video_news_time");
				List<DrabetroItem> netVediosList = DrabeTro.getApi().requestVideoList(DrabeTroVideos.this, 1, "");   // 从网络端获取最新的视频新闻
                                                                          // 第一页
				int netVediosListSize = netVediosList.size();
				int vediosListSize = vediosList.size();
				// The current list is compared by content id only when both the network page and
				// the current list have items; an empty current list always counts as different.
				if (netVediosListSize > 0) {
					if (vediosListSize > 0) { // 本地已有数据
						List<Integer> alist = new ArrayList<Integer>(); // 定义
						VideoNews videoNews = new VideoNews();
						int i;
						for (i = 0; i < netVediosListSize; i++) {
							videoNews = (VideoNews) netVediosList.get(i);
							alist.add(videoNews.getContentid());
						}
						List<Integer> blist = new ArrayList<Integer>();
						for (i = 0; i < vediosListSize; i++) {
							videoNews = (VideoNews) vediosList.get(i);
							blist.add(videoNews.getContentid());
						}

						// Equal sizes are checked first, so lists of different lengths count as
						// different without calling Tool.isTwoArrayDataSame.
						if (alist.size() == blist.size() && Tool.isTwoArrayDataSame(alist, blist)) {
							isDataSame = true;
						} else {
							isDataSame = false;
						}
					} else {// 原来第一页数据为空
						isDataSame = false;
					}
					Message msg = new Message();
					if (!isDataSame) {
						if (netVediosList.size() > 0) {
							msg.what = 5;  // 初始化完毕
							msg.obj = netVediosList;  // 在UI线程替换列表
						} else {
							msg.what = 6;  // 请求不到可以刷新 显示的界面
						}
					} else {
						msg.what = 7;  // 不显示一个刷新数据 提醒layout
					}
					handler.sendMessage(msg);
				} else { // 第一页数据为空
					Message msg = new Message();
					if (vediosList.size() > 0) {
						msg.what = 7;
					} else {
						msg.what = 6;
					}
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				// Any failure, including a network error, follows the same rule as an empty page:
				// keep the cached list if there is one, otherwise offer reload.
				msg.what = vediosList.size() > 0 ? 7 : 6; // 请求失败：隐藏进度条，无数据时显示刷新按钮
				handler.sendMessage(msg);
			}
		}
	}
}
