/*
 * Vertical LinearLayout that puts a header above its content and a footer below, moving both
 * through the header's top margin alone: it rests at minus the header height, reaches 0 when the
 * header is fully shown, and minus header plus footer height when the footer is.
 * onInterceptTouchEvent takes a vertical drag only when the content is at its top or bottom and
 * the matching listener is set; onTouchEvent moves the header, and release past the threshold
 * starts refreshing. Each refresh must be ended with onHeaderRefreshComplete or
 * onFooterRefreshComplete, since no pull is taken while either part is REFRESHING.
 */
package com.drabetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabetro.android.R;

/**
 * 下拉刷新、上拉加载更多的布局。 其中放一个ListView/GridView或ScrollView，
 * 列表在顶部时下拉出现头部并刷新，在底部时上拉出现底部并加载更多
 */
public class PullToRefreshView extends LinearLayout {

	// 上拉
	private static final int PULL_UP_STATE = 0;
	// 下拉
	private static final int PULL_DOWN_STATE = 1;

	/**
	 * Per-part state: pull while not fully shown, release once letting go would start loading,
	 * refreshing until the caller completes it.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	/**
	 * Screen y (getRawY) of the previous event; each move uses the difference from it and then
	 * replaces it.
	 */
	private int mLastMotionY;
	private int mTouchSlop;

	private View mHeaderView;
	private View mFooterView;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;
	private int mHeaderViewHeight;
	private int mFooterViewHeight;

	// 内容：列表或ScrollView
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;

	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	/**
	 * Which gesture is in progress, set by isRefreshViewScroll when it accepts a drag.
	 */
	private int mPullState;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		float density = getResources().getDisplayMetrics().density;
		// 56 dp in pixels; at density 2 both parts are 112 px, making the pull-up threshold 224
		// px.
		mHeaderViewHeight = (int) (56 * density);
		mFooterViewHeight = (int) (56 * density);

