/*
 * Shows the user's saved favourites in a pull-to-refresh list, reading pages of rows from
 * FavDBHelper into FavdataDrabetroItem, the list the adapter displays. The first page is loaded in
 * onCreate and reloaded through the adapter in every onResume. Pulling up fetches more rows on a
 * worker thread, and the handler then appends them and redraws on the UI thread. Tapping a row
 * opens that item's detail screen.
 */
package com.drabetro.android;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.adapter.NewsFavListAdapter;
import com.drabetro.adapter.VideoNewsListAdapter;
import com.drabetro.db.FavDBHelper;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.Favdata;
import com.drabetro.tool.ActivityTool;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.drabetro.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DrabeTroFavNews extends DrabeTroAbscractActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	PullToRefreshView mPullToRefreshView;
	// 标题
	private TextView title_tv;
	private NewsFavListAdapter newsFavAdapter;
	private ListView news_listview;
	// 显示顶层布局
	private FrameLayout search_framlayout;
	VideoNewsListAdapter videoNewsListAdapter;
	// 收藏数据库
	private FavDBHelper favDb;
	/**
	 * Paging for the favourites query: page 1 of 20 rows, ordered by ascending id.
	 */
	private int page = 1;
	private int PAGESIZE = 20;
	private String ORDER = "id asc";
	List<Favdata> FavdataList;
	List<DrabetroItem> FavdataDrabetroItem;
	/**
	 * 刷新列表与无收藏提示的消息处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 0 appends an optional list and redraws, and code 2 shows the "no favourites"
			// toast. Both run on the UI thread, so the list is only changed there.
			switch (msg.what) {
			case 0:
				// The header refresh and onResume send no obj, so they only redraw. The footer
				// load sends a list, which is appended here. The cast works because Favdata items
				// are stored in the DrabetroItem list.
				if (msg.obj != null) FavdataDrabetroItem.addAll((List<Favdata>) msg.obj);
				newsFavAdapter.notifyDataSetChanged();
				break;
			// 没有收藏
			case 2: {
				Tool.ShowToast(DrabeTroFavNews.this, getString(R.string.addFav));
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_news_search;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires the window feature to be requested before any content view is set, so
		// this line comes before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		CloseMe.add(this);
		FavdataDrabetroItem = new ArrayList<DrabetroItem>();
		FavdataList = new ArrayList<Favdata>();
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		Button send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setVisibility(View.GONE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		send_btn.setBackgroundResource(R.drawable.btn_blue_status);
		search_framlayout = (FrameLayout) findViewById(R.id.search_framlayout);
		search_framlayout.setVisibility(View.GONE);
		send_btn.setText(getString(R.string.myFav));
		title_tv.setText(getString(R.string.myFav));
		search_framlayout.setVisibility(View.GONE);
		cancel_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		news_listview = (ListView) findViewById(R.id.news_listview);
		newsFavAdapter = new NewsFavListAdapter(this, this, FavdataDrabetroItem);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		news_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The activity's own launch intent is reused as the carrier for the content id and
				// passed to ActivityTool.
				Intent intent = getIntent();
				Favdata favdata = (Favdata) FavdataDrabetroItem.get(position);

				intent.putExtra("contentid", favdata.getContentId());
				// The tapped row's title is recoloured to the secondary text colour.
				ColorStateList text_secondtext_color = getBaseContext().getResources().getColorStateList(R.color.text_secondtext_color);
				TextView tv = (TextView) view.findViewById(R.id.news_list_item_title);
				tv.setTextColor(text_secondtext_color);
				ActivityTool.JumpActivity(DrabeTroFavNews.this, intent, favdata.getModelid());
			}

		});

		/** 获取我的收藏 */
		favDb = new FavDBHelper(this);
		// The database is opened, queried for page 1 and closed straight away, so the helper is
		// not held open between calls.
		FavdataList = favDb.GetFavListByidAndOrder(page, PAGESIZE, ORDER);
		favDb.Close();
		// If there are no favourites, the adapter is not attached here and a code-2 message asks
		// the handler to show the hint.
		if (FavdataList.size() > 0) {
			FavdataDrabetroItem.addAll(FavdataList);
			news_listview.setAdapter(newsFavAdapter);
		} else {
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}

	}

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

	/**
	 * 上啦加载
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The load starts after 1000 ms, and only if the view reports that the footer refresh has
		// finished.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mPullToRefreshView.onFooterRefreshComplete()) {
					// 更新界
					new Thread() {
						public void run() {
							try {
								// 加载数据
								Message msg = new Message();
								msg.what = 0;
								// refreshFooter is given the current item count as its offset, for
								// example 20 after one full page. The rows it returns are appended
								// by the handler, not on this thread.
								msg.obj = newsFavAdapter.refreshFooter(FavdataDrabetroItem.size());// 在UI线程加入列表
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

	/**
	 * 下啦刷新
	 */
	// 下拉只通知列表刷新显示
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The header pull does not query again; after 100 ms it only sends code 0 to redraw the
		// list.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (mPullToRefreshView.onHeaderRefreshComplete()) {

					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		}, 100);

	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		// Both lists are emptied before the reload so rows are not duplicated. This also runs
		// right after onCreate, so the first page is loaded twice on first launch.
		if (FavdataList.size() > 0) {
			FavdataList.clear();
			FavdataDrabetroItem.clear();
		}
		// The adapter's refreshHeader provides the fresh first page, which is copied into the
		// displayed list.
		FavdataList = newsFavAdapter.refreshHeader();
		favDb.Close();
		if (FavdataList.size() > 0) {
			FavdataDrabetroItem.addAll(FavdataList);
		}
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the activity from CloseMe, matching the add in onCreate.
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}
}
