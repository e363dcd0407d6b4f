/*
 * View that draws one bitmap according to a ZoomState and observes that state, so each
 * notifyObservers after a change calls invalidate and a fresh onDraw. setZoomState moves the
 * registration from the old state to the new one. Drawing is skipped until a non-recycled bitmap
 * and a state are present and both the view and the bitmap have non-zero size.
 */
package com.drabetro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.drabetro.tool.ZoomState;

import java.util.Observable;
import java.util.Observer;

/**
 * 可缩放、拖动的单张图片显示。缩放倍数1时图片完整居中显示，
 * ZoomState的平移位置(0~1)是显示在View中心的图片上的点
 */
public class ImageZoomView extends View implements Observer {

	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF mRectDst = new RectF();
	private Bitmap mBitmap;
	private ZoomState mState;

	public ImageZoomView(Context context) {
		super(context);
	}

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setZoomState(ZoomState state) {
		if (mState != null) {
			// Unregisters from the previous state so its changes no longer redraw this view.
			mState.deleteObserver(this);
		}
		mState = state;
		if (mState != null) {
			mState.addObserver(this);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mBitmap.isRecycled() || mState == null) {
			return;
		}
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		int bitmapWidth = mBitmap.getWidth();
		int bitmapHeight = mBitmap.getHeight();
		if (viewWidth == 0 || viewHeight == 0 || bitmapWidth == 0
				|| bitmapHeight == 0) {
			return;
		}
		// 适应View大小的比例，再乘缩放倍数
		float fitScale = Math.min((float) viewWidth / bitmapWidth,
				(float) viewHeight / bitmapHeight);
		// Example: 400x800 view, 800x400 bitmap: fitScale is min(0.5, 2) = 0.5, zoom 2 gives scale
		// 1, drawn 800x400.
		float scale = fitScale * mState.getZoom();
		float width = bitmapWidth * scale;
		float height = bitmapHeight * scale;
		// Puts the pan point at the view centre: pan 0.5 with drawn width 800 in a 400-wide view
		// gives left 200 - 400 = -200, so the image middle sits at x 200.
		mRectDst.left = viewWidth / 2f - mState.getPanX() * width;
		mRectDst.top = viewHeight / 2f - mState.getPanY() * height;
		mRectDst.right = mRectDst.left + width;
		mRectDst.bottom = mRectDst.top + height;
		canvas.drawBitmap(mBitmap, null, mRectDst, mPaint);
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}
}
