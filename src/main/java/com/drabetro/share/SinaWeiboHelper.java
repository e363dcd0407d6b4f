/*
 * Runs Sina Weibo sharing, reposting, commenting and following through one shared Weibo client and
 * one static access token. Each operation checks the token and the text, calls the client, and
 * reports its outcome by posting a status code to the shared handler, which shows a toast. When
 * the token is missing or expired, the handler starts authorize again, using the message, image
 * and post id kept in static fields and the operation code in arg1. After the authorization dialog
 * completes, a worker thread stores the new token and replays the requested operation.
 */
package com.drabetro.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.drabetro.android.R;
import com.drabetro.model.ShareApiModel;
import com.drabetro.model.SplashData;
import com.drabetro.share.sina.net.AccessToken;
import com.drabetro.share.sina.net.DialogError;
import com.drabetro.share.sina.net.Weibo;
import com.drabetro.share.sina.net.WeiboDialogListener;
import com.drabetro.share.sina.net.WeiboException;
import com.drabetro.tool.Tool;

/**
 *  新浪微博的帮助类
 */
public class SinaWeiboHelper{
	
	/**
	 * Created lazily by initWeibo; every public entry point checks isWeiboNull first, so callers
	 * need not initialize it themselves.
	 */
	private static Weibo weibo = null;
	/**
	 * Null means not yet authorized; each operation treats null as OAUTH_AccessToken_ERROR and the
	 * handler then opens authorization.
	 */
	static AccessToken  accessToken= null;

	//分享的内容
	private static String shareImage=null;
	/**
	 * These, with shareImage and weiboId, are the last request's inputs; the handler reads them to
	 * replay that request after re-authorization, so each operation overwrites them before
	 * checking the token.
	 */
	static String shareMessage=null;
	static Activity context=null;
	/**
	 * Public so callers can show a dialog before an operation; the handler dismisses it on every
	 * message, whatever the code.
	 */
	public static ProgressDialog progressDialog=null;
	public static String weiboId=null;
	
	//当前操作完成的状态
	static boolean authorySucccess=false;
	
	/**
	 * Status codes sent as Message.what. Weibo_Message_CHECKED is only returned by messageChecked
	 * and never posted, so the handler has no case for it.
	 */
	public static final int OAUTH_ERROR=0;
	public static final int OAUTH_RequestToken_ACCESS=1;
	public static final int OAUTH_RequestToken_ERROR=2;
	public static final int OAUTH_AccessToken_ACCESS=3;
	public static final int OAUTH_AccessToken_ERROR=4;
	public static final int OAUTH_AccessToken_SXPIRED=5;
	public static final int Weibo_Message_CHECKED=6;
	public static final int Weibo_Message_NULL=7;
	public static final int Weibo_Message_LONG=8;
	public static final int Weibo_Share_Success=9;
	public static final int Weibo_Share_Error=10;
	public static final int Weibo_Share_Repeat=11;
	public static final int Weibo_repost_Success=12;
	public static final int Weibo_repost_Error=13;
	public static final int Weibo_Comment_Success=14;
	public static final int Weibo_Comment_Error=15;
	public static final int Weibo_Listen_Success=16;
	public static final int Weibo_Listen_Error=17;
	
