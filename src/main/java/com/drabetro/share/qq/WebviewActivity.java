/*
 * Hosts the Tencent Weibo authorization page in a full-screen WebView and completes the token
 * exchange. onCreate builds the layout in code, shows a spinner until the page reports full
 * progress, routes JavaScript alerts and confirms to native dialogs, and loads the URL passed
 * under "wv". Every navigation is intercepted. When the URL carries oauth_verifier, a background
 * thread exchanges it for an access token using the OAuth state QqShare left in its static fields,
 * stores the result and reports back through a UI-thread Handler. Other URLs are loaded again in
 * the same WebView.
 */
package com.drabetro.share.qq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drabetro.android.R;
import com.drabetro.tool.Tool;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;

public class WebviewActivity extends Activity {
    private WebView mweView;
    private ProgressDialog progressDialog;
    private OAuth oauth;
    private OAuthClient auth;
    /**
     * Gates the progress updates in onProgressChanged; it is set to true when the spinner is
     * shown.
     */
    private boolean showDialog=true;	
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	// Window features must be requested before setContentView, which is why this comes before
    	// the layout is built.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout mylayout = new LinearLayout(this);         
        mweView=new WebView(this);		
        mylayout.addView(mweView, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
                                                   android.view.ViewGroup.LayoutParams.FILL_PARENT));
        setContentView(mylayout);
        
        //第1步：弹出带有请求授权的webview			
		progressDialog=new ProgressDialog(WebviewActivity.this);		
        showDialog=true;							  
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.isLoading));
		progressDialog.show();		
        WebView webview=mweView;   
        webview.setWebViewClient(new DoSthWebViewClient(this) );
        webview.setWebChromeClient( new WebChromeClient(){
        	@Override
        	public void onProgressChanged(WebView view,int progress){
        		if(showDialog){
        			// Window progress runs from 0 to 10000 while WebView progress runs from 0 to
        			// 100, so a progress of 45 becomes 4500.
        			WebviewActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS,progress*100);
		        	// Reaching 100 dismisses the spinner; later loads only update its progress
		        	// value.
		        	if (progress==100)
		        		progressDialog.dismiss();
		        	progressDialog.setProgress(progress);		        	
        		}
	        	super.onProgressChanged(view, progress);	        	
        	}	
        	// Returning true tells the WebView the alert is handled natively. The page script
        	// stays blocked until result.confirm runs, which is why the dialog cannot be cancelled
        	// and must be closed with OK.
        	public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
        	 AlertDialog.Builder b = new AlertDialog.Builder(WebviewActivity.this);
        	 b.setTitle(getString(R.string.WenXinTip));
        	 b.setMessage(message);
        	 b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
        	 });
        	 
        	 b.setCancelable(false);
        	 b.create();
        	 b.show();
        	 return true;
        	};
        	// OK confirms and Cancel cancels. With back-button dismissal disabled, one of the two
        	// buttons always resolves the JsResult.
        	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result){
        	 AlertDialog.Builder b = new AlertDialog.Builder(WebviewActivity.this);
        	 b.setTitle(getString(R.string.WenXinTip));
        	 b.setMessage(message);
        	 b.setPositiveButton(android.R.string.ok,new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
        	 });
        	 b.setNegativeButton(android.R.string.cancel,new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
        	 });
        	 
        	 b.setCancelable(false);
        	 b.create();
        	 b.show();
        	 return true;
        	};
        });        
        WebSettings webSettings = webview.getSettings();
        // Form data and passwords typed on the authorization page are not saved. JavaScript is
        // enabled so the page's own scripts and its alert and confirm calls run.
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setUseWideViewPort(true);        
        webSettings.setJavaScriptEnabled(true); 
        webSettings.setLightTouchEnabled(true);       
        Bundle bundle = this.getIntent().getExtras();
        // Only the request-token path of QqShare.shareqq puts a "wv" URL in the extras; with no
        // extras at all, nothing is loaded.
        if(bundle!=null){
	        String url=bundle.getString("wv");
	        webview.loadUrl(url);
        }
    }
	
	class JavaScriptInterface{   
		public void getHTML( final String html){	
		} 
	}
    
    private class DoSthWebViewClient extends WebViewClient {     
		public DoSthWebViewClient(Context context) {          
        }
          
        @Override     
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {       
        new Thread(new Runnable(){
            public void run(){
                // Matches only when oauth_verifier follows another query parameter. For example,
                // ...?oauth_token=abc&oauth_verifier=123 sets verifier 123 and token abc on
                // QqShare's OAuth object.
                if(url.indexOf("&oauth_verifier=") > (-1)){                
                   Uri uri = Uri.parse(url);                                                 
                   // Relies on QqShare.shareqq having set both statics on its request-token path;
                   // this activity's fields point at those same objects.
                   oauth = QqShare.oauth;                  
                   auth = QqShare.auth;               
                   oauth.setOauth_verifier(uri.getQueryParameter("oauth_verifier"));
                   oauth.setOauth_token(uri.getQueryParameter("oauth_token"));
                   try {
                        // Exchanges the verifier for an access token. An exception sends code 0
                        // and ends the thread without storing anything.
                        oauth = auth.accessToken(oauth);                        
                   }catch (Exception e) {
                    	Message msg = new Message();
		                msg.what = 0;
		                handler.sendMessage(msg);
		                return;
                   }
                   Message msg = new Message();
                   // Message codes: 0 for a status of 2, 1 when the token or its secret is null or
                   // empty, and 2 when both are present and have been stored.
                   if(oauth.getStatus() == 2){
                    	msg.what = 0;
                   } else if(oauth.getOauth_token() == null || "".equals(oauth.getOauth_token()) ||
                   		oauth.getOauth_token_secret() == null || "".equals(oauth.getOauth_token_secret())){
                   		msg.what = 1;
                   } else {
                   		//赋值
                   		Tool.storeUserQQToken(WebviewActivity.this, oauth);;
                       	msg.what = 2;
                   }                   										
                   handler.sendMessage(msg);	                                 	                
                }else{
                	// WebView must be driven from the UI thread
                	view.post(new Runnable(){
                	    public void run(){
                	        view.loadUrl(url);
                	    }
                	});
                }
            }
        }).start();
        
        return true;
        }    
    }
    
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs where
     * toasts and finish are allowed.
     */
    private Handler handler = new Handler(){
	    public void handleMessage(Message msg) {
	        switch(msg.what) {
	            // Code 0 shows the error but leaves the activity and its page open; codes 1 and 2
	            // close it after the toast.
	            case 0:
	                Toast.makeText(getApplicationContext(), getString(R.string.OAUTH_RequestToken_ERROR), 
	                		Toast.LENGTH_LONG).show();
	                break;
	            case 1:                
	                Toast.makeText(getApplicationContext(), getString(R.string.OAUTH_RequestToken_ERROR), 
	                		Toast.LENGTH_LONG).show();
	                finish();
	                break;
	            case 2:                
	                Toast.makeText(getApplicationContext(), getString(R.string.OAUTH_RequestToken_ACCESS), 
	                		Toast.LENGTH_LONG).show();
	                finish();
	                break;                
	        }
	    }
	};

}
