/*
 * Shows a linked news article in a WebView and offers favourite, comment and share actions for it.
 * onCreate reads contentid from the launching intent, records the item as read in a local table,
 * and calls runQuest, whose worker thread fetches the LinkToNews record. That thread hands results
 * to the handler, which loads the page's link on the UI thread or shows a not-responding toast.
 * The linkToNews field is written by the worker thread and read by onClick. Until that record
 * arrives, favourite and comment show a can't-be-used toast, and share text falls back to
 * "@DrabeTro#".
 */
package com.drabetro.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.drabetro.db.FavDBHelper;
import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.model.Favdata;
import com.drabetro.model.LinkToNews;
import com.drabetro.model.NewsDealInfo;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.TimeUtil;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class DrabeTroLinktoDetail extends DrabeTroAbscractActivity implements View.OnClickListener{
    private ProgressBar loading_progressBar;
	private WebView webView;
	private WebSettings ws;
	private LayoutInflater inflater;
	private View layout;
	private PopupWindow pop;
	/**
	 * Stays 0 when the intent carries no contentid extra. Zero blocks the fetch, favourite and
	 * comment paths.
	 */
	private int contentid;
	ImageView tool_favorite_imgBtn;
	private ImageView tool_free_imgBtn;
	/**
	 * Null until the worker thread's request returns. A non-empty value is the precondition for
	 * message 1 and for the favourite and comment actions.
	 */
	LinkToNews linkToNews;
	/**
	 * A single Toast is reused and only its text changes, so quick repeated messages replace each
	 * other instead of queueing.
	 */
	Toast toast;

	/**
	 * Built while the activity is constructed, so it binds to the main looper and its cases run on
	 * the UI thread. Message 2 comes from a missing id or an empty fetch result. Message 4 comes
	 * from runQuest when there is no id or no network.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message message){
			switch (message.what){
				case 1:
					webView.loadUrl(linkToNews.getLinkto());
					break;	
					
				case 2:
					toast.setText(R.string.net_isnot_response);
					toast.show();
					break;
					
				case 4:
					toast.setText(R.string.net_isnot_response);
					toast.show();
					break;
			}
		}
	};
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_article_detail;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(this);
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		DisplayMetrics dm = new DisplayMetrics();  
		// The metrics are used only to make the share popup as wide as the screen.
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
				
		// The default of 0 is treated as an absent extra, so contentid keeps its field default in
		// that case.
		if(getIntent().getIntExtra("contentid", 0)!=0){
			contentid = getIntent().getIntExtra("contentid", 0);			
		}
		
		webView = (WebView) findViewById(R.id.news_content_webview);	
		webView.setVisibility(View.VISIBLE);
		webView.setOnClickListener(this);
		
		loading_progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);	
		loading_progressBar.setVisibility(View.GONE);
		
		ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
	    ws.setSupportZoom(false);
		
		ws.setTextSize(WebSettings.TextSize.NORMAL);
		// A cached copy is used whenever one exists, even if stale; the network is used only on a
		// cache miss.
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //缓存处理
	    // The client keeps followed links inside this WebView.
	    webView.setWebViewClient(new MyWebViewClient());
	    
        ImageView tool_comment_imgBtn = (ImageView) findViewById(R.id.tool_comment_imgBtn);
		tool_comment_imgBtn.setOnClickListener(this);
		ImageView tool_back_imgBtn = (ImageView) findViewById(R.id.tool_back_imgBtn);
		tool_back_imgBtn.setOnClickListener(this);
		tool_favorite_imgBtn = (ImageView) findViewById(R.id.tool_favorite_imgBtn);
		tool_favorite_imgBtn.setOnClickListener(this);
		tool_free_imgBtn = (ImageView) findViewById(R.id.tool_free_imgBtn);
		tool_free_imgBtn.setOnClickListener(this);
		
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
        layout = inflater.inflate(R.layout.share_pop_layout, null);//获得布局实例
        // The popup's width is the screen width in pixels and its height is a fixed 350 pixels.
        pop = new PopupWindow(layout,dm.widthPixels,350);
        //控制分享弹出框上四个按钮的操作
  		Button share_sina_btn = (Button) layout.findViewById(R.id.share_sina_btn);
  		Button share_qq_btn = (Button) layout.findViewById(R.id.share_qq_btn);
  		Button share_sms_btn = (Button) layout.findViewById(R.id.share_sms_btn);
  		Button share_email_btn = (Button) layout.findViewById(R.id.share_email_btn);
  		share_sina_btn.setOnClickListener(this);
  		share_qq_btn.setOnClickListener(this);
  		share_sms_btn.setOnClickListener(this);
  		share_email_btn.setOnClickListener(this);
  		
  		// The icon starts pressed only if this id is already stored as a favourite.
  		FavDBHelper favDB = new FavDBHelper(DrabeTroLinktoDetail.this);
  		if(favDB.Exist(contentid)){
  			tool_favorite_imgBtn.setBackgroundResource(R.drawable.tool_favorite_press);
  		}else {
			tool_favorite_imgBtn.setBackgroundResource(R.drawable.tool_favorite_normal);
		}
  		favDB.Close();
  		
		if(contentid!=0){
			
			NewsDealInfo newsDealInfo = new NewsDealInfo();
			newsDealInfo.setContentid(contentid);
			newsDealInfo.setDealSuccess(0);
			newsDealInfo.setIsRead(1);
			
			NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(this);
			// The row is inserted once, with dealSuccess 0 and isRead 1. A row that already exists
			// is left as it is.
			if(!newsDealDBHelper.Exist(contentid)){
				newsDealDBHelper.SynchronyData2DB(newsDealInfo);
			}
			newsDealDBHelper.Close();
			
			runQuest(contentid);
		}else {
			// With no id there is nothing to fetch, so only the not-responding toast is shown.
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		// The incoming intent is reused for the comment and share screens, so its existing extras
		// travel along with the new ones.
		Intent intent = getIntent();
		String defaultContent = "@DrabeTro#";
		
		// If linkToNews is still null, the call throws and the default text is kept. With title
		// "T" and shareurl "u", the text becomes "@DrabeTro#T#u".
		try{
			defaultContent = "@DrabeTro#"+linkToNews.getTitle()+"#"+linkToNews.getShareurl();			
		}catch (Exception e) {

		}
		
		switch (v.getId()) {
		case R.id.news_content_webview:
			// Each toolbar action closes an open share popup first, so it does not stay over the
			// page or a new screen.
			if (pop.isShowing()) {
				pop.dismiss();
			}
			break;
		
		case R.id.tool_back_imgBtn:
			if (pop.isShowing()) {
				pop.dismiss();
			}
			finish();
			break;
			
		case R.id.tool_favorite_imgBtn:
			if (pop.isShowing()) {
				pop.dismiss();
			}
			
			if(contentid!=0&&!Tool.isObjectDataNull(linkToNews)){
				Favdata favdata = new Favdata();
	  			
				favdata.setContentId(linkToNews.getContentid());
				favdata.setModelid(3);
	  			favdata.setComments(linkToNews.getComments()); 
	  			favdata.setDescription(linkToNews.getDescription());
	  			favdata.setThumb(linkToNews.getThumb());
	  			favdata.setLocalImagePath(linkToNews.getLocalImagePath());
	  			favdata.setTitle(linkToNews.getTitle());
	  			try{
	  				// The current time is passed as epoch seconds, for example 1700000000123 ms
	  				// becomes "1700000000". A failure here leaves the time unset but still saves
	  				// the favourite.
	  				favdata.setTime(TimeUtil.GetServiceTime(String.valueOf(System.currentTimeMillis()/1000)));
	  			}catch (Exception e) {

				}
	  			
	  			FavDBHelper favDB = new FavDBHelper(DrabeTroLinktoDetail.this);
	  			// Clicking toggles the favourite: a stored entry is deleted, otherwise a new one
	  			// is inserted. The icon and toast text change only when the database call
	  			// succeeds, but the toast is shown either way.
	  			if(favDB.Exist(linkToNews.getContentid())){
	  				if(favDB.Delete(linkToNews.getContentid())){
	  					toast.setText(R.string.UnFav);
	  					tool_favorite_imgBtn.setBackgroundResource(R.drawable.tool_favorite_normal);
	  				}
	  			}else {
	  				if(favDB.SynchronyData2DB(favdata)){
	  					toast.setText(R.string.ToFav);
	  					tool_favorite_imgBtn.setBackgroundResource(R.drawable.tool_favorite_press);
	  				}
	  			}
	  			favDB.Close();
	  			toast.show();
			}else {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
			
		case R.id.tool_free_imgBtn:
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				// The popup opens 20 pixels to the right of the button's left edge, and a second
				// tap closes it.
				pop.showAsDropDown(tool_free_imgBtn,20,0);
			}	
			break;
			
		case R.id.tool_comment_imgBtn:
			if (pop.isShowing()) {
				pop.dismiss();
			}
			if(contentid!=0&&!Tool.isObjectDataNull(linkToNews)){
				// An allowcomment value of 0 shows a dialog instead of opening the comment screen.
				// Any other value opens it with the record's topicid.
				if(linkToNews.getAllowcomment()==0){
					Tool.showSureDialog(DrabeTroLinktoDetail.this, getString(R.string.WenXinTip), getString(R.string.CantComment));
				}else {
					intent.setClass(DrabeTroLinktoDetail.this, DrabeTroComment.class);
					intent.putExtra("topicid", linkToNews.getTopicid());
					startActivity(intent);
				}
			}else {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
			
		case R.id.share_sina_btn://新浪微博分享操作
			intent.setClass(DrabeTroLinktoDetail.this, DrabeTroShare.class);
			intent.putExtra("transmitOrComent", 0);
			intent.putExtra("shareType", "sina");
			intent.putExtra("defaultContent", defaultContent);
			startActivity(intent);
			pop.dismiss();
			break;
			
		case R.id.share_qq_btn://qq微博分享操作
			intent.setClass(DrabeTroLinktoDetail.this, DrabeTroShare.class);
			intent.putExtra("transmitOrComent", 0);
			intent.putExtra("shareType", "qq");
			intent.putExtra("defaultContent", defaultContent);
			startActivity(intent);
			pop.dismiss();
			break;
			
		case R.id.share_sms_btn://短信分享操作
			// The try catches the case where no app handles smsto. That falls back to the
			// can't-be-used toast.
			pop.dismiss();
			try{
				Uri smsToUri = Uri.parse("smsto:");  
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);  
				mIntent.putExtra("sms_body", defaultContent);  
				startActivity(mIntent);
			}catch (Exception e) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			
			break;
		case R.id.share_email_btn://邮箱分享操作
			Intent emailIntent=new Intent(android.content.Intent.ACTION_SEND);   
			String[] tos={"share.desk@mail.example"};   
			String[] ccs={"share.desk@mail.example"};   
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);   
			emailIntent.putExtra(android.content.Intent.EXTRA_CC, ccs);    
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, defaultContent);    
			
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.ShareArticalLink));   
			// The rfc822 type narrows the chooser toward mail apps.
			emailIntent.setType("message/rfc822");   
			startActivity(Intent.createChooser(emailIntent, getString(R.string.Send))); 
			pop.dismiss();
			break;
		}
	}
	
	public void runQuest(int contentId){
		// Either no id or no connection reports message 4 at once, without starting a thread.
		if (contentId == 0||!Tool.isInternet(DrabeTroLinktoDetail.this)) {
			Message msg = new Message();
			msg.what = 4;
			handler.sendMessage(msg);
		} else {
			RequestNewsContentTask task = new RequestNewsContentTask(contentId);
			task.start();
		}
	}
	
	public class RequestNewsContentTask extends Thread {
		int contentId;

		public RequestNewsContentTask(int contentId) {
			this.contentId = contentId;
		}

		/**
		 * Runs off the UI thread and reaches the UI only through the handler, with 1 for a usable
		 * record and 2 for an empty one. An exception is only printed, so no message is sent and
		 * the page stays blank.
		 */
		public void run() {
			try {
				linkToNews = DrabeTro.getApi().requestLinkToNewsContent(contentid);	
				Message msg = new Message();
				if(Tool.isObjectDataNull(linkToNews)){
					msg.what = 2;
				}else {
					msg.what = 1;
				}
				
				handler.sendMessage(msg);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//重截按键
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean flag = false;
		// Back first steps through the WebView's history, and closes the activity only when there
		// is none. Other keys return false so the system handles them.
		if ((webView.canGoBack()) && keyCoder == KeyEvent.KEYCODE_BACK) {
			if (pop.isShowing()) {
				pop.dismiss();
			}
			webView.goBack();
			flag = true;
		} else if (keyCoder == KeyEvent.KEYCODE_BACK) {
			if (pop.isShowing()) {
				pop.dismiss();
			}
			finish();
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Returns how many entries were deleted across the whole tree. An entry is deleted when its
	 * lastModified time in milliseconds is below numDays. An exception stops the scan of that
	 * directory and returns the count so far.
	 */
	private int clearCacheFolder(File dir, long numDays) {
        int deletedFiles = 0;
        if (dir!= null && dir.isDirectory()) {
            try {
                for (File child:dir.listFiles()) {
                    //first delete subdirectories recursively
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    //then delete the files and subdirectories in this dir
                    //only empty directories can be deleted, so subdirs have been done first
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
                
            }
        }
        return deletedFiles;
    }

	class MyWebViewClient extends WebViewClient {
		public void onProgressChanged(WebView view, int newProgress) {  
			setProgress(newProgress * 100);
		}  

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation in this view rather than
			// handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}
	
	public void onPause() {
		super.onPause();
		// Each analytics pause is matched by the onResume call below.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Matches CloseMe.add in onCreate, so the registry holds no reference to a destroyed
		// activity.
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}
}
