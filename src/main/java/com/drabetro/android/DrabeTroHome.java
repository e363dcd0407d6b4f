/*
 * Shows the main news screen for one category: a list of news items with a slide gallery added as
 * its header row. Each time a category is shown, a background thread reads the cached slides and
 * news from the local database. A RequestNewsTask then waits for that read to finish, fetches
 * fresh data from the network, rewrites the cache and posts the new results. Every background
 * result reaches the UI through the handler, tagged with its category id in arg1, and the handler
 * drops results whose id no longer matches mCatid. Pulling down the list replaces the news,
 * pulling up appends more, and the buttons and keys open the side menu, open the right-hand screen
 * or exit.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.adapter.NesPage_imagesAdapter;
import com.drabetro.adapter.NewsListAdapter;
import com.drabetro.api.Api;
import com.drabetro.db.NewsDBHelper;
import com.drabetro.db.SlideDbHelper;
import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.News;
import com.drabetro.model.SlidePic;
import com.drabetro.model.SlidePicArray;
import com.drabetro.service.PushService;
import com.drabetro.tool.ActivityTool;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.drabetro.view.GuideGallery;
import com.drabetro.view.PageIndicatorView;
import com.drabetro.view.PullToRefreshView;
import com.drabetro.view.PullToRefreshView.OnFooterRefreshListener;
import com.drabetro.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: DrabeTroHome
 * @Description: 应用程序的主界面，内容分类展示，滚动效果的使用
 */
