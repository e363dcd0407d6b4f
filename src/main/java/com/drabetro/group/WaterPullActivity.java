/*
 * Shows group pictures in a two-column waterfall and loads more pages as the user scrolls.
 * onCreate builds the columns and requests page 1. Reaching the bottom of the scroll view calls
 * LoadNextPage, which starts a MainThread for the next page unless a load is running or an earlier
 * page came back empty. The handler receives each page's list on the UI thread and puts every
 * picture in the column that is currently shortest. The scroll listener, the request method and
 * the handler all share isLoading, hasMore and current_page.
 */
package com.drabetro.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.android.R;
import com.drabetro.model.GroupPic;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片栏目：瀑布流展示组图，滑动到底部加载下一页
 */
public class WaterPullActivity extends BtBaseActivity {

	private static final int COLUMN_COUNT = 2; // 瀑布流列数

	private ScrollView waterfall_scroll;
	private LinearLayout waterfall_container;
	private ProgressBar loading_progressBar;
	private ArrayList<LinearLayout> waterfall_items; // 每一列
	private int[] column_height; // 每一列当前的高度
	private int item_width; // 每一列的宽度

	private int current_page = 1; // 当前页
	private boolean isLoading = false; // 是否正在加载
	private boolean hasMore = true; // 是否还有下一页
	/**
	 * Running row index given to each FlowView; it keeps counting across pages and columns.
	 */
	private int flowId = 0;

	/**
	 * Set from the "isTab" intent extra; decides whether the title bar shows and what Back does.
	 */
	boolean isTab = false;
	private long exitTime = 0; // 定义双击的时候的 时间判断

	/**
	 * Message 1 carries one page as a List<GroupPic>; message 4 is posted by
	 * AddItemToContainer(int) when there is no network.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // MainThread 加载完一页组图
				// Cleared first so the scroll listener can request the next page once this one is
				// shown.
				isLoading = false;
				loading_progressBar.setVisibility(View.GONE);
				List<GroupPic> groupPics = (List<GroupPic>) msg.obj;
				// An empty or null page ends paging for good: hasMore stays false, so LoadNextPage
				// never fires again. Only an empty first page is reported to the user.
				if (groupPics == null || groupPics.size() == 0) {
					hasMore = false;
					if (current_page == 1) {
						showToast(getString(R.string.wrong_data_null));
					}
				} else {
					int len = groupPics.size();
					for (int i = 0; i < len; i++) {
						AddItemToContainer(groupPics.get(i));
					}
				}
				break;
			case 4:
				loading_progressBar.setVisibility(View.GONE);
				Tool.ShowToast(WaterPullActivity.this, getString(R.string.net_isnot_response));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_water_pull);
		// Paired with CloseMe.remove in onDestroy.
		CloseMe.add(this);

		isTab = getIntent().getBooleanExtra("isTab", false);
		if (isTab) { // 作为底部tab打开时，隐藏标题层
			findViewById(R.id.titleBar).setVisibility(View.GONE);
		} else {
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
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.newsPics));

		loading_progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		waterfall_scroll = (ScrollView) findViewById(R.id.waterfall_scroll);
		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container);

		// Screen width split evenly, e.g. 720 px / 2 = 360 px per column; integer division drops
		// an odd pixel.
		item_width = getWindowManager().getDefaultDisplay().getWidth() / COLUMN_COUNT;
		// Holds estimated heights built from picture sizes, not measured view heights, and only
		// ever grows.
		column_height = new int[COLUMN_COUNT];
		waterfall_items = new ArrayList<LinearLayout>();
		for (int i = 0; i < COLUMN_COUNT; i++) {
			LinearLayout itemLayout = new LinearLayout(this);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(item_width,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLayout.setPadding(2, 2, 2, 2);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			waterfall_items.add(itemLayout);
			waterfall_container.addView(itemLayout);
		}

		// 滑动到底部时加载下一页
		waterfall_scroll.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						// Fires on every scroll change. When the visible bottom reaches the
						// content height, e.g. scrollY 1500 + height 800 >= 2300, the next page is
						// requested; repeated events during a load are dropped by LoadNextPage's
						// guard.
						View content = waterfall_scroll.getChildAt(0);
						if (content != null
								&& waterfall_scroll.getScrollY() + waterfall_scroll.getHeight() >= content
										.getMeasuredHeight()) {
							LoadNextPage();
						}
					}
				});

		// First request; later pages come only from the scroll listener.
		AddItemToContainer(current_page);
	}

	/**
	 * 加载下一页
	 */
	private void LoadNextPage() {
		// Blocks a second request while one is running, and any request after the server has run
		// out of pages.
		if (!isLoading && hasMore) {
			AddItemToContainer(current_page + 1);
		}
	}

	/**
	 * 在后台线程中请求第 page 页的组图
	 */
	private void AddItemToContainer(int page) {
		// current_page advances when the request starts, not when it succeeds.
		if (Tool.isInternet(this)) {
			isLoading = true;
			current_page = page;
			loading_progressBar.setVisibility(View.VISIBLE);
			// isLoading is set before the thread starts, so scroll events that arrive in the
			// meantime do nothing.
			new MainThread(this, handler, page).start();
		} else {
			// Without network, isLoading and current_page stay unchanged, so the next scroll to
			// the bottom asks for the same page again.
			Message msg = new Message();
			msg.what = 4;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 把一个组图做成 FlowTag、FlowView、FlowNum，放到最短的一列
	 */
	private void AddItemToContainer(GroupPic groupPic) {
		FlowTag flowTag = new FlowTag();
		flowTag.setBean(groupPic);

		int width = groupPic.getWidth();
		int height = groupPic.getHeight();
		// Keeps the picture's aspect ratio: with item_width 360 and a 600x900 picture, 360 * 900 /
		// 600 = 540. A missing or non-positive size gives a square cell.
		int item_height = item_width;
		if (width > 0 && height > 0) {
			item_height = item_width * height / width;
		}

		// Picking the shortest column keeps the bottoms of the columns close together.
		int columnIndex = GetMinValue(column_height);

		FlowView flowView = new FlowView(this);
		flowView.setFlowTag(flowTag);
		flowView.setViewHandler(handler);
		flowView.setColumnIndex(columnIndex);
		flowView.setRowIndex(flowId++);
		flowView.setLayoutParams(new LinearLayout.LayoutParams(item_width, item_height));

		FlowNum flowNum = new FlowNum(this);
		flowNum.setFlowTag(flowTag);
		flowNum.setLogo(flowView);
		flowNum.setText_company(groupPic.getTitle());

		// The FlowNum is what goes into the column; the FlowView is handed to it through setLogo.
		waterfall_items.get(columnIndex).addView(flowNum);
		// Added at once, so the next picture of the same page already sees this column as taller.
		column_height[columnIndex] += item_height;

		flowView.LoadImage();
	}

	/**
	 * 返回高度最小的一列
	 */
	private int GetMinValue(int[] array) {
		// Returns the index of the first smallest value, so ties go to the lower index: {540, 300}
		// gives 1 and {300, 300} gives 0. An empty array would give 0.
		int m = 0;
		int length = array.length;
		for (int i = 1; i < length; ++i) {
			if (array[i] < array[m]) {
				m = i;
			}
		}
		return m;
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
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * 拦截事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in both cases; in a tab it takes a second press within two seconds to
		// close.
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
	public void ExitApp() {
		// exitTime starts at 0, so the first press always shows the hint. A second press within
		// 2000 ms finishes the activity; a later one shows the hint again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, getString(R.string.AgainToExit), Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}
}
