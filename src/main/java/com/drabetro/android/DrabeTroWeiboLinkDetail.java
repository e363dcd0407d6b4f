package com.drabetro.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

/**
 * 内部浏览器：打开微博、文章中的链接（extras "vedioUrl" 和 "title"）
 */
public class DrabeTroWeiboLinkDetail extends DrabeTroAbscractActivity implements View.OnClickListener {
	private ProgressBar progressBar_up;
	private TextView title_tv;
	String vedioUrl = "";
	private WebView webView;
	private WebSettings ws;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				progressBar_up.setVisibility(View.VISIBLE);
				webView.loadUrl(vedioUrl);
				break;

			case 3:
				Tool.ShowToast(DrabeTroWeiboLinkDetail.this, getString(R.string.wrong_data_null));
				break;

			case 4:
				Tool.ShowToast(DrabeTroWeiboLinkDetail.this, getString(R.string.net_isnot_response));
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_erweima_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(this);
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		Button send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setVisibility(View.GONE);
		progressBar_up = (ProgressBar) findViewById(R.id.progressBar_up);
		progressBar_up.setVisibility(View.INVISIBLE);
		cancel_btn.setOnClickListener(this);

		Intent intent = getIntent();
		vedioUrl = intent.getStringExtra("vedioUrl");
		String title = intent.getStringExtra("title");

		title_tv = (TextView) findViewById(R.id.title_tv);
		if (Tool.isStringDataNull(title)) {
			title_tv.setText(getString(R.string.WeiboInnerLink));
		} else {
			title_tv.setText(title);
		}

		webView = (WebView) findViewById(R.id.news_content_webview);
		webView.setVisibility(View.VISIBLE);
		ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebViewClient(new MyWebViewClient());

		Message msg = new Message();
		if (!Tool.isStringDataNull(vedioUrl)) {
			if (Tool.isInternet(this)) {
				msg.what = 1;
			} else {
				msg.what = 4;
			}
		} else {
			msg.what = 3;
		}
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar_up.setVisibility(View.INVISIBLE);
			super.onPageFinished(view, url);
		}
	}

	// 网页可以后退时先后退，否则关闭
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}
}
