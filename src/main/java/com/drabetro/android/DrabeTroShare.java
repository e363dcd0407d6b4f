package com.drabetro.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drabetro.share.AccessInfo;
import com.drabetro.share.AppConfig;
import com.drabetro.share.SinaWeiboHelper;
import com.drabetro.share.qq.QqShare;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.drabetro.tool.WordCount;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compose screen that posts new text, reposts or comments to Sina or QQ weibo, or hands the text
 * to the system share chooser. The intent's shareType picks the target and transmitOrComent picks
 * the action.
 */
public class DrabeTroShare extends DrabeTroAbscractActivity implements
		OnClickListener {

	private Button send_btn;
	private EditText share_content;
	private TextView title_tv;
	String shareType = "";
	/**
	 * 0 posts new text, 1 reposts and 2 comments. Any other value sends nothing, though the result
	 * message is still posted.
	 */
	private int transmitOrComent;
	private String weiboid;
	private String defaultContent = "";
	/**
	 * Written by the Sina worker thread and read by the handler when message 0 arrives. The screen
	 * closes only when it is true.
	 */
	boolean isSuccess = false;
	/**
	 * Raw QQ response, parsed when message 1 arrives. Empty text counts as failure.
	 */
	String qqWeiboBack = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);			            
		super.onCreateDefault(savedInstanceState);
		CloseMe.add(this);
		// SDK is the API level as a string, so the theme applies from level 15 up.
		if (Integer.parseInt(Build.VERSION.SDK) > 14)
			this.setTheme(R.style.Apptheme);
		// A null or empty shareType closes the screen, but onCreate still carries on and wires the
		// views below.
		if (Tool.isStringDataNull(getIntent().getStringExtra("shareType"))) {
			finish();
			Tool.ShowToast(this, getString(R.string.wrong_data_type));
		} else {
			shareType = getIntent().getStringExtra("shareType");
			defaultContent = getIntent().getStringExtra("defaultContent");
			transmitOrComent = getIntent().getIntExtra("transmitOrComent", 0);
			// Only repost and comment target an existing post, so weiboid is read just for them.
			if (transmitOrComent != 0) {
				weiboid = getIntent().getStringExtra("weiboid");
			}
		}
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setBackgroundResource(R.drawable.btn_blue_status);
		send_btn.setText(getString(R.string.SubmitShare));
		cancel_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.WeiboShare));
		// Needs send_btn, title_tv and the intent values already set.
		setTitle();
		share_content = (EditText) findViewById(R.id.share_content);
		share_content.requestFocus();
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		TextView overWordCount = (TextView) findViewById(R.id.overWordCount);
		WordCount myWordCount = new WordCount(share_content, overWordCount);
	
		// The counter shows the maximum at first. The listener is attached before the default text
		// is set, so that text is counted too.
		overWordCount.setText(myWordCount.getMaxCount()+"");
		share_content.addTextChangedListener(myWordCount);
		if (!Tool.isStringDataNull(defaultContent)) {
			share_content.setText(defaultContent);
			share_content.setSelection(share_content.getText().toString()
					.length());
		}
		
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_app_share;
	}

	/**
	 * Runs on the UI thread. 0 is the Sina result, 1 the QQ result and 4 means no network.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// On failure the screen stays open so the text can be sent again.
				if (isSuccess) 	finish();
				break;
			case 1:
				if(Tool.isStringDataNull(qqWeiboBack)){
					Tool.ShowToast(DrabeTroShare.this, getString(R.string.DoneFaliuer));
				}else{
					try {
						JSONObject responseMes = new JSONObject(qqWeiboBack);
						// Only a JSON "msg" of "ok" counts as success. A missing key throws and
						// falls into the failure toast below.
						if("ok".equals(responseMes.get("msg"))){
							Tool.ShowToast(DrabeTroShare.this, getString(R.string.DoneWell));
							finish();
						}else{
							Tool.ShowToast(DrabeTroShare.this, getString(R.string.DoneFaliuer));
						}
					} catch (JSONException e) {
						Tool.ShowToast(DrabeTroShare.this, getString(R.string.DoneFaliuer));
					}
				}
				break;
			case 4:
				Tool.ShowToast(DrabeTroShare.this,
						getString(R.string.net_isnot_response));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden for every button before acting.
		imm.hideSoftInputFromWindow(share_content.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.send_btn:
			Message msg = new Message();
			if (!Tool.isInternet(DrabeTroShare.this)) {
				msg.what = 4;
				handler.sendMessage(msg);
				break;
			}
			// Two spaces are appended to every message, so the empty check must trim.
			// Whitespace-only input refocuses the field instead of sending.
			final String shareMessage = share_content.getText().toString()+"  ";
			if (Tool.isStringDataNull(shareMessage.trim())) {
				share_content.requestFocus();
				return;
			}
			if ("sina".equals(shareType) || shareType == "sina") {
				if (SinaWeiboHelper.isWeiboNull()) {
					SinaWeiboHelper.initWeibo(this);
				}
				AppConfig cfgHelper = AppConfig.getAppConfig(DrabeTroShare.this);
				final AccessInfo access = cfgHelper.getAccessInfo();
				// With a stored token the post is sent at once on a worker thread behind a
				// spinner. Otherwise the authorize flow gets the text, mode and weiboid, and this
				// screen closes when it returns true.
				if (access != null) {
					/* 采用已存在的accesstoken直接分享 */
					SinaWeiboHelper.progressDialog = new ProgressDialog(
							DrabeTroShare.this);
					SinaWeiboHelper.progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					SinaWeiboHelper.progressDialog
							.setMessage(getString(R.string.sharing));
					SinaWeiboHelper.progressDialog.setCancelable(true);
					SinaWeiboHelper.progressDialog.show();
					Thread statusUpdateThread = new Thread() {
						@Override
						public void run() {
							// The token is set on the worker thread just before the call that uses
							// it.
							SinaWeiboHelper.setAccessToken(
									access.getAccessToken(),
									access.getAccessSecret(),
									access.getExpiresIn());
							switch (transmitOrComent) {
							case 0:
								isSuccess = SinaWeiboHelper.shareMessage(DrabeTroShare.this, shareMessage);
								break;
							case 1:
								isSuccess = SinaWeiboHelper.reShareMessage(DrabeTroShare.this, shareMessage,weiboid);
								break;
							case 2:
								isSuccess = SinaWeiboHelper.commentMessage(DrabeTroShare.this, shareMessage,weiboid);
								break;
							default:
								break;
							}
							// Sent whatever the outcome; the handler decides from isSuccess.
							Message msg = new Message();
							msg.what = 0;
							handler.sendMessage(msg);
						}
					};
					statusUpdateThread.start();
				} else {
					/* 用授权界面来分享 */
					if (SinaWeiboHelper.authorize(DrabeTroShare.this,
							shareMessage,transmitOrComent,weiboid)) {
						finish();
					}
				}
			} else if ("qq".equals(shareType) || shareType == "qq") {
				// Index 0 holds the token and index 1 the secret.
				String[] oauth_token_array = Tool.fetchUserQQToken(this);
				final String oauth_token = oauth_token_array[0];
				final String oauth_token_secret = oauth_token_array[1];
				// With either part missing only the QQ login runs. The text is not sent and no
				// result message is posted.
				if (Tool.isStringDataNull(oauth_token)
						|| Tool.isStringDataNull(oauth_token_secret)) {
					new Thread(new Runnable() {
						public void run() {
				           try{
				        	   QqShare.qqWeibo(DrabeTroShare.this);
				           }catch(Exception e){
				        	   e.printStackTrace();
				           }		
						}
					}).start();
				} else {
					new Thread(new Runnable() {
						public void run() {
							switch (transmitOrComent) {
							case 0:
								qqWeiboBack = QqShare
										.sendqqWeibo(DrabeTroShare.this,
												shareMessage);
								break;
							case 1:
								qqWeiboBack = QqShare
										.reSendqqWeibo(DrabeTroShare.this,
												shareMessage, weiboid);
								break;
							case 2:
								qqWeiboBack = QqShare
										.CommentQqWeibo(DrabeTroShare.this,
												shareMessage, weiboid);
								break;
							default:
								break;
							}
							// Always posted; an empty qqWeiboBack counts as failure.
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}).start();
				}
			} else {
				// Any other shareType goes to the chooser as plain text, and this screen stays
				// open.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				startActivity(Intent.createChooser(intent,
						getString(R.string.ChooseShareWay)));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Comments share one title for every target. An unknown mode keeps the texts set in onCreate.
	 */
	public void setTitle() {
		switch (transmitOrComent) {
		case 0:
			send_btn.setText(getString(R.string.SubmitShare));
			if ("sina".equals(shareType) || shareType == "sina") {
				title_tv.setText(getString(R.string.sinaWeiboShare));
			} else if ("qq".equals(shareType) || shareType == "qq") {
				title_tv.setText(getString(R.string.qqWeiboShare));
			} else {
				title_tv.setText(getString(R.string.otherWeiboShare));
			}
			break;
		case 1:
			send_btn.setText(getString(R.string.SubmitTransmit));
			if ("sina".equals(shareType) || shareType == "sina") {
				title_tv.setText(getString(R.string.sinaWeiboTransmit));
			} else if ("qq".equals(shareType) || shareType == "qq") {
				title_tv.setText(getString(R.string.qqWeiboTransmit));
			} else {
				title_tv.setText(getString(R.string.otherWeiboTransmit));
			}
			break;
		case 2:
			send_btn.setText(getString(R.string.SubmitComent));
			title_tv.setText(getString(R.string.WeiboComent));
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
		   // Pairs with CloseMe.add in onCreate.
		   CloseMe.remove(this);
		  System.gc();
		super.onDestroy();
	}
}