		mHeaderProgressBar = new ProgressBar(getContext());
		mHeaderTextView = new TextView(getContext());
		mHeaderView = buildRefreshView(mHeaderProgressBar, mHeaderTextView);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				mHeaderViewHeight);
		// 头部默认隐藏在上方
		params.topMargin = -mHeaderViewHeight;
		// Index 0 puts the header before any inflated children.
		addView(mHeaderView, 0, params);
	}

	private View buildRefreshView(ProgressBar progressBar, TextView textView) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		progressBar.setVisibility(View.GONE);
		layout.addView(progressBar, new LayoutParams(size, size));
		textView.setPadding(size / 2, 0, 0, 0);
		textView.setTextColor(0xff666666);
		layout.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		return layout;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer is added after inflation so it lands after the XML children, which the
		// content lookup needs in place.
		addFooterView();
		initContentAdapterView();
	}

	private void addFooterView() {
		mFooterProgressBar = new ProgressBar(getContext());
		mFooterTextView = new TextView(getContext());
		mFooterView = buildRefreshView(mFooterProgressBar, mFooterTextView);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT,
				mFooterViewHeight));
	}

	/**
	 * 找到放在其中的列表或ScrollView
	 */
	private void initContentAdapterView() {
		// If several children match, the last of each kind wins; header and footer are
		// LinearLayouts and never match.
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			View view = getChildAt(i);
			if (view instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) view;
			}
			if (view instanceof ScrollView) {
				mScrollView = (ScrollView) view;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// Only drags beyond the slop that isRefreshViewScroll accepts are taken; other moves
			// stay with the content. Resetting mLastMotionY makes the first move here start from
			// this point.
			if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
				mLastMotionY = y;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			// Claiming ACTION_DOWN keeps the rest of the gesture here when no child takes it.
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE) {
				footerPrepareToRefresh(deltaY);
			}
			mLastMotionY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE) {
				// A header released fully shown (margin 0 or more) starts refreshing; otherwise it
				// springs back hidden.
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP_STATE) {
				// The footer counts as fully shown once the margin reaches minus both heights,
				// e.g. -224 at density 2.
				if (Math.abs(topMargin) >= mHeaderViewHeight
						+ mFooterViewHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			return true;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 是否由本布局处理滑动(列表在顶部下拉或在底部上拉)
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		if (mAdapterView != null) {
			if (deltaY > 0) {
				if (mOnHeaderRefreshListener == null) {
					return false;
				}
				// At the top means the first visible row is position 0 and its top is not above
				// the list's top padding.
				View child = mAdapterView.getChildAt(0);
				if (child == null) {
					// 列表为空
					mPullState = PULL_DOWN_STATE;
					return true;
				}
				if (mAdapterView.getFirstVisiblePosition() == 0
						&& child.getTop() >= mAdapterView.getPaddingTop()) {
					mPullState = PULL_DOWN_STATE;
					return true;
				}
			} else if (deltaY < 0) {
				if (mOnFooterRefreshListener == null) {
					return false;
				}
				View lastChild = mAdapterView.getChildAt(mAdapterView
						.getChildCount() - 1);
				if (lastChild == null) {
					// An empty list gives no pull-up.
					return false;
				}
				// At the bottom means the last adapter item is visible and its bottom is within
				// the bottom padding.
				if (lastChild.getBottom() <= mAdapterView.getHeight()
						- mAdapterView.getPaddingBottom()
						&& mAdapterView.getLastVisiblePosition() == mAdapterView
								.getCount() - 1) {
					mPullState = PULL_UP_STATE;
					return true;
				}
			}
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			// The ScrollView is at its top at scroll 0, and at its bottom when its content height
			// fits within this layout's height plus the scroll offset.
			if (deltaY > 0 && mScrollView.getScrollY() == 0
					&& mOnHeaderRefreshListener != null) {
				mPullState = PULL_DOWN_STATE;
				return true;
			} else if (deltaY < 0
					&& mOnFooterRefreshListener != null
					&& child != null
					&& child.getMeasuredHeight() <= getHeight()
							+ mScrollView.getScrollY()) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// Text and state change only when crossing margin 0, not on every move.
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// Same idea for the footer, with the crossing point at minus header plus footer height.
		if (Math.abs(newTopMargin) >= (mHeaderViewHeight + mFooterViewHeight)
				&& mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView
					.setText(R.string.pull_to_refresh_footer_release_label);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (Math.abs(newTopMargin) < (mHeaderViewHeight + mFooterViewHeight)
				&& mFooterState != PULL_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/**
	 * 按手指移动的距离(减半)移动头部
	 */
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// The cast to int drops fractions, so a 3 px finger move shifts the header 1 px.
		float newTopMargin = params.topMargin + deltaY * 0.5f;
		// 上拉时头部不能回到可见位置，下拉时底部不能回到可见位置
		if (deltaY > 0 && mPullState == PULL_UP_STATE
				&& Math.abs(params.topMargin) <= mHeaderViewHeight) {
			// During pull-up a downward move stops while the margin is within one header height of
			// 0, so the header cannot come into view.
			return params.topMargin;
		}
		if (deltaY < 0 && mPullState == PULL_DOWN_STATE
				&& Math.abs(params.topMargin) >= mHeaderViewHeight) {
			// During pull-down an upward move stops once the margin is at or below minus the
			// header height, so the footer cannot come into view.
			return params.topMargin;
		}
		params.topMargin = (int) newTopMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
		return params.topMargin;
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// Margin 0 keeps the whole header shown while loading.
		setHeaderTopMargin(0);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		int top = mHeaderViewHeight + mFooterViewHeight;
		// Margin of minus both heights keeps the whole footer shown while loading.
		setHeaderTopMargin(-top);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView
				.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/**
	 * setLayoutParams requests a new layout, which moves the header and every view below it.
	 */
	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	private int getHeaderTopMargin() {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		return params.topMargin;
	}

	/**
	 * 下拉刷新结束，收起头部
	 * 
	 * @return 是否正处于下拉刷新中(是则由调用者去加载数据)
	 */
	public boolean onHeaderRefreshComplete() {
		// Read before the reset so the caller can tell whether a pull-down refresh was running.
		boolean wasRefreshing = mHeaderState == REFRESHING;
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderState = PULL_TO_REFRESH;
		return wasRefreshing;
	}

	/**
	 * 上拉加载结束，收起底部
	 * 
	 * @return 是否正处于上拉加载中(是则由调用者去加载数据)
	 */
	public boolean onFooterRefreshComplete() {
		boolean wasRefreshing = mFooterState == REFRESHING;
		// Returning the header margin to its rest value also hides the footer.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterState = PULL_TO_REFRESH;
		return wasRefreshing;
	}

	public void setOnHeaderRefreshListener(
			OnHeaderRefreshListener headerRefreshListener) {
		// With no listener, downward drags are refused in isRefreshViewScroll, turning pull-down
		// off; the footer listener does the same for pull-up.
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(
			OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	/**
	 * 下拉刷新的监听
	 */
	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	/**
	 * 上拉加载更多的监听
	 */
	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
