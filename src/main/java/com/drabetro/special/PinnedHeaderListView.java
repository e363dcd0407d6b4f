/*
 * Extends ListView to draw one extra header over its rows, either pinned at the top or slid upward
 * as the next section arrives. The header is not a child view: the list measures it in onMeasure,
 * lays it out in onLayout and draws it last in dispatchDraw so it covers the rows.
 * configureHeaderView asks the adapter for a position's header state and lets it fill in the
 * header's content and opacity. It does nothing unless both a header view and a
 * PinnedHeaderAdapter are set.
 */
package com.drabetro.special;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：当前分组的标题固定在列表顶部，下一组的标题到达时把它推上去
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * 提供固定标题状态和内容的适配器
	 */
	public interface PinnedHeaderAdapter {
		// 不显示固定标题
		public static final int PINNED_HEADER_GONE = 0;
		// 显示在顶部
		public static final int PINNED_HEADER_VISIBLE = 1;
		// 被下一组的标题推上去
		public static final int PINNED_HEADER_PUSHED_UP = 2;

		/**
		 * Returns one of the three PINNED_HEADER_ constants for the given list position.
		 */
		int getPinnedHeaderState(int position);

		/**
		 * Fills the header for the position; alpha is 255 when pinned and falls toward 0 as the
		 * header is pushed away.
		 */
		void configurePinnedHeader(View header, int position, int alpha);
	}

	private static final int MAX_ALPHA = 255;

	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	/**
	 * Set by configureHeaderView and read by dispatchDraw.
	 */
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		// 固定标题代替了顶部的渐隐
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter that does not implement PinnedHeaderAdapter leaves mAdapter null, which turns
		// configureHeaderView into a no-op.
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter
				: null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// Measured with the list's own specs, so it can be as wide as the list.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			// Each layout puts the header back at the top, then the state of the first visible row
			// decides its real place.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * 按第一个可见的位置放置固定标题
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		int state = mAdapter.getPinnedHeaderState(position);
		switch (state) {
		case PinnedHeaderAdapter.PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
			// Laid out again only when it was moved, to avoid needless layout work.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			if (firstView == null) {
				mHeaderViewVisible = false;
				break;
			}
			// The header slides up as the first row's bottom rises above the header's height. With
			// headerHeight 40 and bottom 30, y = -10 and alpha = 255 * 30 / 40 = 191; at bottom 0
			// it is fully off screen with alpha 0.
			int bottom = firstView.getBottom();
			int headerHeight = mHeaderView.getHeight();
			int y;
			int alpha;
			if (bottom < headerHeight) {
				y = bottom - headerHeight;
				alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
			} else {
				y = 0;
				alpha = MAX_ALPHA;
			}
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight
						+ y);
			}
			mHeaderViewVisible = true;
			break;
		default:
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the rows so it sits on top of them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