public class DrabeTroHome extends DrabeTroAbscractActivity implements
		OnClickListener, OnHeaderRefreshListener, OnFooterRefreshListener {

	private ListView news_listview;
	/**
	 * Stays true until runQuest first switches category; case 10 uses it to keep the gallery area
	 * visible on the first screen even when no slides are cached.
	 */
	public boolean isfirstCome = true;
	PullToRefreshView mPullToRefreshView;
	private NewsListAdapter newsAdapter;
	NesPage_imagesAdapter imageAdapter;
	public GuideGallery guidGallery;// 主界面轮播图
	/**
	 * Replaced on the UI thread in cases 2 and 3; the gallery click listener indexes it by
	 * position, so it must hold the same items as the gallery adapter.
	 */
	private List<SlidePic> slidePics = new ArrayList<SlidePic>();// slid对象集合
	/**
	 * Backing list of newsAdapter; it is only changed inside the handler, so all changes happen on
	 * the UI thread.
	 */
	List<DrabetroItem> news = new ArrayList<DrabetroItem>();
	public boolean timeFlag = true;
	int gallerypisition = 0;
	public int position = 0;
	public Thread timeThread = null;
	private TextView title_tv;// 显示栏目名字
	private String mcatName;// 栏目名字
	/**
	 * Starts at 0, so a call to runQuest(0, ...) does nothing; background work copies it into a
	 * local so each posted result carries the category it was made for.
	 */
	private int mCatid = 0;// 栏目ID
	private RelativeLayout need_gone_layout;
	private View viewGallery;
	private PageIndicatorView pageIndicatorView;
	/**
	 * Reassigned on each cache read; RequestNewsTask joins whichever thread is stored here when it
	 * starts running.
	 */
	private Thread cacheThread;// 读取缓存的线程，网络请求等它读完再显示
	// 关于异步线程处理的一系列消息类型标识，分类
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Codes: 0 appends news, 1 replaces news, 2 and 3 show network and cached slides, 4
			// reports no network, 5 starts a network request, 6 rereads the cache, 7 and 10 set
			// the gallery area's visibility.
			switch (msg.what) {
			case 0:
				if (msg.arg1 != mCatid)
					break;// 已切换栏目，旧栏目的结果不显示
				// 更新新闻列表数据
				news.addAll((List<DrabetroItem>) msg.obj);
				newsAdapter.notifyDataSetChanged();
				break;
			case 1:// 用最新数据重建新闻列表
				if (msg.arg1 != mCatid)
					break;
				news.clear();
				news.addAll((List<DrabetroItem>) msg.obj);
				// A new adapter is built instead of only notifying the old one, so the adapter
				// receives the current mCatid.
				newsAdapter = new NewsListAdapter(DrabeTroHome.this,
						DrabeTroHome.this, news, mCatid, "", "");
				news_listview.setAdapter(newsAdapter);
				newsAdapter.notifyDataSetChanged();
				break;
			case 2:
				if (msg.arg1 != mCatid)
					break;
				need_gone_layout.setVisibility(View.VISIBLE);
				guidGallery.setVisibility(View.VISIBLE);
				// Network slides arrive wrapped in a SlidePicArray and also make the gallery
				// visible; cached slides in case 3 arrive as a plain list.
				slidePics = ((SlidePicArray) msg.obj).getSlidePic();
				imageAdapter = new NesPage_imagesAdapter(DrabeTroHome.this,
						DrabeTroHome.this, slidePics);
				guidGallery.setAdapter(imageAdapter);
				imageAdapter.notifyDataSetChanged();
				// The indicator's page count follows the adapter; for example, 4 slides give 4
				// pages, and selecting slide 2 highlights page 2.
				pageIndicatorView.setTotalPage(guidGallery.getAdapter()
						.getCount());
				guidGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						pageIndicatorView.setCurrentPage(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				break;
			case 3:
				if (msg.arg1 != mCatid)
					break;
				need_gone_layout.setVisibility(View.VISIBLE);
				slidePics = (List<SlidePic>) msg.obj;
				imageAdapter = new NesPage_imagesAdapter(DrabeTroHome.this,
						DrabeTroHome.this, slidePics);
				guidGallery.setAdapter(imageAdapter);
				imageAdapter.notifyDataSetChanged();
				pageIndicatorView.setTotalPage(guidGallery.getAdapter()
						.getCount());
				guidGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						pageIndicatorView.setCurrentPage(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				break;
			case 4:
				// 网络状态不通
				Tool.ShowToast(DrabeTroHome.this,
						getString(R.string.net_isnot_response));
				break;
			// Case 5 has no category check because it reads mCatid and mcatName at the time it
			// runs.
			case 5:
				title_tv.setText(mcatName);// 设置显示栏目名字
				// RequestNewsTask blocks on cacheThread.join(), so it runs on its own thread and
				// never on the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						RequestNewsTask requestTask = new RequestNewsTask(
								mCatid, mcatName);
						requestTask.start();
					}
				}).start();
				break;
			case 6:
				getNewsSlideAndDataFromDB();
				break;
			case 7:
				if (msg.arg1 != mCatid)
					break;
				// The network reported zero slides for this category, so the header area is
				// hidden.
				need_gone_layout.setVisibility(View.GONE);
				break;
			case 10:
				if (msg.arg1 != mCatid)
					break;
				// No cached slides: the area stays visible on the first screen but is hidden after
				// a category switch.
				if (isfirstCome) {
					need_gone_layout.setVisibility(View.VISIBLE);
				} else {
					need_gone_layout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateDefault(savedInstanceState);
		CloseMe.add(this);
		DrabeTro.setMyDrabeTroHome(this);
		initView();
		// 完成对于新闻的缓存获取
		new Thread(new Runnable() {
			public void run() {
				getNewsSlideAndDataFromDB();
				// 判断网络是否存在，异步通知消息
				Message msg = new Message();
				if (Tool.isInternet(DrabeTroHome.this)) {
					msg.what = 5;
				} else {
					msg.what = 4;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 初始化
	private void initView() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setBackgroundResource(R.drawable.top_navi_btn);
		Button send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setBackgroundResource(R.drawable.top_app_btn);
		cancel_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		news_listview = (ListView) findViewById(R.id.news_listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		viewGallery = LayoutInflater.from(this).inflate(
				R.layout.gallery_content_image, null);
		// The gallery header is registered as an ignored view with the sliding menu.
		DrabeTro.getMySlidingMenu().addIgnoredView(viewGallery);
		// listview推荐位滑动的效果的绑定
		news_listview.addHeaderView(viewGallery);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// 首页新闻列表的各条新闻的点击监听,跳转不同页面details
		news_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = DrabeTroHome.this.getIntent();
				// The header takes row 0 of the list, so tapping the first news row gives position
				// 1 and reads news.get(0).
				News news1 = (News) news.get(position - 1);
				// An item counts as offline when its thumb has no "http" but contains "local"; the
				// flag goes under the key "offlilne".
				if (!news1.getThumb().contains("http")
						&& news1.getThumb().contains("local")) {
					intent.putExtra("offlilne", true);
				} else {
					intent.putExtra("offlilne", false);
				}
				intent.putExtra("contentid", news1.getContentid());
				// The tapped row's title is recoloured with the secondary text colour.
				final ColorStateList text_secondtext_color = getBaseContext()
						.getResources().getColorStateList(
								R.color.text_secondtext_color);
				TextView tv = (TextView) view
						.findViewById(R.id.news_list_item_title);
				tv.setTextColor(text_secondtext_color);
				ActivityTool.JumpActivity(DrabeTroHome.this, intent,
						news1.getModelid());
			}
		});

		initGallery();// 内容标题
		// Default title until runQuest or setDefaultTitle supplies a category name.
		mcatName = getString(R.string.myFirstPage);// 设置列表名字
		title_tv.setText(getString(R.string.myFirstPage));
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Runs after one second, and only starts a load if onFooterRefreshComplete returns true.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mPullToRefreshView.onFooterRefreshComplete()) {
					// The category is captured now so that a later switch makes the handler
					// discard these rows.
					final int catid = mCatid;
					new Thread() {
						@Override
						public void run() {
							try {
								// refreshFooter runs on a worker thread; the rows are appended
								// only on the UI thread through message 0, and a null or empty
								// result posts nothing.
								List<DrabetroItem> refreshNewData = newsAdapter
										.refreshFooter(null);
								if (!Tool.isObjectDataNull(refreshNewData)
										&& refreshNewData.size() > 0) {
									Message msg = new Message();
									msg.what = 0;
									msg.obj = refreshNewData;// 在UI线程加入列表
									msg.arg1 = catid;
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
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mPullToRefreshView.onHeaderRefreshComplete()) {
					final int catid = mCatid;
					final String catName = mcatName;
					new Thread() {
						@Override
						public void run() {
							try {
								List<DrabetroItem> refreshNewData = newsAdapter
										.refreshHeader(null);
								if (!Tool.isObjectDataNull(refreshNewData)
										&& refreshNewData.size() > 0) {
									// The fresh first page replaces this category's cached news
									// before it replaces the shown list; an error from the delete
									// is ignored and the sync still runs.
									List<DrabetroItem> tempNews = new ArrayList<DrabetroItem>(refreshNewData);// 局部列表，在UI线程替换新闻列表
									if (tempNews.size() > 0) {
										NewsDBHelper newsDBhelper = new NewsDBHelper(
												DrabeTroHome.this);
										try {
											newsDBhelper
													.DeleteAllByCatid(catid);
										} catch (Exception ex) {
										}
										newsDBhelper
												.SynchronyData2DB(tempNews,
														catid, catName);
										newsDBhelper.Close();
									}
									Message msg = new Message();
									msg.what = 1;
									msg.obj = tempNews;// 在UI线程替换列表
									msg.arg1 = catid;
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

	/**
	 * 
	 * @Title: initGallery
	 * @Description: 获取内容标题，滚动播放
	 */
	public void initGallery() {
		guidGallery = (GuideGallery) viewGallery
				.findViewById(R.id.image_wall_gallery);
		pageIndicatorView = (PageIndicatorView) viewGallery
				.findViewById(R.id.pageIndicatorView);
		need_gone_layout = (RelativeLayout) viewGallery
				.findViewById(R.id.need_gone_layout);
		// Works like the news list click but indexes slidePics directly, because the gallery has
		// no header row.
		guidGallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = DrabeTroHome.this.getIntent();
				SlidePic slidePic = slidePics.get(position);
				if (!slidePic.getThumb().contains("http")
						&& slidePic.getThumb().contains("local")) {
					intent.putExtra("offlilne", true);
				} else {
					intent.putExtra("offlilne", false);
				}
				intent.putExtra("contentid", slidePic.getContentid());
				ActivityTool.JumpActivity(DrabeTroHome.this, intent, slidePic
						.getModelid());
			}
		});

		// 创建启动服务线程，启动即时推送的功能
		new Thread(new Runnable() {
			public void run() {
				// The push service is started unless the stored "isStarted" flag is false; the
				// default is true.
				boolean isStarted = getSharedPreferences("DrabeTroService",
						MODE_PRIVATE).getBoolean("isStarted", true);
				if (isStarted)
					PushService.actionStart(getApplicationContext());
				else
					PushService.actionStop(getApplicationContext());
			}
		}).start();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.centerview_layout;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		CloseMe.remove(this);
		// 垃圾回收
		System.gc();
		super.onDestroy();
	}

	/**
	 * 切换栏目，加载本地缓存并请求网络数据
	 * 
	 * @param catid
	 * @param catName
	 */
	public void runQuest(int catid, String catName) {
		// Acts only when the category changes, so picking the current category again does not
		// reload it.
		if (mCatid != catid) {
			mCatid = catid;
			mcatName = catName;
			// The cache read assigns cacheThread right away, so the task started later by message
			// 5 waits for this category's read.
			getNewsSlideAndDataFromDB();
			// After any switch, case 10 hides the gallery area when no slides are cached.
			isfirstCome = false;
			Message msg = new Message();
			msg.what = 5;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Changes only the shown name; the category id and the loaded data stay the same.
	 */
	public void setDefaultTitle(String catName) {
		mcatName = catName;
		title_tv.setText(catName);
	}

	// 从本地获取数据
	public void getNewsSlideAndDataFromDB() {
		final int catid = mCatid;
		// 完成对于新闻的缓存获取
		cacheThread = new Thread() {
			public void run() {
				handler.sendEmptyMessage(8);
				Message msg;
				try {
					// 读取轮播图（在UI线程替换轮播列表）
					SlideDbHelper slideDbHelper = new SlideDbHelper(
							DrabeTroHome.this);
					// Cached slides post code 3; an empty cache posts code 10 so the gallery
					// area's visibility is still decided.
					List<SlidePic> slidePics = slideDbHelper.GetFavListByCatid(catid);
					slideDbHelper.Close();
					msg = new Message();
					if (slidePics.size() > 0) {
						msg.what = 3;
						msg.obj = slidePics;
					} else {
						msg.what = 10;
					}
					msg.arg1 = catid;
					handler.sendMessage(msg);
				} catch (Exception e) {

				} finally {
					// 读取数据库
					NewsDBHelper newsDBhelper = new NewsDBHelper(DrabeTroHome.this);
					// The news read sits in finally, so cached news is posted even when reading
					// the slides throws.
					List<News> localNews = newsDBhelper.GetNewsListByPage(catid);
					newsDBhelper.Close();
					// Copied into a DrabetroItem list to match the type the handler casts to.
					List<DrabetroItem> tempNews = new ArrayList<DrabetroItem>(localNews);// 局部列表，在UI线程替换新闻列表
					msg = new Message();
					msg.what = 1;
					msg.obj = tempNews;
					msg.arg1 = catid;
					handler.sendMessage(msg);
				}
			}
		};
		cacheThread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			DrabeTro.getMySlidingMenu().showMenu();
			break;
		case R.id.send_btn:
			jumpRight();
			break;
		}
	}

	// 菜单键跳转到右边，返回键退出
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu and back are consumed here by returning true; all other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			jumpRight();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("退出");
			ExitApp();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	// 退出
	private long exitTime = 0;

	public void ExitApp() {
		// Example: a back press at time t shows the toast and stores t; a second press at t+1500
		// gives 1500, not above 2000, and finishes; at t+2500 the toast shows again.
		if ((System.currentTimeMillis() - exitTime) > 2000) // System.currentTimeMillis()无论何时调用，肯定大于2000
		{
			Toast.makeText(this, getString(R.string.AgainToExit),
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	// 跳转到右边
	private void jumpRight() {
		// Reuses the activity's own intent, so it still carries extras that earlier list or
		// gallery clicks wrote into it.
		Intent intent = DrabeTroHome.this.getIntent();
		intent.setClass(this, DrabeTroHomeRightFragmentActivity.class);
		startActivity(intent);
	}

	/**
	 * Loads one category's slides and first news page from the network, refreshes their cache and
	 * posts the results tagged with that category.
	 */
	public class RequestNewsTask extends Thread {

		int catid;
		String catName;

		public RequestNewsTask() {

		}

		public RequestNewsTask(int catid, String catName) {
			this.catid = catid;
			this.catName = catName;
		}

		@Override
		public void run() {
			try {
				// The handler processes messages in order, so cached results are posted first and
				// the network results that follow replace them.
				cacheThread.join();// 先显示缓存，网络数据后到，不被缓存覆盖
			} catch (InterruptedException e) {
			}
			try {
				System.out.println("this" + this.toString() + "catid" + catid
						+ catName);
				Api api = DrabeTro.getApi();
				// If the shared Api is missing, it is initialised through the application object
				// before the request.
				if (Tool.isObjectDataNull(api)) {
					DrabeTro app = (DrabeTro) getApplicationContext();
					app.initApi();
				}
				SlidePicArray slidePicArray = DrabeTro.getApi().requestSlidePicArray(catid,
						catName, "");
				Message msg = new Message();
				msg.arg1 = catid;
				// A zero total posts code 7 to hide the gallery and leaves the cached slides in
				// place.
				if (slidePicArray.getTotal() != 0) {
					msg.what = 2;
					msg.obj = slidePicArray;
					List<SlidePic> slidePics = slidePicArray.getSlidePic();
					// 更新缓存
					SlideDbHelper slideDbHelper = new SlideDbHelper(
							DrabeTroHome.this);
					// This category's cached slides are replaced by the network slides before the
					// message is sent.
					slideDbHelper.DeleteByCatid(catid);
					slideDbHelper.SynchronyData2DB(slidePics);
					slideDbHelper.Close();
				} else {
					msg.what = 7;
				}
				handler.sendMessage(msg);
			} catch (ApiException e) {
				e.printStackTrace();
			}
			// The news request has its own try, so a failed slide request does not stop the news
			// from loading.
			try {
				System.out.println("DrabeTroHome.this" + DrabeTroHome.this.toString());
				List<DrabetroItem> netNewsList = DrabeTro.getApi().requestNewsList(
						DrabeTroHome.this, catid, 1, "", "", false);
				// An empty network list keeps both the cache and the shown list as they are.
				if (netNewsList.size() > 0) {
					List<DrabetroItem> tempNews = new ArrayList<DrabetroItem>(netNewsList);// 局部列表，在UI线程替换新闻列表
					if (tempNews.size() > 0) {
						NewsDBHelper newsDBhelper = new NewsDBHelper(DrabeTroHome.this);
						try {
							newsDBhelper.DeleteAllByCatid(catid);
						} catch (Exception ex) {
						}
						newsDBhelper.SynchronyData2DB(tempNews, catid, catName);
						newsDBhelper.Close();
					}
					// 通知更新list列表
					Message msg = new Message();
					msg.what = 1;
					msg.obj = tempNews;
					msg.arg1 = catid;
					handler.sendMessage(msg);
				}
			} catch (ApiException e) {
				e.printStackTrace();
			}
		}
	}

}
