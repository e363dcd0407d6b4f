/*
 * Stand-in for jfeinstein10's SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu),
 * which no reachable repository serves. Written from the app's calls: a FrameLayout holding the
 * behind (menu, on the left) view and the above (content) view; showMenu() slides the content right so
 * the menu shows, showContent() brings the content back, and a horizontal swipe does the same as the
 * touch mode allows (never from an ignored view).
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Places a menu layer under a content layer and opens the menu by shifting the content right by
 * the full width minus the behind offset. Touch handling decides on ACTION_DOWN whether a swipe
 * may start and acts only on ACTION_UP.
 */
public class SlidingMenu extends FrameLayout {

	/** 只能从屏幕左边缘滑出菜单 */
	public static final int TOUCHMODE_MARGIN = 0;
	/** 全屏都可滑出菜单 */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** 不能滑出菜单 */
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final List<View> mIgnoredViews = new ArrayList<View>();

	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset = 0;
	private float mFadeDegree = 0;
	private boolean mMenuShowing = false;

	private final int mTouchSlop;
	private final int mMarginWidth;
	private float mDownX;
	private float mDownY;
	private boolean mCanSwipe;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 设置内容（上层）视图 */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		mAbove.removeAllViews();
		mAbove.addView(view, params);
	}

	/** 设置菜单（下层）视图 */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** TOUCHMODE_MARGIN、TOUCHMODE_FULLSCREEN 或 TOUCHMODE_NONE */
	public void setTouchModeAbove(int touchMode) {
		if (touchMode != TOUCHMODE_MARGIN && touchMode != TOUCHMODE_FULLSCREEN && touchMode != TOUCHMODE_NONE) {
			throw new IllegalArgumentException("TouchMode must be TOUCHMODE_MARGIN, TOUCHMODE_FULLSCREEN or TOUCHMODE_NONE");
		}
		mTouchModeAbove = touchMode;
	}

	/** 滑动从这些视图上开始时不滑出菜单 */
	public void addIgnoredView(View view) {
		if (!mIgnoredViews.contains(view)) {
			mIgnoredViews.add(view);
		}
	}

	/** 菜单打开后内容仍露出的宽度 */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBehind.getLayoutParams();
		lp.rightMargin = offset;
		mBehind.setLayoutParams(lp);
		placeAbove();
	}

	/** 菜单淡入的程度（0-1）；此处菜单一下子打开，没有渐变，只记下数值 */
	public void setFadeDegree(float degree) {
		if (degree < 0 || degree > 1) {
			throw new IllegalStateException("The FadeDegree must be between 0.0f and 1.0f");
		}
		mFadeDegree = degree;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/**
	 * Opens at once by setting the translation, unlike the library's showMenu(), which slides the
	 * content over with an animation.
	 */
	public void showMenu() {
		mMenuShowing = true;
		mBehind.setVisibility(View.VISIBLE);
		placeAbove();
	}

	public void showContent() {
		mMenuShowing = false;
		placeAbove();
		mBehind.setVisibility(View.INVISIBLE);
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	/** 菜单的宽度：整宽减去露出的内容 */
	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void placeAbove() {
		mAbove.setTranslationX(mMenuShowing ? menuWidth() : 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		placeAbove();
	}

	private boolean isInIgnoredView(MotionEvent ev) {
		int[] location = new int[2];
		getLocationOnScreen(location);
		int x = (int) ev.getX() + location[0];
		int y = (int) ev.getY() + location[1];
		for (View v : mIgnoredViews) {
			if (!v.isShown()) {
				continue;
			}
			int[] vl = new int[2];
			v.getLocationOnScreen(vl);
			if (x >= vl[0] && x < vl[0] + v.getWidth() && y >= vl[1] && y < vl[1] + v.getHeight()) {
				return true;
			}
		}
		return false;
	}

	private boolean canSwipeFrom(MotionEvent ev) {
		if (mMenuShowing) {
			return true;
		}
		if (mTouchModeAbove == TOUCHMODE_NONE || isInIgnoredView(ev)) {
			return false;
		}
		return mTouchModeAbove == TOUCHMODE_FULLSCREEN || ev.getX() < mMarginWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mCanSwipe = canSwipeFrom(ev);
			// 菜单打开时点在露出的内容上：由此收起菜单
			return mMenuShowing && mDownX >= menuWidth();
		case MotionEvent.ACTION_MOVE:
			if (!mCanSwipe) {
				return false;
			}
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			return Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mCanSwipe = canSwipeFrom(ev);
			return mCanSwipe;
		// The content moves only once the finger lifts, unlike the library, where the content
		// follows the finger during the drag.
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			// 向右滑打开菜单；向左滑或点击露出的内容收起
			if (mMenuShowing) {
				if (dx <= mTouchSlop) {
					showContent();
				}
			} else if (mCanSwipe && dx > mTouchSlop) {
				showMenu();
			}
			return true;
		default:
			return mCanSwipe;
		}
	}
}
