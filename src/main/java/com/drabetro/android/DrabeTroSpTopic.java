/*
 * Shows special topics as a list headed by a gallery of up to four of them, refreshed by pulling
 * at the top and paged by pulling at the bottom. onCreate first posts the page cached on disk,
 * then a RequestSpTopicListTask fetches page 1 from the Api on a background thread; pull gestures
 * call the list adapter's refreshHeader and refreshFooter on new threads. Every thread posts to
 * the handler, which alone changes spTopicList and the visibility of the list, progress bar and
 * reload image on the main thread. Tapping a slide or a row opens DrabeTroSpTopicDetail with that
 * topic's contentid.
 */
package com.drabetro.android;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.adapter.SpecialNewsListAdapter;
import com.drabetro.adapter.SpecialPage_imagesAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.SpecialNews;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.drabetro.view.GuideGallery;
import com.drabetro.view.PageIndicatorView;
import com.drabetro.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 专题栏目：头部为专题图片轮播，下面为专题列表
 */
public class DrabeTroSpTopic extends DrabeTroAbscractActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * showSlides stops collecting once it has this many topics with thumbnails, so a list of 10
	 * with 6 thumbnails yields 4 slides.
	 */
	private static final int SLIDE_COUNT = 4; // 头部轮播最多显示的专题数

	private ListView sptopic_listview;
	PullToRefreshView mPullToRefreshView;
	SpecialNewsListAdapter specialNewsListAdapter; // 专题列表适配器
	SpecialPage_imagesAdapter imageAdapter; // 头部轮播适配器

	List<DrabetroItem> spTopicList; // 专题列表
	List<DrabetroItem> spTopicSlides; // 头部轮播的专题
	private ImageView reload_imageView; // 在网络未连接或数据单加载失败时，显示不一样的页面
	private ProgressBar loading_progressBar;

	private View viewGallery;
	private GuideGallery guidGallery;
	private PageIndicatorView pageIndicatorView;
	private RelativeLayout need_gone_layout;

	/**
	 * Message codes: 1 appends the next page, 4 warns there is no network, 5 replaces the list
	 * with a fresh first page and rebuilds slides and adapter, 6 shows only the reload image, 7
	 * shows the list without touching its data.
	 */
	private Handler handler = new Handler() { // 接收线程数据传入的信息
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 下一页
				// Appends rather than replaces, because refreshFooter returns only the following
				// page.
				spTopicList.addAll((List<DrabetroItem>) msg.obj);
				specialNewsListAdapter.notifyDataSetChanged();
				break;
			case 4:
				Tool.ShowToast(DrabeTroSpTopic.this, getString(R.string.net_isnot_response));
				break;
			case 5: // 用新的第一页重建列表
				// With no obj the current items stay, but the screen still switches from the
				// progress bar to the list.
				if (msg.obj != null) {
					spTopicList.clear();
					spTopicList.addAll((List<DrabetroItem>) msg.obj);
				}
				mPullToRefreshView.setVisibility(View.VISIBLE); // 显示 mPullToRefreshView
				loading_progressBar.setVisibility(View.GONE); // 隐藏 进度条
				reload_imageView.setVisibility(View.GONE); // 隐藏 刷新按钮
				// Slides are rebuilt from the new list before the list adapter is replaced.
				showSlides();
				// 新的第一页：重建适配器，上拉加载从第2页开始
				specialNewsListAdapter = new SpecialNewsListAdapter(DrabeTroSpTopic.this, DrabeTroSpTopic.this, spTopicList, "");
				sptopic_listview.setAdapter(specialNewsListAdapter);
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
	 * Time of the last back press in tab mode; ExitApp compares the next press against it.
	 */
	private long exitTime = 0; // 定义双击的时候的 时间判断

	boolean isTab = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android needs this before setContentView, which onCreateDefault calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreateDefault(savedInstanceState);
		// Registers with CloseMe; onDestroy removes the entry again.
		CloseMe.add(this);

		isTab = getIntent().getBooleanExtra("isTab", false); // 当打开是单个的activity 时，显示标题层
		if (isTab) {
			findViewById(R.id.titleBar).setVisibility(View.GONE);
		} else {
			findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
		}

		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		Button send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setVisibility(View.GONE);
		cancel_btn.setOnClickListener(this);

		TextView title_tv = (TextView) findViewById(R.id.title_tv); // 定义标题层的文本
		title_tv.setText(getString(R.string.newsSpTopic));

		spTopicList = new ArrayList<DrabetroItem>();
		spTopicSlides = new ArrayList<DrabetroItem>();
		sptopic_listview = (ListView) findViewById(R.id.news_listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setVisibility(View.GONE);

		loading_progressBar = (ProgressBar) findViewById(R.id.loading_progressBar); // 初始化进度条
		loading_progressBar.setVisibility(View.VISIBLE);

		reload_imageView = (ImageView) findViewById(R.id.reload_imageView); // 初始化刷新按钮
		reload_imageView.setVisibility(View.GONE);
		reload_imageView.setOnClickListener(this);

		mPullToRefreshView.setOnHeaderRefreshListener(this); // 控制 刷新的控件事件
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// 头部轮播图
		viewGallery = LayoutInflater.from(this).inflate(R.layout.gallery_content_image, null);
		guidGallery = (GuideGallery) viewGallery.findViewById(R.id.image_wall_gallery);
		pageIndicatorView = (PageIndicatorView) viewGallery.findViewById(R.id.pageIndicatorView);
		need_gone_layout = (RelativeLayout) viewGallery.findViewById(R.id.need_gone_layout);
		need_gone_layout.setVisibility(View.GONE);
		// In tab mode the sliding menu ignores touches on the gallery, so swiping the slides does
		// not open the menu.
		if (isTab && DrabeTro.getMySlidingMenu() != null) {
			DrabeTro.getMySlidingMenu().addIgnoredView(viewGallery);
		}
		sptopic_listview.addHeaderView(viewGallery);
		imageAdapter = new SpecialPage_imagesAdapter(this, this, spTopicSlides);
		guidGallery.setAdapter(imageAdapter);
		guidGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				pageIndicatorView.setCurrentPage(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		guidGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Gallery positions index spTopicSlides, not spTopicList.
				openSpTopic((SpecialNews) spTopicSlides.get(position));
			}
		});

		specialNewsListAdapter = new SpecialNewsListAdapter(this, this, spTopicList, "");
		sptopic_listview.setAdapter(specialNewsListAdapter);
		sptopic_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With one header, position 1 maps to spTopicList index 0, and position 0, the
				// gallery itself, fails the range check and is ignored.
				int index = position - sptopic_listview.getHeaderViewsCount();
				if (index < 0 || index >= spTopicList.size()) {
					return;
				}
				ColorStateList text_secondtext_color = getBaseContext().getResources().getColorStateList(R.color.text_secondtext_color);
				TextView tv = (TextView) view.findViewById(R.id.news_list_item_title);
				tv.setTextColor(text_secondtext_color); // 更换被点击的item的字体颜色
				openSpTopic((SpecialNews) spTopicList.get(index));
			}
		});

		// The cached page is posted as message 5, or as 6 when empty, before any network request,
		// so the list shows at once and the fetch can compare against it.
		List<DrabetroItem> localPageSpTopics = getFirstPageSpTopics();
		Message msg = new Message();
		if (localPageSpTopics.size() > 0) {
			msg.what = 5; // 初始化 完毕
			msg.obj = localPageSpTopics;
		} else {
			msg.what = 6; // 获取失败
		}
		handler.sendMessage(msg);

		// Without network only a toast is posted; the cached list or the reload image from message
		// 6 stays on screen.
		if (Tool.isInternet(this)) {
			loading_progressBar.setVisibility(View.VISIBLE); // 显示 进度条
			RequestSpTopicListTask requestTask = new RequestSpTopicListTask(); // 后台线程
			requestTask.start();
		} else {
			Message msg1 = new Message();
			msg1.what = 4;
			handler.sendMessage(msg1);
		}
	}

	/**
	 * 获取 activity视图布局
	 */
	protected int getLayoutId() {
		return R.layout.activity_home_videos;
	}

	/**
	 * 打开专题详情
	 */
	private void openSpTopic(SpecialNews specialNews) {
		Intent intent = new Intent();
		intent.putExtra("contentid", specialNews.getContentid());
		intent.setClass(DrabeTroSpTopic.this, DrabeTroSpTopicDetail.class);
		startActivity(intent);
	}

	/**
	 * 用列表前几个有图片的专题做头部轮播
	 */
	private void showSlides() {
		// Scans the list in order and keeps topics whose thumb is non-empty; with none, the
		// gallery area is hidden.
		spTopicSlides.clear();
		int length = spTopicList.size();
		for (int i = 0; i < length && spTopicSlides.size() < SLIDE_COUNT; i++) {
			SpecialNews specialNews = (SpecialNews) spTopicList.get(i);
			if (!Tool.isStringDataNull(specialNews.getThumb())) {
				spTopicSlides.add(specialNews);
			}
		}
		if (spTopicSlides.size() > 0) {
			need_gone_layout.setVisibility(View.VISIBLE);
			// A new adapter is set each time so the gallery shows the rebuilt slide list, and the
			// indicator total is set to its size.
			imageAdapter = new SpecialPage_imagesAdapter(this, this, spTopicSlides);
			guidGallery.setAdapter(imageAdapter);
			imageAdapter.notifyDataSetChanged();
			pageIndicatorView.setTotalPage(spTopicSlides.size());
		} else {
			need_gone_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) { // 单击事件
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.reload_imageView:
			// Reload hides the reload image and shows the progress bar, then starts the same
			// first-page task as onCreate.
			if (Tool.isInternet(DrabeTroSpTopic.this)) {
				mPullToRefreshView.setVisibility(View.GONE); // 获取数据之前，隐藏
				loading_progressBar.setVisibility(View.VISIBLE); // 显示 进度条
				reload_imageView.setVisibility(View.GONE); // 隐藏 刷新按钮
				RequestSpTopicListTask requestTask = new RequestSpTopicListTask(); // 后台线程
				requestTask.start();
			} else {
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
			}
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) { // 下一页
		// Waits one second and fetches only if onFooterRefreshComplete returns true; the request
		// runs on its own thread and posts message 1 only for a non-empty page, so an empty page
		// or an ApiException leaves the list unchanged.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mPullToRefreshView.onFooterRefreshComplete()) {
					new Thread() {
						public void run() { // 加入线程，进行刷新操作
							try {
								List<DrabetroItem> spTopicListRefreshFoot = specialNewsListAdapter.refreshFooter(null);
								if (!Tool.isObjectDataNull(spTopicListRefreshFoot) && spTopicListRefreshFoot.size() > 0) {
									Message msg = new Message();
									msg.what = 1;
									msg.obj = spTopicListRefreshFoot;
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
	public void onHeaderRefresh(PullToRefreshView view) { // 刷新第一页
		// Same delayed pattern at the top: a non-empty first page whose contentids differ from the
		// shown list is posted as message 5, which rebuilds the adapter so paging starts over.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mPullToRefreshView.onHeaderRefreshComplete()) {
					new Thread() {
						public void run() { // 加入线程，进行刷新操作
							try {
								List<DrabetroItem> spTopicListRefreshHead = specialNewsListAdapter.refreshHeader(null);
								if (!Tool.isObjectDataNull(spTopicListRefreshHead) && spTopicListRefreshHead.size() > 0) {
									if (!isSameContentids(spTopicListRefreshHead, spTopicList)) { // 与当前列表相同则不更新
										Message msg = new Message();
										msg.what = 5;
										msg.obj = spTopicListRefreshHead;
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

	/**
	 * 两个专题列表的 contentid 是否完全相同
	 */
	private boolean isSameContentids(List<DrabetroItem> aItems, List<DrabetroItem> bItems) {
		// Copies both lists' contentids into Integer lists; a size mismatch returns false before
		// Tool.isTwoArrayDataSame runs, e.g. [3,5] against [3,5,7].
		List<Integer> alist = new ArrayList<Integer>();
		int i;
		int length = aItems.size();
		for (i = 0; i < length; i++) {
			alist.add(((SpecialNews) aItems.get(i)).getContentid());
		}
		List<Integer> blist = new ArrayList<Integer>();
		length = bItems.size();
		for (i = 0; i < length; i++) {
			blist.add(((SpecialNews) bItems.get(i)).getContentid());
		}
		return alist.size() == blist.size() && Tool.isTwoArrayDataSame(alist, blist);
	}

	/*** 缓存的专题第一页 ***/
	public List<DrabetroItem> getFirstPageSpTopics() {
		// Parses the cached first page, a JSON array string stored under
		// Tool.FIRST_PAGE_SPECIAL_INFO, into SpecialNews; missing data yields an empty list, and a
		// parse error keeps the items read before it.
		List<DrabetroItem> spTopics = new ArrayList<DrabetroItem>();
		try {
			String localData = Tool.fetchVideoAndGroupInfo(DrabeTroSpTopic.this, Tool.FIRST_PAGE_SPECIAL_INFO);
			if (!Tool.isStringDataNull(localData)) {// 判断是不是为空
				JSONArray jarray = new JSONArray(localData);
				int length = jarray.length();
				for (int i = 0; i < length; i++) {
					spTopics.add(new SpecialNews(jarray.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spTopics;
	}

	@Override
	public void onPause() { // 友盟 统计
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// The analytics resume call pairs with the pause call in onPause.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	protected void onDestroy() {
		// Unregisters from CloseMe, matching the add in onCreate.
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * 拦截事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: in tab mode a second press within two seconds is needed,
		// otherwise the screen simply finishes.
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
		// A first press, or one more than 2000 ms after the last, only shows the hint and records
		// the time; presses at 0 and 1500 ms finish, presses at 0 and 2500 ms show the hint twice.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, getString(R.string.AgainToExit), Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	public class RequestSpTopicListTask extends Thread {

		@Override
		public void run() {
			try {
				// Fetches page 1 with an empty string argument, the same page the cache holds.
				List<DrabetroItem> netSpTopicList = DrabeTro.getApi().requestSpecialList(DrabeTroSpTopic.this, 1, ""); // 从网络端获取专题第一页
				Message msg = new Message();
				// Outcomes: a non-empty page identical to the shown list gives 7 with no data
				// change, a different one gives 5, and an empty page gives 7 if items are shown or
				// 6 otherwise.
				if (netSpTopicList.size() > 0) {
					if (spTopicList.size() > 0 && isSameContentids(netSpTopicList, spTopicList)) {
						msg.what = 7; // 与本地相同，不更新
					} else {
						msg.what = 5; // 初始化完毕
						msg.obj = netSpTopicList;
					}
				} else { // 第一页数据为空
					if (spTopicList.size() > 0) {
						msg.what = 7;
					} else {
						msg.what = 6;
					}
				}
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				// On any failure the list stays visible if it has items; otherwise the reload
				// image is shown.
				msg.what = spTopicList.size() > 0 ? 7 : 6;
				handler.sendMessage(msg);
			}
		}
	}
}
