/*
 * Turns touch events on a view into changes of a shared ZoomState: one finger pans, two fingers
 * pinch-zoom, and a touch that never left the touch slop becomes a click on ACTION_UP.
 * setZoomState must be called first; until then onTouch returns false. Each change is followed by
 * notifyObservers, so observers of the state redraw.
 */
package com.drabetro.tool;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 图片缩放View的触摸监听：单指拖动平移，双指捏合缩放，轻点当作点击
 */
public class SimpleZoomListener implements View.OnTouchListener {

	private ZoomState mState;

	/**
	 * Last position of the panning finger; each move pans by the difference from it and then
	 * replaces it.
	 */
	private float mX;
	private float mY;
	/**
	 * Where the first finger went down, used only for the touch-slop test.
	 */
	private float mDownX;
	private float mDownY;
	/**
	 * Finger spacing at the previous pinch step; zoom is multiplied by new spacing over this one.
	 */
	private float mDistance;
	/**
	 * Set once the gesture pans past the slop or adds a second finger, so ACTION_UP no longer
	 * counts as a click.
	 */
	private boolean mMoved;

	public void setZoomState(ZoomState state) {
		mState = state;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mState == null) {
			return false;
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mX = mDownX = event.getX();
			mY = mDownY = event.getY();
			mMoved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() >= 2) {
				mDistance = distance(event);
				mMoved = true;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的手指继续平移，从它现在的位置开始
			int up = event.getActionIndex();
			// With two pointers the remaining one is the other of indexes 0 and 1; restarting
			// mX/mY from it keeps the next pan from jumping by the distance between the fingers.
			int rest = up == 0 ? 1 : 0;
			mX = event.getX(rest);
			mY = event.getY(rest);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				float distance = distance(event);
				if (mDistance > 0 && distance > 0) {
					// Example: fingers 200 px apart move to 300 px, so zoom 1 becomes 1.5;
					// ZoomState clamps the result.
					mState.setZoom(mState.getZoom() * distance / mDistance);
					mState.notifyObservers();
				}
				mDistance = distance;
			} else {
				float x = event.getX();
				float y = event.getY();
				int slop = ViewConfiguration.get(v.getContext())
						.getScaledTouchSlop();
				// Until the finger leaves the slop square around the down point, moves are ignored
				// and the touch can still be a click.
				if (!mMoved && Math.abs(x - mDownX) < slop
						&& Math.abs(y - mDownY) < slop) {
					break;
				}
				mMoved = true;
				if (v.getWidth() > 0 && v.getHeight() > 0) {
					// The drag becomes a fraction of the view size divided by zoom, subtracted so
					// the image follows the finger: at zoom 2 a drag across the full width lowers
					// panX by 0.5.
					float dx = (x - mX) / v.getWidth();
					float dy = (y - mY) / v.getHeight();
					mState.setPanX(mState.getPanX() - dx / mState.getZoom());
					mState.setPanY(mState.getPanY() - dy / mState.getZoom());
					mState.notifyObservers();
				}
				mX = x;
				mY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				v.performClick();
			}
			break;
		default:
			break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
