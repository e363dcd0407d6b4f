/*
 * ListView where pressing an item's drag handle starts a drag: the row is drawn into a bitmap that
 * dispatchDraw paints over the list at the finger, the row under the finger is tracked, and the
 * list scrolls when the finger is in its top or bottom quarter. On release a move to a different,
 * in-range row is passed to the adapter's update, only if the adapter is a
 * LeftFragment.DragListAdapter. A non-null bitmap is the dragging flag, so startDrag and stopDrag
 * switch the mode.
 */
package com.drabetro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.drabetro.android.R;

/**
 * 可拖动排序的栏目列表：按住条目右边的编辑按钮上下拖动，松手后交给
 * LeftFragment.DragListAdapter.update(开始位置, 放下位置)调整顺序
 */
public class DragListView extends ListView {

	// 拖动中的条目图像
	private Bitmap mDragBitmap;
	private final Paint mDragPaint = new Paint();
	// 开始拖动的位置
	private int mDragSrcPosition;
	// 当前拖到的位置
	private int mDragPosition;
	// 手指在条目内的纵向偏移
	private int mDragPointY;
	// 当前手指的纵坐标
	private int mDragY;
	// 超出这两个边界时滚动列表
	private int mUpScrollBounds;
	private int mDownScrollBounds;

	public DragListView(Context context) {
		super(context);
		init();
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Alpha 180 of 255 makes the dragged image partly transparent.
		mDragPaint.setAlpha(180);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				// Child views are indexed from the first visible row, so the adapter position is
				// shifted.
				View item = getChildAt(position - getFirstVisiblePosition());
				if (item != null && isOnDragHandle(item, x)) {
					startDrag(item, position, y);
					// Returning true takes the gesture away from the children, so following events
					// arrive at onTouchEvent.
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 是否按在条目的拖动按钮(编辑按钮)上
	 */
	private boolean isOnDragHandle(View item, int x) {
		View handle = item.findViewById(R.id.iv_drag_list_item_2);
		if (handle != null && handle.getWidth() > 0) {
			// The hit area begins one handle width left of the handle's left edge and runs to the
			// right.
			return x >= item.getLeft() + handle.getLeft()
					- handle.getWidth();
		}
		// 没有按钮时按条目右边四分之一
		return x >= item.getLeft() + item.getWidth() * 3 / 4;
	}

	private void startDrag(View item, int position, int y) {
		// Releases a bitmap left from an earlier drag before making a new one.
		stopDrag();
		mDragSrcPosition = position;
		mDragPosition = position;
		// Offset of the finger inside the row keeps the image at the same spot under the finger
		// while dragging.
		mDragPointY = y - item.getTop();
		mDragY = y;
		mUpScrollBounds = getHeight() / 4;
		mDownScrollBounds = getHeight() * 3 / 4;
		// A zero-sized row gets no bitmap, so isDragging stays false and later events go to the
		// ListView's own handling.
		if (item.getWidth() > 0 && item.getHeight() > 0) {
			mDragBitmap = Bitmap.createBitmap(item.getWidth(),
					item.getHeight(), Bitmap.Config.ARGB_8888);
			item.draw(new Canvas(mDragBitmap));
		}
		invalidate();
	}

	private void stopDrag() {
		if (mDragBitmap != null) {
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		invalidate();
	}

	private boolean isDragging() {
		return mDragBitmap != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isDragging()) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			onDrag(y);
			break;
		case MotionEvent.ACTION_UP:
			// The release point updates the target first; the image is removed before onDrop so
			// the list redraws without it.
			onDrag(y);
			stopDrag();
			onDrop();
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		default:
			break;
		}
		return true;
	}

	private void onDrag(int y) {
		mDragY = y;
		// x 0 is used, so only the row at the finger's height matters.
		int position = pointToPosition(0, y);
		if (position != INVALID_POSITION) {
			mDragPosition = position;
		} else if (getChildCount() > 0) {
			// 拖出列表的上方或下方
			if (y < getChildAt(0).getTop()) {
				// Above the first row or below the last, the target is clamped to the first or
				// last visible position.
				mDragPosition = getFirstVisiblePosition();
			} else if (y > getChildAt(getChildCount() - 1).getBottom()) {
				mDragPosition = getLastVisiblePosition();
			}
		}
		// 拖到边界附近时滚动列表
		int scrollHeight = 0;
		// Bounds are a quarter of the list height, taken at drag start; each move inside them
		// scrolls 8 px.
		if (y < mUpScrollBounds) {
			scrollHeight = -8;
		} else if (y > mDownScrollBounds) {
			scrollHeight = 8;
		}
		if (scrollHeight != 0) {
			smoothScrollBy(scrollHeight, 0);
		}
		invalidate();
	}

	private void onDrop() {
		// Dropping on the start row or outside 0..getCount()-1 changes nothing.
		if (mDragPosition == mDragSrcPosition || mDragPosition < 0
				|| mDragPosition >= getCount()) {
			return;
		}
		if (getAdapter() instanceof LeftFragment.DragListAdapter) {
			((LeftFragment.DragListAdapter) getAdapter()).update(
					mDragSrcPosition, mDragPosition);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isDragging()) {
			// Drawn after the children so it sits on top; its top is the finger y minus the offset
			// taken at startDrag.
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragPointY,
					mDragPaint);
		}
	}
}
