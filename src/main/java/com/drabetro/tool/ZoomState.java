/*
 * Observable holder of zoom factor and pan point; setters call setChanged only when the value
 * really differs, so a caller's later notifyObservers reaches observers only after an actual
 * change. Setters never notify by themselves.
 */
package com.drabetro.tool;

import java.util.Observable;

/**
 * 图片缩放的状态：缩放倍数和平移位置（图片中心所在的相对位置，0~1）。
 * 改变后调用 notifyObservers() 通知显示的View重绘
 */
public class ZoomState extends Observable {

	// 最小、最大缩放倍数
	private static final float MIN_ZOOM = 0.5f;
	private static final float MAX_ZOOM = 8f;

	private float mZoom = 1f;
	private float mPanX = 0.5f;
	private float mPanY = 0.5f;

	public float getZoom() {
		return mZoom;
	}

	public void setZoom(float zoom) {
		// Clamped to 0.5..8: a request of 10 stores 8, and pinching further past a limit leaves
		// the state unchanged.
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}

	public float getPanX() {
		return mPanX;
	}

	public void setPanX(float panX) {
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public float getPanY() {
		return mPanY;
	}

	public void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}
}
