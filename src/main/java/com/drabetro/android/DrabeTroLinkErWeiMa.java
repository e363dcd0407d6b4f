/*
 * Shows a web page whose address arrives as the "content" intent extra, inside a WebView under a
 * title bar with a progress bar. onCreate sets up the views and WebView settings, then picks a
 * message code and sends it to the handler, which either loads the address or shows a toast. The
 * WebViewClient keeps followed links in the same view and hides the progress bar when a page
 * finishes, while the chrome client copies page titles into the title text. CloseMe registration
 * and the analytics pause and resume calls bracket the activity's life.
 */
package com.drabetro.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

public class DrabeTroLinkErWeiMa extends DrabeTroAbscractActivity implements View.OnClickListener{
	DrabeTro app;
	private ProgressBar progressBar_up;
	private TextView title_tv;
	String content = "";
	private WebView webView;
	private WebSettings ws;
	/**
	 * Messages come only from onCreate; case 1 uses content, progressBar_up and webView directly,
	 * so all three must be set before the message is sent.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message message){
			switch (message.what){
				//二微码
				case 1:
					progressBar_up.setVisibility(View.VISIBLE);
					webView.loadUrl(content);
					break;
				
				case 3:
					 Tool.ShowToast(DrabeTroLinkErWeiMa.this, getString(R.string.wrong_data_null));
				    break;  
				    
				case 4:
					Tool.ShowToast(DrabeTroLinkErWeiMa.this, getString(R.string.net_isnot_response));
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
		this.progressBar_up = (ProgressBar) findViewById(R.id.progressBar_up);
		cancel_btn.setOnClickListener(this);
		
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.detail));
		
		Intent intent = getIntent();
		content = intent.getStringExtra("content");
		
		webView = (WebView) findViewById(R.id.news_content_webview);
		webView.setVisibility(View.VISIBLE);
		webView.setOnClickListener(this);
		ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);

		ws.setSupportZoom(false);

		ws.setTextSize(WebSettings.TextSize.NORMAL);
		// A cached copy is used whenever one exists, even a stale one, and the network is tried
		// only when none is cached.
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 缓存处理
		webView.setWebViewClient(new MyWebViewClient());

		// WebChromeClient类：辅助WebView处理JavaScript的对话框\网站图标\网站标题\加载进度等
		webView.setWebChromeClient(new myWebviewChromeClient());

		// Emptiness is checked before the network, so an empty extra gives 3 even when offline,
		// while a non-empty address with no connection gives 4 and nothing loads.
		Message msg = new Message();
		if(!Tool.isStringDataNull(content)) {							
			if(Tool.isInternet(this)){
				msg.what = 1;
			}else{
				msg.what = 4;
			}
		}else {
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
			// Loading the url here and returning true keeps each followed link inside this
			// WebView.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar_up.setVisibility(View.INVISIBLE);
			webView.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}

	}

	class myWebviewChromeClient extends WebChromeClient{
		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Empty titles are skipped so the "detail" label set in onCreate stays.
			if(!Tool.isStringDataNull(title)){
				title_tv.setText(title);
			}
			super.onReceivedTitle(view, title);
		}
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
		// Removes the entry added to CloseMe in onCreate.
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}

}