	/**
	 * Uses the static context set by the last operation or authorize call, so a message must not
	 * be handled before one of them has run.
	 */
	public static Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			if (progressDialog != null){
				progressDialog.dismiss();
			}
			switch (msg.what){
				case OAUTH_ERROR:
					Toast.makeText(context,
							context.getString(R.string.OAUTH_ERROR), Toast.LENGTH_SHORT).show();
					break;
				case OAUTH_RequestToken_ACCESS:
					Toast.makeText(context, 
							context.getString(R.string.OAUTH_RequestToken_ACCESS), Toast.LENGTH_SHORT).show();
					break;
				case OAUTH_RequestToken_ERROR:
					Toast.makeText(context, 
							context.getString(R.string.OAUTH_RequestToken_ERROR), Toast.LENGTH_SHORT).show();
					break;
				case OAUTH_AccessToken_ACCESS:
					Toast.makeText(context, 
							context.getString(R.string.OAUTH_AccessToken_ACCESS), Toast.LENGTH_SHORT).show();
					break;
				case OAUTH_AccessToken_ERROR:
					Toast.makeText(context, 
							context.getString(R.string.OAUTH_AccessToken_ERROR), Toast.LENGTH_SHORT).show();
					// Replays the failed request: arg1 carries the operation code, e.g. a repost
					// sets arg1=1, so authorize later calls reShareMessage; shareMessage leaves
					// arg1 at the default 0, which selects sharing.
					authorize(context, shareMessage,shareImage, msg.arg1,weiboId);
					break;
				case OAUTH_AccessToken_SXPIRED:
					Toast.makeText(context, 
							context.getString(R.string.OAUTH_AccessToken_SXPIRED), Toast.LENGTH_SHORT).show();
					authorize(context, shareMessage,shareImage, msg.arg1,weiboId);
					break;
				case Weibo_Message_NULL:
					Toast.makeText(context, 
							context.getString(R.string.Weibo_Message_NULL), Toast.LENGTH_SHORT).show();
					break;
				case Weibo_Message_LONG:
					Toast.makeText(context, 
							context.getString(R.string.Weibo_Message_LONG), Toast.LENGTH_SHORT).show();
					break;
				case Weibo_Share_Success:
					Toast.makeText(context, context.getString(R.string.Weibo_Share_Success), Toast.LENGTH_SHORT).show();
					break;
				case Weibo_Share_Error:
					Toast.makeText(context,context.getString(R.string.Weibo_Share_Error), Toast.LENGTH_SHORT).show();
					break;
				case Weibo_Share_Repeat:
					Toast.makeText(context,context.getString(R.string.Weibo_Share_Repeat), Toast.LENGTH_SHORT).show();
					break;
				case Weibo_repost_Success:
					Toast.makeText(context,context.getString(R.string.Weibo_repost_Success), Toast.LENGTH_SHORT).show();
					break;
				case Weibo_repost_Error:
					Toast.makeText(context,context.getString(R.string.Weibo_repost_Error), Toast.LENGTH_SHORT).show();
					break;
				case Weibo_Comment_Success:
					Toast.makeText(context,context.getString(R.string.Weibo_Comment_Success), Toast.LENGTH_SHORT).show();
					break;
				case Weibo_Comment_Error:
					Toast.makeText(context,context.getString(R.string.Weibo_Comment_Error), Toast.LENGTH_SHORT).show();
					break;
				case Weibo_Listen_Success:
					Toast.makeText(context, context.getString(R.string.Weibo_Listen_Success), Toast.LENGTH_SHORT).show();
					break;
				case Weibo_Listen_Error:
					Toast.makeText(context,context.getString(R.string.Weibo_Listen_Error), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};
	
    /**
     * Replaces the shared token, so later operations pass the null and expiry checks without
     * opening the authorization dialog.
     */
    public static void setAccessToken(String accessKey,String accessSecret,long expiresIn){
    	accessToken = new AccessToken(accessKey,accessSecret);
    	accessToken.setExpiresIn(expiresIn);
    }
    
    
	/** 
	 * 功能描述：判断weibo是否为空
	 * @return boolean 返回类型
	 * 
	 */
	public static boolean isWeiboNull(){
		return weibo ==null;
	}
	
	/** 
	 * 功能描述：初始化weibo
	 * @param context
	 * 
	 */
	public static void initWeibo(Context context){
		// Reads the "SinaWeibo" entry from the splash data for the app key, secret and redirect
		// URL, and applies them to the singleton client.
		weibo = Weibo.getInstance();	
		ShareApiModel shareApiModel=SplashData
    			.backShareApiModel(Tool.fetchSplashData(context),"SinaWeibo");
		String oauth_consumer_key=shareApiModel.getAppKey();
		String oauth_consumer_secret=shareApiModel.getAppsecret();
		String oauth_consumer_url=shareApiModel.getRedirect_uri();
		weibo.setupConsumerConfig(oauth_consumer_key,oauth_consumer_secret);
		weibo.setRedirectUrl(oauth_consumer_url);
	}
	

	/** 
	 * 功能描述：授权
	 * @param cont
	 * @param shareMsg
	 * @param transmitOrComent 0，分享；1，转发；2，评论；10，关注
	 * @param weiboid
	 * @return boolean 返回类型 
	 * 
	 */
    public static boolean authorize(final Activity cont, final String shareMsg,final int transmitOrComent, final String weiboid){
    	// Same as the full form with no image.
    	return authorize(cont, shareMsg,null, transmitOrComent, weiboid);
    }
	
	/** 
	 * 功能描述：授权
	 * @param cont
	 * @param shareMsg
	 * @param shareImg
	 * @param transmitOrComent 0，分享；1，转发；2，评论；10，关注
	 * @param weiboid
	 * @return boolean 返回类型 
	 * 
	 */
    public static boolean authorize(final Activity cont, final String shareMsg,final String shareImg,final int transmitOrComent, final String weiboid){
    	// Cleared first; the worker thread writes the outcome of the replayed operation here after
    	// the dialog completes.
    	authorySucccess=false;
    	context=cont;
    	if (isWeiboNull()){
    		initWeibo(cont);
    	}
    	// Opens the authorization dialog; the callbacks below run when the user finishes, fails or
    	// cancels it.
    	weibo.authorize(cont, new WeiboDialogListener(){
			@Override
			public void onComplete(final Bundle values){
				new Thread(new Runnable() {
					public void run() {
						try {
							// The dialog result must carry access_token, uid and expires_in.
							String token = values.getString("access_token");
							String  userid=values.getString("uid"); 
							String expires_in = values.getString("expires_in");
							
							ShareApiModel shareApiModel=SplashData
					    			.backShareApiModel(Tool.fetchSplashData(cont),"SinaWeibo");
							String oauth_consumer_secret=shareApiModel.getAppsecret();
							// The token's second part is the app secret from the splash data, not
							// a value returned by the dialog.
							accessToken = new AccessToken(token,oauth_consumer_secret);
							accessToken.setExpiresIn(expires_in);
							// Persisting the user id here is what toCreateFriends later reads as
							// the follower's id.
							AppConfig.getAppConfig(cont).setAccessInfo(
									  accessToken.getToken(), 
									  accessToken.getSecret(),
									  accessToken.getExpiresIn(), userid); 
							
							// Codes follow the javadoc: 0 share, 1 repost, 2 comment, 10 follow;
							// any other value only stores the token. Exceptions on this thread are
							// printed and otherwise dropped.
							switch(transmitOrComent){
								case 0:
									authorySucccess=shareMessage( cont, shareMsg, null);
									break;
								case 1:
									authorySucccess=reShareMessage( cont, shareMsg,weiboid);
									break;
								case 2:
									authorySucccess=commentMessage( cont, shareMsg,weiboid);
									break;
								case 10:
									authorySucccess=checkFriends( cont,weiboid);
									break;
								default:
									break;
							}
				    	}catch(Exception e){
				    		e.printStackTrace();
				      }
					}}).start();
			}
			@Override
			public void onError(DialogError e){
				// Shows a long toast made of a fixed prefix and the dialog error's message.
				Toast.makeText(context, "\u6388\u6743\u5931\u8d25 : " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
			@Override
			public void onCancel(){
				
			}
			@Override
			public void onWeiboException(WeiboException e){
				Toast.makeText(context, "\u6388\u6743\u5f02\u5e38 : " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
    	// Returns the flag as it stands when this method returns.
    	return authorySucccess;
    }
	
	
	/** 
	 * 功能描述：检查当前微博文字合法性
	 * @param shareMsg
	 * @return int 返回Message_CHECKED为合法
	 */ 
	public static int messageChecked(String shareMsg){
		// Example: null or "" gives Weibo_Message_NULL; 141 characters after trimming gives
		// Weibo_Message_LONG; exactly 140 passes. A whitespace-only string passes, since isEmpty
		// does not trim and its trimmed length is 0.
		int ret=Weibo_Message_CHECKED;
		if ( TextUtils.isEmpty(shareMsg)){
			ret=Weibo_Message_NULL;
			return ret;
		}
		if (shareMsg.trim().length()>140){
			ret=Weibo_Message_LONG;
			return ret;
		}
		return ret;
	}
	
	/** 
	 * 功能描述：分享网络文字微博
	 * @param cont
	 * @param shareMsg
	 * @param shareImg
	 * @return boolean 返回类型 
	 */ 
	public static boolean shareMessage(Activity cont,String shareMsg, String shareImg){
		// Returns true only if the client call returns without throwing; every path also posts one
		// status message.
		boolean isSuccess=false;
		context=cont;
		shareMessage=shareMsg;
		shareImage=shareImg;
		if (isWeiboNull()){
			initWeibo(cont);
		}
		final Message msg=new Message();
		// Error is the default, so any exception other than a repeat keeps it.
		msg.what=Weibo_Share_Error;
		
		// Order matters: the token is checked before the text, so an unauthorized user with an
		// empty message is sent to authorization, not warned about the text.
		if (accessToken==null){
			msg.what=OAUTH_AccessToken_ERROR;
			handler.sendMessage(msg);
		}else if(accessToken.getExpiresIn()<System.currentTimeMillis()){
			msg.what=OAUTH_AccessToken_SXPIRED;
			handler.sendMessage(msg);
		}else{
			int checkCode=messageChecked( shareMsg);
			if (checkCode!=Weibo_Message_CHECKED){
				msg.what=checkCode;
				handler.sendMessage(msg);
			}else{
				try {
					weibo.shareToweibo(cont,accessToken.getToken(), accessToken.getSecret(), shareMessage);
					msg.what=Weibo_Share_Success;
					isSuccess=true;
				} catch (WeiboException e) {
					// Status 20019, or a message containing "repeat", is reported as a duplicate
					// post instead of a generic error.
					if(e.getStatusCode()==20019||e.getMessage().contains("repeat")){					//微博重复
						msg.what=Weibo_Share_Repeat;
					}
					e.printStackTrace();
					isSuccess=false;
				} catch (Exception e){
					isSuccess=false;
					e.printStackTrace();
				} 
				// Sent after the try, so it carries Weibo_Share_Success, Weibo_Share_Repeat or the
				// default error.
				handler.sendMessage(msg);
			}
		}
		
		return isSuccess;
	}
	
	/** 
	 * 功能描述：转发网络文字微博
	 * @param cont
	 * @param shareMsg
	 * @param weiboid
	 * @param shareImg
	 * @return boolean 返回类型 
	 * 
	 */
	public static boolean reShareMessage(Activity cont,String shareMsg,String weiboid,String shareImg){
		boolean isSuccess=false;
		context=cont;
		shareMessage=shareMsg;
		shareImage=shareImg;
		weiboId=weiboid;
		if (isWeiboNull()){
			initWeibo(cont);
		}
		final Message msg=new Message();
		msg.what=Weibo_repost_Error;
		// arg1=1 lets the handler replay a repost if the token turns out to be missing or expired.
		msg.arg1=1;
		
		if (accessToken==null){
			msg.what=OAUTH_AccessToken_ERROR;
			handler.sendMessage(msg);
		}else if(accessToken.getExpiresIn()<System.currentTimeMillis()){
			msg.what=OAUTH_AccessToken_SXPIRED;
			handler.sendMessage(msg);
		}else{
			int checkCode=messageChecked( shareMsg);
			if ( checkCode!=Weibo_Message_CHECKED){
				msg.what=checkCode;
				handler.sendMessage(msg);
			}else{
				try {
					weibo.reportToweibo(cont,accessToken.getToken(), accessToken.getSecret(), shareMessage,weiboid);
					msg.what=Weibo_repost_Success;
					isSuccess=true;
				}catch(WeiboException e){
					// A duplicate repost is reported with the share duplicate code, so the user
					// sees the same toast as for sharing.
					if(e.getStatusCode()==20019||e.getMessage().contains("repeat")){
						msg.what=Weibo_Share_Repeat;
					}
					e.printStackTrace();
					isSuccess=false;
				}catch(Exception e){
					isSuccess=false;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}
		return isSuccess;
	}
	
	/** 
	 * 功能描述：评论网络文字微博
	 * @param cont
	 * @param shareMsg
	 * @param weiboid
	 * @return boolean 返回类型 
	 */
	public static boolean toCommentMessage(Activity cont,String shareMsg,String weiboid){
		boolean isSuccess=false;
		context=cont;
		shareMessage=shareMsg;
		weiboId=weiboid;
		if (isWeiboNull()){
			initWeibo(cont);
		}
		final Message msg=new Message();
		msg.what=Weibo_Comment_Error;
		// arg1=2 makes re-authorization replay a comment.
		msg.arg1=2;
		
		if (accessToken==null){
			msg.what=OAUTH_AccessToken_ERROR;
			handler.sendMessage(msg);
		}else if(accessToken.getExpiresIn()<System.currentTimeMillis()){
			msg.what=OAUTH_AccessToken_SXPIRED;
			handler.sendMessage(msg);
		}else{
			int checkCode=messageChecked( shareMsg);
			if ( checkCode!=Weibo_Message_CHECKED){
				msg.what=checkCode;
				handler.sendMessage(msg);
			}else{
				try{
					weibo.ToCommentWeibo(cont,accessToken.getToken(), accessToken.getSecret(), shareMessage,weiboid);
					msg.what=Weibo_Comment_Success;
					isSuccess=true;
				}catch(WeiboException e){
					if(e.getStatusCode()==20019||e.getMessage().contains("repeat")){
						msg.what=Weibo_Share_Repeat;
					}
					e.printStackTrace();
					isSuccess=false;
				}catch(Exception e){
					e.printStackTrace();
					isSuccess=false;
				}
				handler.sendMessage(msg);
			}
		}
		return isSuccess;
	}
	
	/** 
	 * 功能描述：关注微博
	 * @param cont
	 * @param weiboid
	 * @return boolean 返回类型 
	 */ 
	public static boolean toCreateFriends(Activity cont,String weiboid){
		boolean isSuccess=false;
		context=cont;
		weiboId=weiboid;
		if (isWeiboNull()){
			initWeibo(cont);
		}
		final Message msg=new Message();
		msg.what=Weibo_Listen_Error;
		// arg1=10 makes re-authorization replay a follow; no text check applies here since nothing
		// is posted.
		msg.arg1=10;
		
		if (accessToken==null){
			msg.what=OAUTH_AccessToken_ERROR;
			handler.sendMessage(msg);
		}else if(accessToken.getExpiresIn()<System.currentTimeMillis()){
			msg.what=OAUTH_AccessToken_SXPIRED;
			handler.sendMessage(msg);
		}else{
			try{
				// The follower id is the uid stored by authorize, so this step needs a completed
				// authorization, not only a token set through setAccessToken.
				AppConfig cfgHelper=AppConfig.getAppConfig(cont);
				AccessInfo access=cfgHelper.getAccessInfo();
				String userid=access.getUserID();
				weibo.ToCreateFriends(cont,accessToken.getToken(),accessToken.getSecret(), userid,weiboid);
				msg.what=Weibo_Listen_Success;
				isSuccess=true;
			}catch(WeiboException e){
				if(e.getStatusCode()==20019||e.getMessage().contains("repeat")){
					msg.what=Weibo_Share_Repeat;
				}
				e.printStackTrace();
				isSuccess=false;
			}catch(Exception e){
				e.printStackTrace();
				isSuccess=false;
			}
			handler.sendMessage(msg);
		}
		
		return isSuccess;
	}
	
	
	/**
	 * 分享网络文字微博
	 * @param cont
	 * @param shareMsg
	 * @return
	 */
	public static boolean shareMessage(Activity cont, String shareMsg){
		// Shares with no image, the form authorize uses for code 0.
		return shareMessage(cont, shareMsg, null);
	}
	
	/**
	 * 转发网络文字微博
	 * @param cont
	 * @param shareMsg
	 * @param weiboId
	 * @return
	 */
	public static boolean reShareMessage(Activity cont,String shareMsg,String weiboId){
		return reShareMessage(cont, shareMsg, weiboId, null);
	}
	
	/**
	 * 评论网络文字微博
	 * @param cont
	 * @param shareMsg
	 * @param weiboId
	 * @return
	 */
	public static boolean commentMessage(Activity cont,String shareMsg,String weiboId){
		// Alias used by authorize for code 2.
		return toCommentMessage(cont, shareMsg, weiboId);
	}
	
	/**
	 * 关注微博
	 * @param cont
	 * @param weiboId
	 * @return
	 */
	public static boolean checkFriends(Activity cont,String weiboId){
		// Alias used by authorize for code 10; it follows the given id rather than checking
		// anything.
		return toCreateFriends(cont, weiboId);
	}
}
