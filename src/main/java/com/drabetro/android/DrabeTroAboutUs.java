/*
 * Shows one of three pages in a WebView, chosen by the "aboutType" intent extra. Type 0 shows the
 * bundled about.html with its "{0}" placeholder replaced by the app version name. Type 1 shows the
 * bundled disclaimer page, and type 2 shows a server page built from HttpHelper's host. The
 * activity adds itself to CloseMe in onCreate and removes itself in onDestroy, and reports pause
 * and resume to the analytics agent.
 */
package com.drabetro.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.drabetro.net.HttpHelper;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class DrabeTroAboutUs extends DrabeTroAbscractActivity implements
		View.OnClickListener {
	private WebView webView;
	private String needUrl;
	private int aboutType;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_about;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(DrabeTroAboutUs.this);
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		Button send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setVisibility(View.GONE);
		cancel_btn.setOnClickListener(this);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		webView = (WebView) findViewById(R.id.news_content_webview);
		Intent intent = getIntent();
		// A missing extra falls back to 0, so the about page is the default.
		aboutType = intent.getIntExtra("aboutType", 0);
		switch (aboutType) {
		case 0:
			try {
				InputStream in = getResources().getAssets().open("about.html");
				// The whole asset length is taken from available(), so one read fills a buffer
				// sized to the file.
				int length = in.available();
				byte[] buffer = new byte[length];
				in.read(buffer);
				String res = EncodingUtils.getString(buffer, "UTF-8");
				in.close();
				// Every "{0}" in the HTML is replaced before loading, so the page itself shows the
				// current version.
				res = res.replace("{0}", Tool.getAppVersionName(DrabeTroAboutUs.this));
				title_tv.setText(getString(R.string.aboutUs));
				webView.loadDataWithBaseURL(null, res, "text/html", "UTF-8",
						null);
				break;
			} catch (IOException e) {
				e.printStackTrace();

			}
			// when the about page cannot be read, the disclaimer is shown instead
		case 1:
			needUrl = "file:///android_asset/disclaimer.html";
			title_tv.setText(getString(R.string.disclaimer));
			webView.loadUrl(needUrl);
			break;
		case 2:
			// A plain WebViewClient keeps links on the server page inside this WebView rather than
			// passing them to another app.
			webView.setWebViewClient(new WebViewClient());
			needUrl = "http://" + HttpHelper.getHost() + "/mobile/index.php?app=mobile&controller=index&action=moreapp&app_version="+Tool.getAppVersionName(DrabeTroAboutUs.this)
					+ "&system_name=Android";
			title_tv.setText(getString(R.string.moreApp));
			webView.loadUrl(needUrl);
			break;
		// Any other value leaves the WebView blank and the title unchanged.
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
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
		CloseMe.remove(DrabeTroAboutUs.this);
		System.gc();
		super.onDestroy();
	}

}
