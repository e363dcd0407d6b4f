/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.MapView), which can't be had here:
 * a plain View (no map tiles are drawn) holding its overlays, centre and zoom.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	GeoPoint mCenter;
	int mZoom;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	/** 没有真实地图，路况图层无从显示 */
	public void setTraffic(boolean on) {
	}

	/** 没有真实地图，不显示缩放按钮 */
	public void setBuiltInZoomControls(boolean on) {
	}
}
