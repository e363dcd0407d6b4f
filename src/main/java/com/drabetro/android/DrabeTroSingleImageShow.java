/*
 * Shows one image, loaded from a URL or a local file path, in a zoomable view with back and save
 * buttons. onCreate wires the views and starts a background thread that fills the static bitmap.
 * That thread then posts message 0 to the handler, which runs on the UI thread and either shows
 * the bitmap or shows an error toast, hiding the progress bar in both cases. The zoom buttons and
 * the touch listener share one ZoomState that the view reads.
 */
package com.drabetro.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.drabetro.tool.CloseMe;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.SimpleZoomListener;
import com.drabetro.tool.Tool;
import com.drabetro.tool.ZoomState;
import com.drabetro.view.ImageZoomView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;

public class DrabeTroSingleImageShow extends DrabeTroAbscractActivity implements
		OnClickListener {

	private Button back_image;
	private Button save_image;
	private ZoomControls zoomCtrl;
	private ImageZoomView imageZoomView;
	private ZoomState mZoomState;
	private SimpleZoomListener mZoomListener;
	private ProgressBar progressBar_up;

	private String url;
	/**
	 * Static, so every instance of this activity shares it: the loader thread writes it, and the
	 * handler and the save action read it.
	 */
	private static Bitmap bitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		   CloseMe.add(this);
		url = getIntent().getStringExtra("url");
		imageZoomView = (ImageZoomView) findViewById(R.id.image_data);
		zoomCtrl = (ZoomControls) findViewById(R.id.zoomCtrl);
		zoomCtrl.setVisibility(View.GONE);

		save_image = (Button) findViewById(R.id.save_image);
		save_image.setOnClickListener(this);
		back_image = (Button) findViewById(R.id.back_image);
		back_image.setOnClickListener(this);
		progressBar_up = (ProgressBar) findViewById(R.id.progressBar_up);
		progressBar_up.setVisibility(View.VISIBLE);
		// Load the image from the network or a local file off the UI thread
		Thread loadThread = new Thread() {
			@Override
			public void run() {
				bitmap = null;// 不显示上一张图片
				// Any value containing "http" anywhere is fetched over the network; anything else
				// is treated as a file path, and bitmap stays null if that file does not exist.
				if (url.contains("http")){
					bitmap = ImageUtil.returnBitMap(url);
				} else {
					File f = new File(url);
					if (f.exists()) {
						bitmap = ImageUtil.compressPicToBitmap(f);
					}
				}
				// Sent whether or not loading succeeded, so the handler always gets to hide the
				// progress bar.
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		};
		loadThread.start();
		// The view and the listener are given the same ZoomState, so changes from touch and from
		// the zoom buttons both reach the state the view draws from.
		mZoomState = new ZoomState();
		mZoomListener = new SimpleZoomListener();
		mZoomListener.setZoomState(mZoomState);
		imageZoomView.setZoomState(mZoomState);
		imageZoomView.setOnTouchListener(mZoomListener);

		setZoomCtrls();
		imageZoomView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setFullScreen();
			}
		});
	}

	private void setFullScreen() {
		if (zoomCtrl != null) {
			if (zoomCtrl.getVisibility() == View.VISIBLE) {
				zoomCtrl.setVisibility(View.GONE);
				zoomCtrl.hide();
			} else if (zoomCtrl.getVisibility() == View.GONE) {
				zoomCtrl.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_single_imageshow;
	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs there and may touch
	 * views, which the loader thread must not do.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (!Tool.isObjectDataNull(bitmap)) {
					imageZoomView.setImage(bitmap);
					progressBar_up.setVisibility(View.GONE);
				} else {
					progressBar_up.setVisibility(View.GONE);
					Toast.makeText(DrabeTroSingleImageShow.this, R.string.wrong_data_null, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		};
	};

	private void setZoomCtrls() {
		zoomCtrl.setOnZoomInClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				float z = mZoomState.getZoom();
				// Each press adds 0.25, e.g. 1.0 becomes 1.25; notifyObservers lets the observing
				// view pick up the change.
				z = z + 0.25f;
				mZoomState.setZoom(z);
				mZoomState.notifyObservers();
			}
		});
		zoomCtrl.setOnZoomOutClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				float z = mZoomState.getZoom();
				z = z - 0.25f;
				mZoomState.setZoom(z);
				mZoomState.notifyObservers();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.save_image:
			// The failure text stays as the message if saveImage throws FileNotFoundException;
			// otherwise the string it returns is shown.
			String sts = getString(R.string.saveFaliure);
			String[] strs = url.split("/");
			try {
				// The name is the MD5 of the whole URL plus everything from its last dot, e.g.
				// ".../a.jpg" gives the hash followed by ".jpg", so the URL must contain a dot.
				sts = ImageUtil.saveImage(Tool.md5(url)+url.substring(url.lastIndexOf(".")),
						bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Toast.makeText(DrabeTroSingleImageShow.this, sts, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports the pause to Umeng analytics, paired with the onResume call below.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		   // Undoes the CloseMe.add made in onCreate.
		   CloseMe.remove(this);
		  System.gc();
		super.onDestroy();
	}
}
