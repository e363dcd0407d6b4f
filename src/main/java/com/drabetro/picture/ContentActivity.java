/*
 * Shows picture groups in a two-column waterfall. It loads page 1 when created and one more page
 * for each tap on the load-more button. ContentTask and ContentFootTask receive the activity
 * itself and the page number as a string. While flag is 1, further taps are ignored until it
 * returns to 0. The activity registers with CloseMe when created and removes itself when
 * destroyed, and onResume hides the cover on the item opened for details.
 */
package com.drabetro.picture;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;

import com.drabetro.android.DrabeTroAbscractActivity;
import com.drabetro.android.R;
import com.drabetro.model.GroupPic;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片瀑布流：分页加载组图，点"加载更多"追加下一页
 */
public class ContentActivity extends DrabeTroAbscractActivity implements
		OnClickListener {

	// 当前页的组图
	public Infos newsLeft = new Infos();
	public InfosListAdapter listAdapter;
	public InfosListLayout newsListLayout;
	// 第一页加载进度
	public ProgressBar progressBar;
	// 加载更多的进度
	public ProgressBar newsButtonPro;
	public Button newsLoadMore;
	// 点击进入详情的项
	public View selectedView;
	// 是否从详情返回 1是
	public int isDetailBcak = 0;

	// 1 正在加载
	private int flag = 0;
	/**
	 * Page last requested. It starts at 1 for the first load and is raised before each load-more
	 * request, so successive taps ask for pages 2, 3 and so on.
	 */
	private int page = 1;

	@Override
	protected int getLayoutId() {
		return R.layout.picture_content_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(this);
		newsListLayout = (InfosListLayout) findViewById(R.id.picture_news_list_layout);
		progressBar = (ProgressBar) findViewById(R.id.picture_progress);
		newsButtonPro = (ProgressBar) findViewById(R.id.picture_load_more_progress);
		newsLoadMore = (Button) findViewById(R.id.picture_load_more);
		newsLoadMore.setOnClickListener(this);

		new ContentTask(this).execute(String.valueOf(page));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picture_load_more:
			// 加载下一页
			if (flag == 0) {
				// Reached only while flag is 0, so a tap during a load-more neither advances the
				// page nor starts a second task.
				page++;
				new ContentFootTask(this).execute(String.valueOf(page));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从详情返回，去掉所点项的遮罩
		if (isDetailBcak == 1 && selectedView != null) {
			View cover = selectedView.findViewById(R.id.news_cover);
			if (cover != null) {
				cover.setVisibility(View.INVISIBLE);
			}
			// Reset after hiding the cover, so later resumes that do not come back from a detail
			// screen leave the covers alone.
			isDetailBcak = 0;
		}
	}

	@Override
	protected void onDestroy() {
		CloseMe.remove(this);
		super.onDestroy();
	}

	/**
	 * 设置加载状态，1 正在加载更多，0 空闲
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * 网络是否可用
	 */
	public boolean checkConnection() {
		return Tool.isInternet(this);
	}

	/**
	 * 一页的组图
	 */
	public static class Infos {
		private List<GroupPic> groupPic = new ArrayList<GroupPic>();

		public List<GroupPic> getGroupPic() {
			return groupPic;
		}

		public void setGroupPic(List<GroupPic> groupPic) {
			this.groupPic = groupPic;
		}
	}
}
