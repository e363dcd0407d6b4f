/*
 * Base activity for screens with a left sliding menu. onCreate sets the title passed to the
 * constructor and reloads the static column list from the local database, sorted by localsort. It
 * then puts a LeftFragment into the menu frame and sets how much content stays visible while the
 * menu is open.
 */
package com.drabetro.android;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.drabetro.db.ColumnDBHelper;
import com.drabetro.model.Column;
import com.drabetro.view.LeftFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：带左侧滑动菜单(栏目、收藏、搜索、设置)的基类
 *
 */
public class BaseActivity extends SlidingFragmentActivity {

	// 从数据库按localsort排序取得的栏目，左侧菜单读取
	public static List<Column> column = new ArrayList<Column>();

	private int mTitleRes;

	protected LeftFragment mFrag;

	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);

		// 读取本地栏目
		ColumnDBHelper cdb = new ColumnDBHelper(this);
		// Replaces the static list on every onCreate, so each screen created later sees the
		// current order from the database.
		column = cdb.GetColumnListByPage("localsort asc");
		cdb.Close();

		// 左侧菜单
		FrameLayout menuFrame = new FrameLayout(this);
		menuFrame.setId(R.id.left_menu_frame);
		setBehindContentView(menuFrame);
		// A new fragment is added only on first creation. After recreation the fragment manager
		// has already restored it, so it is looked up rather than added a second time.
		if (savedInstanceState == null) {
			FragmentTransaction t = getSupportFragmentManager()
					.beginTransaction();
			mFrag = new LeftFragment();
			t.replace(R.id.left_menu_frame, mFrag);
			t.commit();
		} else {
			mFrag = (LeftFragment) getSupportFragmentManager()
					.findFragmentById(R.id.left_menu_frame);
		}

		// 菜单打开后内容露出的宽度
		SlidingMenu sm = getSlidingMenu();
		// 60 dp converted to pixels; for example, density 2.0 leaves 120 px of content showing.
		sm.setBehindOffset((int) (60 * getResources().getDisplayMetrics().density));
		sm.setFadeDegree(0.35f);
	}
}
