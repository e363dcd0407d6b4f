/*
 * Shows one address as a pin on a Baidu map. onCreate reads the latitude, longitude and address
 * from the launching intent, starts the map manager, adds a single overlay item at that point and
 * centres the map on it at zoom 12. The map manager is started in onResume, stopped in onPause and
 * destroyed in onDestroy. The activity is registered with CloseMe on create and removed on
 * destroy.
 */
package com.drabetro.android;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.drabetro.cmsview.CustomItemizedOverlay;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 功能说明：显示地址
 */
public class DrabeTroActionMapShow extends MapActivity implements OnClickListener {

	private MapView mapView;

	private MapController mapController;

	private BMapManager mapManager;

	private float lat;
	
	private float lng;
	
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds the content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_map_show);
		CloseMe.add(this);
		Button btnCancel = (Button) this.findViewById(R.id.cancel_btn);
		Button btnSend = (Button) this.findViewById(R.id.send_btn);
		btnSend.setVisibility(View.GONE);
		btnCancel.setOnClickListener(this);
		final TextView titlle = (TextView) this.findViewById(R.id.title_tv);
		titlle.setText(getString(R.string.ActionAddressShow));
		
		Intent intent = getIntent();
		//经纬度
		if(intent.getFloatExtra("lat", 0) != 0){
			 lat = intent.getFloatExtra("lat", 0);
		}
		if(intent.getFloatExtra("lng", 0) != 0){
			 lng = intent.getFloatExtra("lng", 0);
		}
		// When Tool.isStringDataNull flags the extra, address stays null and the overlay item gets
		// a null title and snippet.
		if (!Tool.isStringDataNull(intent.getStringExtra("address"))) {
			address = intent.getStringExtra("address");
		}
		mapManager = new BMapManager(getApplication());
		mapManager.init("YOUR_BAIDU_MAP_KEY", null);
		super.initMapActivity(mapManager);
		mapView = (MapView) findViewById(R.id.map_show);
		mapView.setTraffic(true);
		mapView.setBuiltInZoomControls(true);
		
		Drawable icon = getResources().getDrawable(R.drawable.tip);
		// Without bounds the drawable has no size, so the marker would not be drawn.
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		
		CustomItemizedOverlay itemizedOverlay = new CustomItemizedOverlay(icon, this);
		// GeoPoint takes microdegrees, so a latitude of 39.9 becomes 39900000.
		GeoPoint point = new GeoPoint((int)(lat*1e6), (int)(lng*1e6));
		OverlayItem overlayItem = new OverlayItem(point, address, address);
		itemizedOverlay.addOverlay(overlayItem);
		List<Overlay> list = mapView.getOverlays();
		list.add(itemizedOverlay);
		mapController = mapView.getController();
		mapController.setCenter(point);
		mapController.setZoom(12);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Null after destroy is what the onPause and onResume checks guard against.
		if (mapManager != null) {
			mapManager.destroy();
			mapManager = null;
		}
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onClick(View view){
		// Only the cancel button has this listener, because the send button is hidden.
		switch (view.getId()) {
		case R.id.cancel_btn:
			this.finish();
			break;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	    if (mapManager != null) {
	    	mapManager.stop();
	    }
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		if (mapManager != null) {
			mapManager.start();
		}
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
