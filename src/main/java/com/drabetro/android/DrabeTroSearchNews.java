/*
 * Runs a keyword news search and shows the results in a pull-to-refresh list. A search starts from
 * the search button, the send button, or the Enter or Search key. Each search runs on a
 * RequestNewsTask thread that calls the API and posts a coded Message to the handler. The handler
 * runs on the UI thread and is the only code that writes the shared news list and newsAdapter.
 * Pulling up the footer loads more items through the adapter, and pulling down the header only
 * redraws the list.
 */
package com.drabetro.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.adapter.SearchNewsListAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.News;
import com.drabetro.tool.ActivityTool;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.drabetro.view.PullToRefreshView;
import com.drabetro.view.PullToRefreshView.OnFooterRefreshListener;
import com.drabetro.view.PullToRefreshView.OnHeaderRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DrabeTroSearchNews extends DrabeTroAbscractActivity implements OnClickListener,OnHeaderRefreshListener, OnFooterRefreshListener {
	private ListView news_listview;
	/**
	 * Items currently shown. A successful search replaces this list, and footer loads append to
	 * it.
	 */
	List<DrabetroItem> news;
	private SearchNewsListAdapter newsAdapter;
	private TextView title_tv;
	private String FavOrSearch = "";

	PullToRefreshView mPullToRefreshView;
	
	private Button mSearchBtn;
	private EditText mSearchEditer;
	/**
	 * Text of the most recently submitted search, read from the editor at the moment of
	 * submission.
	 */
	private String curSearchContent = "";
	private InputMethodManager imm;
	private String userKeyword = "";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_news_search;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be requested before any content view is set, so it comes before super.onCreate,
		// which makes the layout's views available to findViewById below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		super.onCreate(savedInstanceState);
		Button cancel_btn = (Button) this.findViewById(R.id.cancel_btn);
		Button send_btn = (Button) this.findViewById(R.id.send_btn);
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		send_btn.setBackgroundResource(R.drawable.btn_blue_status);
		this.FavOrSearch = this.getIntent().getStringExtra("FavOrSearch");

		this.title_tv.setText(this.getString(R.string.SearchNews));
		send_btn.setText(getString(R.string.SearchNews));
		cancel_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);

		this.news_listview = (ListView) this.findViewById(R.id.news_listview);
        
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		this.news_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {// item跳转到下一界面

				// Reuses this activity's own intent as the carrier for the next screen, so any
				// extras it already holds, such as FavOrSearch, travel along with contentid.
				Intent intent = DrabeTroSearchNews.this.getIntent();
				News news = (News) DrabeTroSearchNews.this.news.get(position);
				intent.putExtra("contentid", news.getContentid());
				// Recolours the tapped row's title with the secondary text colour before leaving,
				// so the row looks visited when the user comes back.
				ColorStateList text_secondtext_color = DrabeTroSearchNews.this
						.getBaseContext()
						.getResources()
						.getColorStateList(R.color.text_secondtext_color);
				TextView mTextView = (TextView) view
						.findViewById(R.id.news_list_item_title);
				mTextView.setTextColor(text_secondtext_color);
				ActivityTool.JumpActivity(DrabeTroSearchNews.this, intent,
						news.getModelid());
			}
		});

		initSearchView();
	}

	/**
	 * 初始化搜索窗口
	 */
	public void initSearchView() {
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.mSearchBtn = (Button) this.findViewById(R.id.search_btn);
		this.mSearchEditer = (EditText) this.findViewById(R.id.search_editer);
		mSearchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing focus fires the focus listener below, which hides the soft keyboard
				// before the search starts.
				mSearchEditer.clearFocus();
				curSearchContent = mSearchEditer.getText().toString();
				RequestNewsTask requestTask = new RequestNewsTask(
						curSearchContent);
				requestTask.start();
			}
		});
		mSearchEditer.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imm.showSoftInput(v, 0);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		mSearchEditer.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean isConsumed = false;
						if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
							// A single key press delivers at least a down and an up event to this
							// listener. The tag alternates between 1 and null, so only every other
							// event starts a search: down sets the tag and searches, up clears it.
							if (v.getTag() == null) {
								v.setTag(1);
								mSearchEditer.clearFocus();
								curSearchContent = mSearchEditer.getText().toString();
								RequestNewsTask requestTask = new RequestNewsTask(curSearchContent);
								requestTask.start();
							} else {
								v.setTag(null);
							}
							// Both events are consumed, so the editor never receives the Enter key
							// itself.
							isConsumed = true;
						}
						return isConsumed;
					}
				});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			this.finish();
			break;
		case R.id.send_btn:
			mSearchEditer.clearFocus();
			curSearchContent = mSearchEditer.getText().toString();
			RequestNewsTask mRequestTask = new RequestNewsTask(curSearchContent);
			mRequestTask.start();
			break;
		}
	}

	/**
	 * Message codes: 1 is a new result list with its keyword, 2 is an empty result, 0 is a redraw
	 * with optional extra items, and 4 is no network.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				news = (List<DrabetroItem>) msg.obj;
				// A fresh adapter is built for every search. The keyword comes from the message
				// bundle, so it matches the results even if curSearchContent has changed since
				// then.
				newsAdapter = new SearchNewsListAdapter(
						DrabeTroSearchNews.this, DrabeTroSearchNews.this,
						news, 0, "", msg.getData().getString("keyWords"));
				news_listview.setAdapter(newsAdapter);
				newsAdapter.notifyDataSetChanged();
				break;
			case 2:
				Tool.ShowToast(DrabeTroSearchNews.this,
						getString(R.string.data_is_null));
				break;
			case 0:
				// no adapter exists until the first search has returned results
				if (newsAdapter != null) {
					if (msg.obj != null) {
						news.addAll((List<DrabetroItem>) msg.obj);
					}
					newsAdapter.notifyDataSetChanged();
				}
				break;
			case 4:
				Tool.ShowToast(DrabeTroSearchNews.this,
						getString(R.string.net_isnot_response));
				break;
			}
		};
	};

	public class RequestNewsTask extends Thread {
		String keyWords;

		public RequestNewsTask() {
			super();
		}

		public RequestNewsTask(String keyWords) {
			super();
			this.keyWords = keyWords;
		}

		@Override
		public void run() {
			try {
				Message msg = new Message();
				// The connectivity check comes first, so the API is only called when a network is
				// reported.
				if (!Tool.isInternet(DrabeTroSearchNews.this)) {
					msg.what = 4;
				} else {
					List<DrabetroItem> found = DrabeTro.getApi().requestSearchNewsList(
							DrabeTroSearchNews.this, 0, 1, keyWords, "");
					// Both a null result and an empty list are reported as code 2, and the current
					// list stays unchanged.
					if (Tool.isObjectDataNull(found) || found.size() == 0) {
						msg.what = 2;
					}else{
						msg.obj = found;
						msg.getData().putString("keyWords", keyWords);
						msg.what = 1;
					}
				}
				handler.sendMessage(msg);
			} catch (ApiException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The load waits one second, and only starts if onFooterRefreshComplete returns true.
		mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPullToRefreshView.onFooterRefreshComplete()) {
                	new Thread() {
						@Override
						public void run() {
							try {
								if (!Tool.isInternet(DrabeTroSearchNews.this)) {
									Message msg = new Message();
									msg.what = 4;
									handler.sendMessage(msg);
								}else if (newsAdapter != null) {
									// The adapter produces the next batch itself. The handler's
									// code 0 then appends the batch to news and redraws.
									List<DrabetroItem> refreshNewData = newsAdapter.refreshFooter(null);
									// Code 0 is only posted when new items arrived.
									if(!Tool.isObjectDataNull(refreshNewData)&&refreshNewData.size()>0){
										Message msg = new Message();
										msg.what = 0;
										msg.obj = refreshNewData;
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

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPullToRefreshView.onHeaderRefreshComplete()) {
                	// The message carries no obj, so code 0 only calls notifyDataSetChanged and
                	// adds nothing.
                	Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
                }
            }
        }, 100);
	}

	public void onPause() {
		super.onPause();
		// Reports the pause to the analytics agent so it can time the session. onResume reports
		// the matching resume.
		MobclickAgent.onPause(this);// 统计时长
	}
	
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume(); 
	}
	
	protected void onDestroy() {
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}
}
