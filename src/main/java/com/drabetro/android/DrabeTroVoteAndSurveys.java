/*
 * Lists vote or survey items, chosen by the isVote intent extra, with 1 meaning votes and any
 * other value surveys. onCreate posts the cached first page stored under the matching Tool key,
 * then RequestNewsListTask fetches page 1 from the Api on a background thread. Pull gestures call
 * the adapter's refreshHeader and refreshFooter on new threads. Every result reaches the handler,
 * which alone changes newsList and the visibility of the list, progress bar and reload image.
 * Tapping a row hands the item's contentid and modelid to ActivityTool.JumpActivity.
 */
package com.drabetro.android;

import android.content.Intent;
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

import com.drabetro.adapter.VoteAndSurveyNewsListAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.News;
import com.drabetro.tool.ActivityTool;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.drabetro.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 投票（isVote 为 1）和调查（isVote 为 0）列表
 */
public class DrabeTroVoteAndSurveys extends DrabeTroAbscractActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	VoteAndSurveyNewsListAdapter voteAndSurveyNewsListAdapter;
	List<DrabetroItem> newsList;
	PullToRefreshView mPullToRefreshView;
	private ListView news_listview;
	private ProgressBar loading_progressBar;
	private ImageView reload_imageView;
	/**
	 * Set from the isVote extra in onCreate, defaulting to 1; it also picks the title, the cache
	 * key, the adapter mode and the request.
	 */
	int isVote = 1; // 1 投票 0 调查
	/**
	 * Codes: 0 appends the next page, 4 warns there is no network, 5 replaces the list with a
	 * fresh first page and rebuilds the adapter, 6 shows only the reload image, 7 shows the list
	 * unchanged; other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 在主线程中更新UI
				case 0: // 下一页
					newsList.addAll((List<DrabetroItem>) msg.obj);
					voteAndSurveyNewsListAdapter.notifyDataSetChanged();
					break;
				case 4:
					Tool.ShowToast(DrabeTroVoteAndSurveys.this, getString(R.string.net_isnot_response));
					break;
				case 5: // 用新的第一页重建列表
					if (msg.obj != null) {
						newsList.clear();
						newsList.addAll((List<DrabetroItem>) msg.obj);
					}
					mPullToRefreshView.setVisibility(View.VISIBLE);
					loading_progressBar.setVisibility(View.GONE);
					reload_imageView.setVisibility(View.GONE);
					// 新的第一页：重建适配器，上拉加载从第2页开始
					voteAndSurveyNewsListAdapter = new VoteAndSurveyNewsListAdapter(DrabeTroVoteAndSurveys.this, newsList, isVote);
					news_listview.setAdapter(voteAndSurveyNewsListAdapter);
					break;
				case 6:
					loading_progressBar.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.GONE);
					reload_imageView.setVisibility(View.VISIBLE);
					break;
				case 7:
					loading_progressBar.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);
					reload_imageView.setVisibility(View.GONE);
					break;
			}
		}
	};
	/**
	 * Time of the last back press in tab mode, checked by ExitApp.
	 */
	private long exitTime = 0;
	boolean isTab = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android needs this before setContentView, which onCreateDefault calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreateDefault(savedInstanceState);
		CloseMe.add(this);
		isVote = getIntent().getIntExtra("isVote", 1);
		// The title bar is shown by default and hidden only in tab mode.
		View view = findViewById(R.id.titleBar);
		view.setVisibility(View.VISIBLE);
		isTab = getIntent().getBooleanExtra("isTab", false);
		if (isTab) {
			findViewById(R.id.titleBar).setVisibility(View.GONE);
		}

		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		Button send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setVisibility(View.GONE);

		cancel_btn.setOnClickListener(this);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		if (isVote == 1) {
			title_tv.setText(getString(R.string.TouPiaoApp));
		} else {
			title_tv.setText(getString(R.string.SurveyApp));
		}

		newsList = new ArrayList<DrabetroItem>();
		news_listview = (ListView) findViewById(R.id.news_listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setVisibility(View.GONE);
		loading_progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		loading_progressBar.setVisibility(View.VISIBLE);
		reload_imageView = (ImageView) findViewById(R.id.reload_imageView);
		reload_imageView.setVisibility(View.GONE);
		reload_imageView.setOnClickListener(this);

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		news_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// No header view is added, so the click position indexes newsList directly.
				News news = (News) newsList.get(position);
				Intent intent = new Intent();
				intent.putExtra("contentid", news.getContentid());
				// 8 投票详情；调查在代码中没有页面，由 ActivityTool 提示
				int modelid = news.getModelid();
				// A modelid of 0 becomes 8 for votes or 9 for surveys before ActivityTool picks
				// the screen.
				if (modelid == 0) {
					modelid = isVote == 1 ? 8 : 9;
				}
				ActivityTool.JumpActivity(DrabeTroVoteAndSurveys.this, intent, modelid);
			}
		});
		voteAndSurveyNewsListAdapter = new VoteAndSurveyNewsListAdapter(this, newsList, isVote);
		news_listview.setAdapter(voteAndSurveyNewsListAdapter);

		// The cached page is posted as message 5, or 6 when empty, before the network task starts,
		// so the list shows without waiting.
		List<DrabetroItem> localPageVoteAndSurveys = getFirstPageVoteAndSurveys();
		Message msg = new Message();
		if (localPageVoteAndSurveys.size() > 0) {
			msg.what = 5;
			msg.obj = localPageVoteAndSurveys;
		} else {
			msg.what = 6;
		}
		handler.sendMessage(msg);

		// Without network only a toast is posted, and the result of the cached page stays on
		// screen.
		if (Tool.isInternet(this)) {
			loading_progressBar.setVisibility(View.VISIBLE);
			RequestNewsListTask requestTask = new RequestNewsListTask();
			requestTask.start();
		} else {
			Message msg1 = new Message();
			msg1.what = 4;
			handler.sendMessage(msg1);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_videos;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_btn:
				finish();
				break;
			case R.id.reload_imageView:
				// Reload hides the reload image, shows the progress bar and restarts the
				// first-page task.
				if (Tool.isInternet(DrabeTroVoteAndSurveys.this)) {
					mPullToRefreshView.setVisibility(View.GONE);
					loading_progressBar.setVisibility(View.VISIBLE);
					reload_imageView.setVisibility(View.GONE);
					RequestNewsListTask requestTask = new RequestNewsListTask();
					requestTask.start();
				} else {
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);
				}
				break;
		}
	}

	/**
	 * 两个列表的 contentid 是否完全相同
	 */
	private boolean isSameContentids(List<DrabetroItem> aItems, List<DrabetroItem> bItems) {
		// Compares contentids, checking sizes first and then Tool.isTwoArrayDataSame, so [2,4]
		// against [2,4,6] is false without calling Tool.
		List<Integer> alist = new ArrayList<Integer>();
		int i;
		int length = aItems.size();
		for (i = 0; i < length; i++) {
			alist.add(((News) aItems.get(i)).getContentid());
		}
		List<Integer> blist = new ArrayList<Integer>();
		length = bItems.size();
		for (i = 0; i < length; i++) {
			blist.add(((News) bItems.get(i)).getContentid());
		}
		return alist.size() == blist.size() && Tool.isTwoArrayDataSame(alist, blist);
	}

	public class RequestNewsListTask extends Thread {

		public void run() {
			try {
				// Page 1 is requested with an empty string and isVote, so votes and surveys are
				// fetched separately.
				List<DrabetroItem> netnewsList = DrabeTro.getApi()
						.requestVoteAndSurveyList(DrabeTroVoteAndSurveys.this, 1, "", isVote);
				Message msg = new Message();
				// A non-empty page identical to the shown list gives 7, a different one gives 5,
				// and an empty page gives 7 if items are shown or 6 otherwise.
				if (netnewsList.size() > 0) {
					// 两次请求的news id完全相同，则不更新列表
					if (newsList.size() > 0 && isSameContentids(netnewsList, newsList)) {
						msg.what = 7;
					} else {
						msg.what = 5;
						msg.obj = netnewsList;
					}
				} else {
					if (newsList.size() > 0) {
						msg.what = 7;
					} else {
						msg.what = 6;
					}
				}
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				// Any failure keeps the list visible when it has items; otherwise the reload image
				// is shown.
				msg.what = newsList.size() > 0 ? 7 : 6;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After one second, and only if onFooterRefreshComplete returns true, the next page is
		// fetched on a new thread; only a non-empty page is posted as 0, and an ApiException
		// leaves the list unchanged.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mPullToRefreshView.onFooterRefreshComplete()) {
					new Thread() {
						public void run() {
							try {
								List<DrabetroItem> newsListRefreshFoot = voteAndSurveyNewsListAdapter
										.refreshFooter(null);
								if (!Tool.isObjectDataNull(newsListRefreshFoot)
										&& newsListRefreshFoot.size() > 0) {
									Message msg = new Message();
									msg.what = 0;
									msg.obj = newsListRefreshFoot;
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
					// 在主线程中取当前列表，供后台线程比较
					final List<DrabetroItem> shownList = new ArrayList<DrabetroItem>(newsList);
					new Thread() {
						public void run() {
							try {
								List<DrabetroItem> newsListRefreshHead = voteAndSurveyNewsListAdapter
										.refreshHeader(null);
								// 刷新得到的news id与当前列表不一致时才更新列表
								if (!Tool.isObjectDataNull(newsListRefreshHead)
										&& newsListRefreshHead.size() > 0
										&& !isSameContentids(newsListRefreshHead, shownList)) {
									Message msg = new Message();
									msg.what = 5;
									msg.obj = newsListRefreshHead;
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
	 * 缓存的第一页
	 */
	public List<DrabetroItem> getFirstPageVoteAndSurveys() {
		// This local list shadows the field, so parsing never touches the shown list; an empty
		// cache gives an empty result, and a parse error keeps the items read before it.
		List<DrabetroItem> newsList = new ArrayList<DrabetroItem>();
		try {
			String localData = Tool.fetchVideoAndGroupInfo(this,
					isVote == 1 ? Tool.FIRST_PAGE_VOTE_INFO : Tool.FIRST_PAGE_SURVEY_INFO);
			if (!Tool.isStringDataNull(localData)) {
				JSONArray jarray = new JSONArray(localData);
				int length = jarray.length();
				for (int i = 0; i < length; i++) {
					DrabetroItem entity = new News(jarray.getJSONObject(i));
					newsList.add(entity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newsList;
	}

	@Override
	public void onPause() {
		super.onPause();
		/**
		 * 应用统计
		 */
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		/**
		 * 应用统计
		 */
		MobclickAgent.onResume(this);
		// The analytics resume call pairs with the pause call in onPause.
		super.onResume();
	}

	/**
	 * 功能： 删除当前activity
	 */
	protected void onDestroy() {
		// Unregisters from CloseMe, matching the add in onCreate.
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: in tab mode a second press within two seconds is needed,
		// otherwise the screen finishes.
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
		// Presses 1000 ms apart finish the screen; presses 3000 ms apart each show the hint and
		// reset exitTime.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Tool.ShowToast(this, getString(R.string.AgainToExit));
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}
}
