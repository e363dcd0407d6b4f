/*
 * Map overlay holding marker items in a local list. The base class reads them through size and
 * createItem after each populate call, and a tap shows the item's snippet in a short toast.
 */
package com.drabetro.cmsview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上的标注图层：活动地址的标注，点中时提示地址
 */
public class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private final List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	private final Context context;

	public CustomItemizedOverlay(Drawable defaultMarker, Context context) {
		// boundCenterBottom anchors the marker so its bottom centre sits on the map point.
		super(boundCenterBottom(defaultMarker));
		this.context = context;
	}

	public void addOverlay(OverlayItem overlayItem) {
		overlayItems.add(overlayItem);
		// populate must follow each change so the base class rebuilds its items from size and
		// createItem.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlayItems.get(i);
	}

	@Override
	public int size() {
		return overlayItems.size();
	}

	@Override
	protected boolean onTap(int index) {
		OverlayItem item = overlayItems.get(index);
		Toast.makeText(context, item.getSnippet(), Toast.LENGTH_SHORT).show();
		// Returning true marks the tap as handled by this overlay.
		return true;
	}
}
