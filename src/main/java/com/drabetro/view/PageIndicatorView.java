/*
 * Draws mTotalPage dots in a row, right-aligned inside the right padding and vertically centred,
 * with the dot at mCurrentPage in the highlight colour. setTotalPage pulls the current page back
 * into range and setCurrentPage ignores indexes outside 0..total-1, so the current page is valid
 * whenever there is at least one page.
 */
package com.drabetro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图的页码指示：每页一个圆点，当前页的圆点高亮
 */
public class PageIndicatorView extends View {

	private int mTotalPage = 0;
	private int mCurrentPage = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicatorView(Context context) {
		super(context);
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTotalPage(int nPageNum) {
		mTotalPage = nPageNum;
		if (mCurrentPage >= mTotalPage) {
			// Shrinking the total moves the current page to the new last page; a total of 0 gives
			// -1, which the next check raises to 0.
			mCurrentPage = mTotalPage - 1;
		}
		if (mCurrentPage < 0) {
			mCurrentPage = 0;
		}
		invalidate();
	}

	public int getTotalPage() {
		return mTotalPage;
	}

	public void setCurrentPage(int nPageIndex) {
		if (nPageIndex < 0 || nPageIndex >= mTotalPage) {
			return;
		}
		if (mCurrentPage != nPageIndex) {
			mCurrentPage = nPageIndex;
			invalidate();
		}
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTotalPage <= 0) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		float radius = 3 * density;
		float space = 6 * density;
		// Example at density 2: radius 6 and space 12, so 5 dots take 5*12 + 4*12 = 108 px; the
		// first centre is one radius in from the row's left end.
		float width = mTotalPage * radius * 2 + (mTotalPage - 1) * space;
		// 圆点靠右排列
		float x = getWidth() - getPaddingRight() - width + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < mTotalPage; i++) {
			mPaint.setColor(i == mCurrentPage ? 0xffffffff : 0xff888888);
			canvas.drawCircle(x, y, radius, mPaint);
			x += radius * 2 + space;
		}
	}
}
