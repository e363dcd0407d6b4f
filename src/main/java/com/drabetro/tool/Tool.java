/*
 * Static helpers for an Android news client: network checks, regex input checks, small dialog and
 * text-span helpers, and storage of settings and cached server data in SharedPreferences files
 * named per purpose. The store and fetch methods pair up on the same file name and keys, so
 * anything written by a store method has to be read back with that file name and key. Offline
 * packages go through a pipeline: Unzip extracts an archive into a target directory,
 * refreshFileList walks that tree, and getJsondata handles each json file it finds. getJsondata
 * records file paths in the offline table and replaces the news, slide or article rows for the
 * category through the DB helpers. Callers on the UI side also get list-height sizing, coloured
 * weibo text and link spans that open an in-app detail screen.
 */
package com.drabetro.tool;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.android.DrabeTroWeiboLinkDetail;
import com.drabetro.android.R;
import com.drabetro.db.ArticleDBHelper;
import com.drabetro.db.NewsDBHelper;
import com.drabetro.db.OfflineDBHelper;
import com.drabetro.db.SlideDbHelper;
import com.drabetro.exception.DataInvalidException;
import com.drabetro.model.AppSettingConfig;
import com.drabetro.model.Article;
import com.drabetro.model.CityInfo;
import com.drabetro.model.CityInfo.City;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.Headline;
import com.drabetro.model.ImageInfo;
import com.drabetro.model.News;
import com.drabetro.model.NewslistPublishInfo;
import com.drabetro.model.OfflineDataInfo;
import com.drabetro.model.SlidePic;
import com.drabetro.model.SlidePicArray;
import com.drabetro.model.SplashData;
import com.drabetro.model.User;
import com.tencent.weibo.beans.OAuth;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tool {
	/**
	 * Several of these name the SharedPreferences files used below. SERVICE_ID, WEATHER_INFO,
	 * REFRESH_WEATHER_TIME and IS_WEATHER_CITY_CHANGE are used both as the file name and as the
	 * key inside it.
	 */
	public final static String SERVICE_ID = "mDeviceID";
	public final static String USER_INFO = "user_info";
	public final static String QQ_TOKEN_INFO = "qq_token_info";
	public final static String SINA_TOKEN_INFO = "sina_token_info";
	public final static String FIRST_PAGE_ACTION_INFO = "first_page_action_info";
	public final static String FIRST_PAGE_VIDEO_INFO = "first_page_video_info";
	public final static String FIRST_PAGE_GROUP_INFO = "first_page_group_info";
	public final static String FIRST_PAGE_SURVEY_INFO = "first_page_survey_info";
	public final static String FIRST_PAGE_SPECIAL_INFO = "first_page_special_info";
	public final static String FIRST_PAGE_VOTE_INFO = "first_page_vote_info";
	public final static String STORE_CURRENT_PAGE = "store_current_page";
	public final static String SPLASH_IMAGE_INFO = "splash_image_info";
	public final static String WEATHER_INFO = "weather_info";
	public final static String SPLASH_DATA = "SplashData_info";
	public final static String NEWS_LAST_REQUEST_TIME = "last_request_news_time";
	public final static String GROUP_PIC_LAST_REQUEST_TIME = "last_request_group_pic_time";
	public final static String COMMENTS_LAST_REQUEST_TIME = "last_request_comments_time";
	public final static String SPECIAL_NEWS_LAST_REQUEST_TIME = "last_request_special_news_time";
	public final static String VOTE_NEWS_LAST_REQUEST_TIME = "last_request_vote_news_time";
	public final static String SURVEY_NEWS_LAST_REQUEST_TIME = "last_request_survey_news_time";
	public final static String ACTION_NEWS_LAST_REQUEST_TIME = "last_request_action_news_time";
	public final static String VIDEO_NEWS_LAST_REQUEST_TIME = "last_request_video_news_time";
	public final static String REFRESH_WEATHER_TIME = "refresh_weather_time";
	public final static String VERSION_UP = "version_up";
	public final static String ALL_APP = "all_app";
	public final static String ALL_CITY = "all_city";
	public final static String CITY = "city";
	public final static String IS_WEATHER_CITY_CHANGE = "is_weather_city_changed";

	public final static String SETTING_CONFIG = "setting_config";

	public final static String SINA_SECRET = "sinaSecret";
	public final static String SINA_TOKEN = "sinaToken";
	public final static String ShareStatusSina = "sinaWeibo";

	public final static String QQ_SECRET = "qqSecret";
	public final static String QQ_TOKEN = "qqToken";
	public final static String ShareStatusQq = "qqWeibo";

	public final static String QQ_ZONE_SECRET = "qqZoneSecret";
	public final static String QQ_ZONE_TOKEN = "qqZoneToken";

	/**
	 * * Description:判断网络 *
	 * 
	 * @return 成功true失败false
	 */
	public static boolean isInternet(Context activity) {
		boolean flag = false;
		// 获得手机所有连接管理对象（包括对wi-fi,net等链接的管理）
		ConnectivityManager mConnectivity = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取网络连接管理的对象
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		// Only the active default network counts; with no active network the answer is false
		// rather than an exception.
		if (info == null) {
			flag = false;
		} else {
			flag = info.isConnected();
		}
		return flag;
	}

	/*
	 * judge the network
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Unlike isInternet, this looks at every interface getAllNetworkInfo reports and returns
		// true at the first one in CONNECTED state, so it is true if any interface is up.
		boolean isNetwork = false;
		ConnectivityManager connect = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connect != null) {
			NetworkInfo info[] = connect.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						isNetwork = true;
						break;
					}
				}
			}
		}
		return isNetwork;
	}

	/**
	 * 
	 * <p>
	 * Description:提示框
	 * </p>
	 * <p>
	 * 
	 */
	public static void showSureDialog(Context activity, String title,
			String content) {
		// The dialog has one button, which only dismisses it, so the caller gets no callback and
		// cannot learn when the user closed it.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton(activity.getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 
	 * <p>
	 * Description:提示框
	 * </p>
	 * <p>
	 * 
	 */
	public static void showSureCancelDialog(Context activity, String title,
			String content) {
		// Both buttons just dismiss the dialog and neither reports which one was pressed, so
		// callers cannot branch on the answer.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton(activity.getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(activity.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * A full match is required and the scheme must be http, https or ftp, in any letter case.
	 * After the host, only word characters, hyphen, space, dot, slash, ?, %, & and = are accepted
	 * in the path.
	 */
	public static boolean checkUrl(String strNormal) {
		StringBuffer regex = new StringBuffer();
		regex.append("(https|http|ftp)://([\\w-]+\\.)+[\\w-]+(/[\\w- ./?%&=]*)?");
		Pattern pattern = Pattern.compile(regex.toString(),
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(strNormal);
		return matcher.matches();
	}

	/**
	 * Same pattern as checkUrl without the scheme part. A bare host with a path matches here, and
	 * a string that does start with a scheme fails because ':' is not allowed.
	 */
	public static boolean checkUrl1(String strNormal) {
		StringBuffer regex = new StringBuffer();
		regex.append("([\\w-]+\\.)+[\\w-]+(/[\\w- ./?%&=]*)?");
		Pattern pattern = Pattern.compile(regex.toString(),
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(strNormal);
		return matcher.matches();
	}

	/**
	 * 
	 * <p>
	 * Description:校验邮箱
	 * </p>
	 * <p>
	 * 
	 * @param emailText
	 * @return
	 */
	public static boolean checkEmail(String emailText) {
		// The local part allows letters, digits, _, - and dot. The domain is either dotted labels
		// or a bracketed three-octet IPv4 prefix, followed by a 2 to 4 letter suffix or a 1 to 3
		// digit octet, with an optional closing bracket.
		Pattern pattern = Pattern
				.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher matcher = pattern.matcher(emailText);
		return matcher.matches();
	}

	/**
	 * 6-10位的密码
	 * 
	 * @param password
	 * @return
	 */
	public static boolean checkPassword(String password) {
		// The first character plus 5 to 9 more word characters give 6 to 10 characters in all. For
		// example "abc123" matches, while "abc12" (5 characters) and "abc 123" (a space) do not.
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9_]\\w{5,9}$");
		Matcher matcher = pattern.matcher(password);
		return matcher.matches();
	}

	public static boolean checkPhoneNum(String mobiles) {
		// Accepts exactly 11 digits starting with 13x, with 15 followed by any digit except 4, or
		// with 180 or 185 to 189. For example 13800000000 matches and 15400000000 does not.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 
	 * @param activity
	 * @param Type 存储文件的名称
	 * @return
	 */
	public static NewslistPublishInfo fetchLastRequestTime(Activity activity,
			String Type) {
		// Type is the preferences file name, so every list type keeps its own record. Missing
		// values come back as empty times, isMoreNews false and page 1.
		SharedPreferences preferences = activity.getSharedPreferences(Type,
				Context.MODE_PRIVATE);
		NewslistPublishInfo newsListPublishInfo = new NewslistPublishInfo();
		newsListPublishInfo.setLastRefreshTime(preferences.getString(
				"lastRefreshTime", ""));
		newsListPublishInfo.setLastRequestTime(preferences.getString(
				"lastRequestTime", ""));
		newsListPublishInfo.setMoreNews(preferences.getBoolean("isMoreNews",
				false));
		newsListPublishInfo.setCurrentPage(preferences.getInt("currentPage", 1));
		return newsListPublishInfo;
	}

	/**
	 * 
	 * @description 存储更新时间
	 */
	public static void storeLastRequestTime(Activity activity,
			NewslistPublishInfo newsListPublishInfo, String Type) {
		// commit() writes synchronously, so a later fetchLastRequestTime with the same Type sees
		// these four values at once.
		SharedPreferences preferences = activity.getSharedPreferences(Type,
				Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("lastRequestTime",
				newsListPublishInfo.getLastRequestTime());
		editor.putString("lastRefreshTime",
				newsListPublishInfo.getLastRefreshTime());
		editor.putBoolean("isMoreNews", newsListPublishInfo.isMoreNews());
		editor.putInt("currentPage", newsListPublishInfo.getCurrentPage());
		editor.commit();
	}

	public static ImageInfo fetchImageInfo(Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences(
				SPLASH_IMAGE_INFO, Context.MODE_PRIVATE);
		ImageInfo imageInfo = new ImageInfo();
		imageInfo.setImageUrl(preferences.getString("imageUrl", ""));
		imageInfo.setLocalPath(preferences.getString("localPath", ""));
		// A missing "uri" entry is parsed from the empty default, so the returned Uri is never
		// null but may be empty.
		imageInfo.setUri(Uri.parse(preferences.getString("uri", "")));
		return imageInfo;
	}

	public static void storeImageInfo(Context activity, ImageInfo imageInfo) {
		SharedPreferences preferences = activity.getSharedPreferences(
				SPLASH_IMAGE_INFO, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("imageUrl", imageInfo.getImageUrl());
		editor.putString("localPath", imageInfo.getLocalPath());
		// getUri() must be non-null here, because its toString() is stored.
		editor.putString("uri", imageInfo.getUri().toString());
		editor.commit();
	}

	/**
	 * @param activity
	 * @return info
	 */
	public static String fetchWeatherInfo(Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences(
				WEATHER_INFO, Context.MODE_PRIVATE);
		// The weather text is stored as a single string under the WEATHER_INFO key; it is empty
		// until storeWeatherInfo has run.
		return preferences.getString(WEATHER_INFO, "");
	}

	/**
	 * @param weather_info
	 */
	public static void storeWeatherInfo(Context activity, String weather_info) {
		SharedPreferences preferences = activity.getSharedPreferences(
				WEATHER_INFO, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(WEATHER_INFO, weather_info);
		editor.commit();
	}

	/**
	 * @param activity
	 * @return info
	 */
	public static String fetchVideoAndGroupInfo(Activity activity, String Type) {
		// Type picks the file while the key is always "first_page_info", so each first-page
		// section is cached separately in its own file.
		SharedPreferences preferences = activity.getSharedPreferences(Type,
				Context.MODE_PRIVATE);
		return preferences.getString("first_page_info", "");
	}

	public static void storeVideoAndGroupInfo(Context activity,
			String first_page_info, String Type) {
		SharedPreferences preferences = activity.getSharedPreferences(Type,
				Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("first_page_info", first_page_info);
		editor.commit();
	}

	/**
	 * @param activity
	 * @return time
	 */
	public static long fetchWeatherRefreshTime(Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences(
				REFRESH_WEATHER_TIME, Context.MODE_PRIVATE);
		// 0 means no refresh has been stored yet, so any elapsed-time check against it treats the
		// weather as stale.
		return preferences.getLong(REFRESH_WEATHER_TIME, 0);
	}

	public static void storeWeatherRefreshTime(Context activity, long time) {
		SharedPreferences preferences = activity.getSharedPreferences(
				REFRESH_WEATHER_TIME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putLong(REFRESH_WEATHER_TIME, time);
		editor.commit();
	}

	public static City fetchCity(Context activity) {
		City city = null;
		try {
			// Missing entries fall back to the built-in default name and weather id pair, so
			// callers always get a filled City.
			SharedPreferences preferences = activity.getSharedPreferences(Tool.CITY,
					Context.MODE_PRIVATE);
			CityInfo cityInfo = new CityInfo();
			city = cityInfo.getCity();
			String name = preferences.getString("name", "北京");
			String weatherid = preferences.getString("weatherid", "101010100");
			city.setName(name);
			city.setWeatherid(weatherid);
		} catch (Exception e) {
			// If anything in the normal path throws, the same default city is built, so the method
			// does not hand back null from the try block.
			CityInfo cityInfo = new CityInfo();
            city = cityInfo.getCity();
            city.setName("北京");
            city.setWeatherid("101010100");
		}
		return city;
	}

	public static void storeCity(Activity activity, City city) {
		SharedPreferences preferences = activity.getSharedPreferences(Tool.CITY,
				Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("name", city.getName());
		editor.putString("weatherid", city.getWeatherid());
		editor.commit();
	}

	public static AppSettingConfig fetchSettingConfig(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SETTING_CONFIG,
				Context.MODE_PRIVATE);
		AppSettingConfig appSettingConfig = new AppSettingConfig();
		// Without a stored config the text size is 14 and the size position is 1.
		appSettingConfig.setTextSize(preferences.getInt("textSize", 14));
		appSettingConfig.setTextSizePositon(preferences.getInt(
				"textSizePositon", 1));
		return appSettingConfig;
	}

	public static void storeSettingConfig(Context context,
			AppSettingConfig appSettingConfig) {
		SharedPreferences preferences = context.getSharedPreferences(SETTING_CONFIG,
				Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt("textSize", appSettingConfig.getTextSize());
		editor.putInt("textSizePositon", appSettingConfig.getTextSizePositon());
		editor.commit();
	}

	public static String fetchServiceId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SERVICE_ID,
				Context.MODE_PRIVATE);
		// Returns "" until storeServiceId has saved a device id.
		return preferences.getString(SERVICE_ID, "");
	}

	public static void storeServiceId(Context context, String mDeviceID) {
		SharedPreferences preferences = context.getSharedPreferences(SERVICE_ID,
				Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(SERVICE_ID, mDeviceID);
		editor.commit();
	}

	/**
	 * @param activity
	 * @return info
	 */
	public static String fetchAllApp(Context activity) {
		// allapp stays null only if opening the preferences throws; a missing entry gives "".
		String allapp = null;
		try {
			SharedPreferences preferences = activity.getSharedPreferences(
					ALL_APP, Context.MODE_PRIVATE);
			allapp = preferences.getString("allapp", "");
		} catch (Exception e) {

		}
		return allapp;
	}

	public static void storeAllApp(Activity activity, String allapp) {
		SharedPreferences preferences = activity.getSharedPreferences(ALL_APP,
				Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("allapp", allapp);
		editor.commit();
	}

	/**
	 * @param activity
	 * @return info
	 */
	public static String fetchAllCity(Context activity) {
		// Same pattern as fetchAllApp: null only when getSharedPreferences throws, otherwise ""
		// when nothing is stored.
		String allcity = null;
		try {
			SharedPreferences preferences = activity.getSharedPreferences(
					Tool.ALL_CITY, Context.MODE_PRIVATE);
			allcity = preferences.getString("allcity", "");
		} catch (Exception e) {
		}
		return allcity;
	}

	public static void storeAllCity(Activity activity, String allcity) {
		SharedPreferences preferences = activity.getSharedPreferences(
				Tool.ALL_CITY, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("allcity", allcity);
		editor.commit();
	}

	public static void storeUserInfo(Activity activity, User user) {
		SharedPreferences preferences = activity.getSharedPreferences(
				Tool.USER_INFO, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// Every field is overwritten on each call, so a User with null fields clears the earlier
		// values.
		editor.putInt("userid", user.getUserid());
		editor.putString("userName", user.getUserName());
		editor.putString("email", user.getEmail());
		editor.putString("userauth", user.getUserauth());
		editor.putString("avatar", user.getAvatar());
		editor.putString("localHeaderPath", user.getLocalHeaderPath());
		editor.putString("url", user.getUrl());
		editor.putString("thumb", user.getThumb());
		editor.commit();
	}

	/**
	 * Missing fields come back as "" and userid as 0, which callers can read as "no user stored".
	 */
	public static User fetchUserInfo(Context activity) {
		SharedPreferences preferences = activity.getSharedPreferences(
				Tool.USER_INFO, Context.MODE_PRIVATE);
		User user = new User();
		user.setAvatar(preferences.getString("avatar", ""));
		user.setEmail(preferences.getString("email", ""));
		user.setUserauth(preferences.getString("userauth", ""));
		user.setUserName(preferences.getString("userName", ""));
		user.setUserid(preferences.getInt("userid", 0));
		user.setLocalHeaderPath(preferences.getString("localHeaderPath", ""));
		user.setUrl(preferences.getString("url", ""));
		user.setThumb(preferences.getString("thumb", ""));
		return user;
	}

	/**
	 * @param activity
	 */
	public static void storeVersionUpTime(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(
				Tool.VERSION_UP, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		// Stores the time of this call rather than a value passed in, so fetchVersionUpTime
		// measures time since the last store.
		editor.putLong("time", System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * @param activity
	 * @return Long存储的时间
	 */
	public static Long fetchVersionUpTime(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(
				Tool.VERSION_UP, Context.MODE_PRIVATE);
		// Gives 0 when no time was ever stored.
		return settings.getLong("time", 0);
	}

	/**
	 * @param activity
	 * @param ischange
	 */
	public static void storeIsWeatherChange(Activity activity, boolean ischange) {
		SharedPreferences settings = activity
				.getSharedPreferences(
						Tool.IS_WEATHER_CITY_CHANGE, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(Tool.IS_WEATHER_CITY_CHANGE, ischange);
		editor.commit();
	}

	/**
	 * @param activity
	 * @return 天气城市是否已更改
	 */
	public static boolean fetchIsWeatherChange(Activity activity) {
		SharedPreferences settings = activity
				.getSharedPreferences(
						Tool.IS_WEATHER_CITY_CHANGE, Context.MODE_PRIVATE);
		// false until storeIsWeatherChange(true) has been called.
		return settings.getBoolean(
				Tool.IS_WEATHER_CITY_CHANGE, false);
	}

	public static void storeShare(Activity activity, String name, String value) {
		// name is used as both the file name and the key, so fetchShare must get the same string
		// back.
		SharedPreferences settings = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString(name, value);
		editor.commit();
	}

	public static String fetchShare(Activity activity, String name) {
		SharedPreferences settings = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
		return settings.getString(name, "");
	}

	public static void storeUserQQToken(Activity activity, OAuth oauth) {
		SharedPreferences settings = activity.getSharedPreferences(
				Tool.QQ_TOKEN_INFO, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString("oauth_token", oauth.getOauth_token());
		editor.putString("oauth_token_secret", oauth.getOauth_token_secret());
		editor.commit();
	}

	/**
	 * @param activity
	 * @return token and token secret
	 */
	public static String[] fetchUserQQToken(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(
				Tool.QQ_TOKEN_INFO, Context.MODE_PRIVATE);
		// Index 0 holds the token and index 1 the secret; either is null when nothing was stored.
		String oauth_token = settings.getString("oauth_token", null);
		String oauth_token_secret = settings
				.getString("oauth_token_secret", null);
		return new String[] { oauth_token, oauth_token_secret };
	}

	public static void storeListenerStatus(Activity activity, String type,
			boolean isListented) {
		SharedPreferences settings = activity.getSharedPreferences(type, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		// The flag lives in a file named by type under the key "isListented"; fetchListenerStatus
		// reads the same spelling.
		editor.putBoolean("isListented", isListented);
		editor.commit();
	}

	public static boolean fetchListenerStatus(Activity activity, String type) {
		SharedPreferences settings = activity.getSharedPreferences(type, Context.MODE_PRIVATE);
		return settings.getBoolean("isListented", false);
	}

	/**
	 * @param activity
	 */
	public static void storeSplashData(Activity activity, SplashData splashData) {
		SharedPreferences settings = activity.getSharedPreferences(
				Tool.SPLASH_DATA, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString("app_version_url", splashData.getApp_version_url());
		// The description goes under "app_version_decs", and fetchSplashData reads that same key,
		// so the spelling must change in both places or neither.
		editor.putString("app_version_decs", splashData.getApp_version_des());
		editor.putString("app_version", splashData.getApp_version());
		editor.putInt("category_version", splashData.getCategory_version());
		editor.putInt("square_version", splashData.getSquare_version());
		editor.putInt("isCommentLogin", splashData.getIsCommentLogin());
		editor.putInt("weather_version", splashData.getWeather_version());
		editor.putInt("isOpen", splashData.getIsOpen());
		editor.putInt("isBaoliaoLogin", splashData.getIsBaoliaoLogin());
		editor.putInt("Baoliaomax_picnum", splashData.getBaoliaomax_picnum());
		editor.putInt("Baoliaomax_picsize", splashData.getBaoliaomax_picsize());
		editor.putInt("Baoliaomax_videosize",
				splashData.getBaoliaomax_videosize());
		editor.putString("image", splashData.getImage());
		editor.putString("weiboNickname", splashData.getWeiboNickname());
		editor.putString("weiboPlatform", splashData.getWeiboPlatform());
		editor.putString("weiboUserid", splashData.getWeiboUserid());
		editor.putString("weiboUsername", splashData.getWeiboUsername());
		editor.putInt("weiboEnabled", splashData.getWeiboEnabled());
		editor.putString("shareApi", splashData.getShareApi());
		editor.putString("thumb_align", splashData.getThumb_align());
		// getHeadline() must be non-null, because three of its fields are read here.
		editor.putString("headline_text", splashData.getHeadline().getText());
		editor.putString("headline_url", splashData.getHeadline().getIconurl());
		editor.putString("headline_localurl", splashData.getHeadline()
				.getLocalImagePath());
		editor.putString("menuapp", splashData.getMenuArray());
		editor.commit();
	}

	/**
	 * @param activity
	 * @return
	 */
	public static SplashData fetchSplashData(Context activity) {
		// Ints default to 0 and strings to "". The headline is rebuilt from its three stored
		// strings into a new Headline object.
		SharedPreferences settings = activity.getSharedPreferences(
				Tool.SPLASH_DATA, Context.MODE_PRIVATE);
		SplashData splashData = new SplashData();
		splashData.setApp_version_des(settings.getString("app_version_decs", ""));
		splashData.setApp_version_url(settings.getString("app_version_url", ""));
		splashData.setApp_version(settings.getString("app_version", ""));
		splashData.setWeather_version(settings.getInt("weather_version", 0));
		splashData.setCategory_version(settings.getInt("category_version", 0));
		splashData.setSquare_version(settings.getInt("square_version", 0));
		splashData.setIsCommentLogin(settings.getInt("isCommentLogin", 0));
		splashData.setIsOpen(settings.getInt("isOpen", 0));
		splashData.setIsBaoliaoLogin(settings.getInt("isBaoliaoLogin", 0));
		splashData.setBaoliaomax_picnum(settings.getInt("Baoliaomax_picnum", 0));
		splashData.setBaoliaomax_videosize(settings.getInt(
				"Baoliaomax_videosize", 0));
		splashData.setBaoliaomax_picsize(settings
				.getInt("Baoliaomax_picsize", 0));
		splashData.setImage(settings.getString("image", ""));
		splashData.setWeiboEnabled(settings.getInt("weiboEnabled", 0));
		splashData.setWeiboNickname(settings.getString("weiboNickname", ""));
		splashData.setWeiboPlatform(settings.getString("weiboPlatform", ""));
		splashData.setWeiboUserid(settings.getString("weiboUserid", ""));
		splashData.setWeiboUsername(settings.getString("weiboUsername", ""));
		Headline headline = new Headline();
		headline.setIconurl(settings.getString("headline_url", ""));
		headline.setLocalImagePath(settings.getString("headline_localurl", ""));
		headline.setText(settings.getString("headline_text", ""));
		splashData.setHeadline(headline);
		splashData.setThumb_align(settings.getString("thumb_align", ""));
		splashData.setShareApi(settings.getString("shareApi", ""));
		splashData.setMenuArray(settings.getString("menuapp", ""));
		return splashData;
	}

	// check data not ""
	public static boolean isStringDataNull(String checkData) {
		// Treats null, "" and the literal text "null" as empty; "".equals(null) is false, so the
		// null case is caught by the second test in the condition.
		if ("".equals(checkData) || checkData == null
				|| "null".equals(checkData)) {
			return true;
		}
		if (checkData == null) {
			return true;
		}
		return false;
	}

	// check two string are same
	public static boolean isTwoStringEqual(String aString, String bString) {
		// aString must not be null, because equals is called on it; bString may be null, which
		// gives false.
		if (aString.equals(bString)) {
			return true;
		}
		if (bString == aString) {
			return true;
		}
		return false;
	}

	// check data not null
	public static boolean isObjectDataNull(Object checkData) {
		// True for null or for an object equal to ""; any other object, including an empty
		// collection, gives false.
		if ("".equals(checkData)) {
			return true;
		}
		if (checkData == null) {
			return true;
		}
		return false;
	}

	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// A null or empty versionName, or any lookup failure, gives "".
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * 
	 * 计算字符串的MD5值（小写十六进制）
	 * 
	 * @param s
	 * @return
	 */
	public static final String md5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			// getBytes() uses the platform default charset, so a non-ASCII string may hash
			// differently on devices with different defaults.
			byte[] strTemp = s.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// Each byte becomes two lowercase hex characters, high nibble first. For example
				// byte 0xA3 (-93) gives 0xA for the high nibble and 3 for the low one, so the text
				// is "a3"; a 16-byte digest becomes 32 characters.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			// Any failure, including a null s, returns null instead of throwing.
			return null;
		}
	}

	/*
	 * Unzip the file and refresh the database
	 */
	public static void Unzip(String zipFile,

	String targetDir, Context activity, OfflineDataInfo offlineDataInfo) {

		// ImageDir is targetDir itself, so refreshFileList later gets the top extraction directory
		// as the image root for every json file.
		String ImageDir = targetDir;
		int BUFFER = 4096;
		String strEntry;
		try {
			BufferedOutputStream dest = null;
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			// The canonical base path ends with a separator, so a sibling directory whose name
			// merely starts with the same text does not pass the prefix test below.
			String basePath = new File(targetDir + "/").getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null

			) {
				// a failing entry is skipped, the remaining ones are still extracted
				try {
					int count;
					byte data[] = new byte[BUFFER];
					// write the files to the disk
					strEntry = entry.getName();
					File entryFile = new File(targetDir + "/" + strEntry);
					// An entry whose resolved path lies outside basePath, such as one whose name
					// starts with "../", is skipped and nothing is written for it.
					if (!entryFile.getCanonicalPath().startsWith(basePath)) {
						continue;
					}
					File entryDir = new File(entryFile.getParent());
					// Parent directories are created first, because FileOutputStream does not
					// create missing ones.
					if (!entryDir.exists() || !entryDir.isDirectory()) {
						entryDir.mkdirs();
					}
					// A file that already exists is not overwritten; getNextEntry then skips the
					// unread data of this entry.
					if (!entryFile.exists()) {
						try {
							String[] nameParts = strEntry.split("\\.");
							String[] pathParts = nameParts[0].split("/");
							File.createTempFile(pathParts[pathParts.length - 1], nameParts[1], entryDir);
						} catch (Exception e) {
							e.printStackTrace();
						}
						FileOutputStream fos = new FileOutputStream(entryFile);
						dest = new BufferedOutputStream(fos, BUFFER);
						// zis.read returns -1 at the end of the current entry, not of the whole
						// archive, so this loop copies exactly one file.
						while ((count = zis.read(data, 0, BUFFER)) != -1

						) {
							dest.write(data, 0, count);
						}
						dest.flush();
						dest.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			zis.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block runs even when opening or reading the archive failed, so
			// refreshFileList processes whatever was extracted and offlineDataInfo must be
			// non-null.
			refreshFileList(targetDir, ImageDir, offlineDataInfo.getCatid(),
					offlineDataInfo.getCatName(), activity, offlineDataInfo);
			System.out.println("System.currentTimeMillis()"
					+ System.currentTimeMillis());
			try {
				// The downloaded archive is removed after processing, whether or not extraction
				// worked.
				File file = new File(zipFile);
				if (file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Refresh File List and call getJsondata Method
	 */
	public static void refreshFileList(String strPath, String finalImageDir,
			int catid, String catName, Context activity,
			OfflineDataInfo offlineDataInfo) {
		// Walks the tree depth-first, recursing into subdirectories, and keeps passing the same
		// image root, catid and offlineDataInfo down.
		File dir = new File(strPath);
		File[] files = dir.listFiles();

		if (files != null) {
			int len = files.length;
			for (int i = 0; i < len; i++) {
				if (files[i].isDirectory()) {
					refreshFileList(files[i].getAbsolutePath(), finalImageDir,
							catid, catName, activity, offlineDataInfo);
				} else {
					// The name is lowercased and split on dots, so nameParts[1] is the part after
					// the first dot. "list.json" gives ["list","json"], while "a.b.json" checks
					// "b"; a name with no dot is left alone.
					String[] nameParts = files[i].getName().toLowerCase()
							.split("\\.");
					if (nameParts.length > 1) {
						// A file is kept only if that part has at most 4 characters and the file
						// is not empty; otherwise it is deleted. For example a zero-length
						// "list.json" or "x.html5" is removed, and "p.jpeg" is kept.
						if (nameParts[1].length() <= 4 && files[i].length() != 0) {
							if ("json".equals(nameParts[1])) {
								String path = files[i].getAbsolutePath().toLowerCase();
								String[] pathParts = path.split("/");
								// zipName is the third path segment from the end of the lowercased
								// path. For ".../pack/data/list.json" the last three segments are
								// pack, data and list.json, so it is "pack". This relies on "/"
								// separators and at least three segments.
								offlineDataInfo.setZipName(pathParts[pathParts.length - 3]);
								getJsondata(nameParts[0], files[i],
										finalImageDir, catid, catName,
										activity, offlineDataInfo);
							}
						} else {
							files[i].delete();
						}
					}

				}
			}
		}
	}

	/*
	 * Parse the json file, store its data in the database and return the
	 * parsed news list (only filled for "list" files)
	 */
	public static List<DrabetroItem> getJsondata(String TypeData, File file,
			String strPath, int catid, String catName, Context activity,
			OfflineDataInfo offlineDataInfo) {
		// TypeData is the file name without extension: "list" and "slide" are handled by name, and
		// any other name is treated as one content item.
		List<DrabetroItem> news = new ArrayList<DrabetroItem>();
		String jsonData = readText(file.getAbsolutePath());
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			// For "list" and "slide" the file paths are written to the offline table before the
			// state flag is checked, so a package with state false is still recorded.
			if ("list".equals(TypeData)) {
				offlineDataInfo.setJsonListPath(file.getAbsolutePath());
				offlineDataInfo.setImagePath(strPath);
				OfflineDBHelper offlineDBHelper = new OfflineDBHelper(activity);
				offlineDBHelper.SynchronyData2DB(offlineDataInfo);
				offlineDBHelper.Close();
				Boolean state = Boolean.valueOf(jsonObject.getBoolean("state"));
				if (state == true) {
					JSONArray jsonArray = new JSONArray(
							jsonObject.getString("data"));
					news.clear();
					int index, len = jsonArray.length();
					for (index = 0; index < len; index++) {
						try {
							// An item that fails News validation is skipped and the remaining
							// items are still collected.
							news.add(new News(jsonArray.getJSONObject(index),
									offlineDataInfo.getImagePath(),
									offlineDataInfo.getCatid(),
									offlineDataInfo.getCatName()));
						} catch (DataInvalidException e) {
							e.printStackTrace();
						}
					}
					// Old rows for the category are deleted only when at least one item parsed, so
					// an empty or fully invalid list keeps the earlier news.
					if (news.size() > 0) {
						NewsDBHelper newsDb = new NewsDBHelper(activity);
						newsDb.DeleteAllByCatid(offlineDataInfo.getCatid());
						newsDb.SynchronyData2DB(news, offlineDataInfo.getCatid(), offlineDataInfo.getCatName());
						newsDb.Close();
					}
					return news;
				}
			} else if ("slide".equals(TypeData)) {
				// Same order as the list branch: record the paths, then, if state is true, replace
				// the slide rows for catid when the parsed total is not 0.
				offlineDataInfo.setJsonSlidePath(file.getAbsolutePath());
				offlineDataInfo.setImagePath(strPath);
				OfflineDBHelper offlineDBHelper = new OfflineDBHelper(activity);
				offlineDBHelper.SynchronyData2DB(offlineDataInfo);
				offlineDBHelper.Close();
				Boolean state = Boolean.valueOf(jsonObject.getBoolean("state"));
				if (state == true) {
					try {
						SlidePicArray slidePicArray = new SlidePicArray(
								jsonObject, strPath, catid, catName);
						if (slidePicArray.getTotal() != 0) {
							List<SlidePic> slidePics = slidePicArray
									.getSlidePic();
							SlideDbHelper slideDbHelper = new SlideDbHelper(activity);
							slideDbHelper.DeleteByCatid(catid);
							slideDbHelper.SynchronyData2DB(slidePics);
							slideDbHelper.Close();
						}
					} catch (DataInvalidException e) {
						e.printStackTrace();
					}
				}
			} else {
				offlineDataInfo.setContentFileId(TypeData);
				offlineDataInfo.setContentFilePath(file.getAbsolutePath());
				offlineDataInfo.setImagePath(strPath);
				// The name must have an integer after its first underscore; "content_42" gives
				// contentid 42. Otherwise the index or Integer.valueOf throws, and only
				// JSONException is caught below.
				offlineDataInfo.setContentid(Integer.valueOf(TypeData.split("_")[1]));
				OfflineDBHelper offlineDBHelper = new OfflineDBHelper(activity);
				offlineDBHelper.SynchronyData2DB(offlineDataInfo);
				offlineDBHelper.Close();
				Boolean state = Boolean.valueOf(jsonObject.getBoolean("state"));
				if (state == true) {
					JSONObject data = jsonObject.getJSONObject("data");
					int modelid = data.getInt("modelid");
					// Only modelid 1 is stored, as an Article; other models are recorded in the
					// offline table but their content is not saved.
					switch (modelid) {
					case 1:
						try {
							Article articale = new Article(
									jsonObject.getJSONObject("data"), strPath);
							if (!isObjectDataNull(articale)) {
								ArticleDBHelper articleDbHelper = new ArticleDBHelper(activity);
								articleDbHelper.SynchronyData2DB(articale);
								articleDbHelper.Close();
							}
						} catch (DataInvalidException e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
				}
			}
		} catch (JSONException e) {
			// A parse error ends processing, and whatever news holds at that point is returned,
			// which may be empty or a partial list.
			e.printStackTrace();
		}
		return news;
	}

	/*
	 * Read context of the file
	 */
	public static String readText(String fileName) {
		String res = "";
		try {
			FileInputStream fin = new FileInputStream(fileName);
			// available() is used as the whole file size and a single read fills the buffer; the
			// bytes are decoded as UTF-8.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// "" is returned when the file cannot be opened or read, which makes the JSONObject
		// constructor in getJsondata throw a JSONException.
		return res;
	}

	public static boolean checkNetType(Activity activity) {
		// Traced through the branches, the result is true only when there is an active network,
		// background data is allowed, and that network is Wi-Fi. Every mobile case, including
		// non-roaming UMTS, ends with false.
		boolean bad = true;
		ConnectivityManager mConnectivity = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager mTelephony = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		if (info == null || !mConnectivity.getBackgroundDataSetting()) {
			bad = false;
		} else {
		    int netType = info.getType();
			int netSubtype = info.getSubtype();
			if (netType == ConnectivityManager.TYPE_WIFI) {
			    bad = true;
			} else {
			    if (netType == ConnectivityManager.TYPE_MOBILE
	                    && netSubtype == TelephonyManager.NETWORK_TYPE_UMTS
	                    && !mTelephony.isNetworkRoaming()) {
			        bad = false;
			    } else {
	                if (netSubtype == TelephonyManager.NETWORK_TYPE_GPRS
	                    || netSubtype == TelephonyManager.NETWORK_TYPE_EDGE
	                    || netSubtype == TelephonyManager.NETWORK_TYPE_CDMA) {
	                    bad = false;
	                } else {
	                    bad = false;
	                }
			    }
			}
		}
		return bad;
	}

	/**
	 * Delete offline File
	 * 
	 */
	public static boolean DeleteFile(String filePath) {
		// Empties the directory but keeps the directory itself. The result is true even if some
		// deletions fail, and also when filePath is not a directory.
		File file = new File(filePath);
		if (!(file.listFiles() == null)) {
			File[] files = file.listFiles();
			for (File deleteFile : files) {
				if (deleteFile.isDirectory()) {
					DeleteAllFile(deleteFile);
				} else {
					deleteFile.delete();
				}
			}
		}
		return true;
	}

	private static boolean DeleteAllFile(File file) {
		boolean ret = false;
		// Deletes children first and the directory itself last, because File.delete fails on a
		// non-empty directory. It stops and returns false at the first child that cannot be
		// removed.
		for (File deleteFile : file.listFiles()) {
			if (deleteFile.isDirectory()) {
				if (!DeleteAllFile(deleteFile)) {
					return ret;
				}
			} else {
				if (!deleteFile.delete()) {
					return ret;
				}
			}
		}
		ret = file.delete();
		return ret;
	}

	/**
	 * 
	 * @param 传入的Double数
	 * @return 转换后的整数
	 * @throws Exception
	 */
	public static int getIntegerFromDouble(Double doubleNumer) throws Exception {
		// DecimalFormat("0") rounds half-even by default, so 2.5 gives 2 and 3.5 gives 4. A null
		// argument or a result outside the int range throws.
		return Integer.parseInt(new DecimalFormat("0").format(doubleNumer));
	}

	/**
	 * 
	 * <p>
	 * Description:获取版本号
	 * </p>
	 * <p>
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String getVersionName(Activity activity) throws Exception {
		// Unlike getAppVersionName, lookup failures reach the caller here, and a null versionName
		// is returned as is.
		PackageManager packageManager = activity.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(
				activity.getPackageName(), 0);
		return packInfo.versionName;
	}

	/**
	 * 
	 * <p>
	 * Description:获取IMEI
	 * </p>
	 * <p>
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The permission is checked first, because getDeviceId needs READ_PHONE_STATE; without it
		// the method returns null.
		if (context
				.getPackageManager()
				.checkPermission("android.permission.READ_PHONE_STATE",
						context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			return manager.getDeviceId();
		} else {
			return null;
		}
	}

	// 判断摄像头
	public static boolean checkCameraHardware(Context context) {
		// Only the presence of a camera feature is checked; camera permission and availability are
		// not.
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			// this device has a camera
			return true;
		} else {
			// no camera on this device
			return false;
		}
	}

	/**
	 * 判断两个列表的数据是否相同
	 * 
	 * @param alist
	 * @param blist
	 * @return
	 */

	public static boolean isTwoArrayDataSame(List<Integer> alist,
			List<Integer> blist) {
		// Either list being empty, including both being empty, gives false. Otherwise the lists
		// are compared as sets, so order and duplicates are ignored: [1,1,2] and [2,1] are the
		// same.
		if (alist.size() > 0 && blist.size() > 0) {
			List<Integer> clist = new ArrayList<Integer>();
			List<Integer> inBnotInAlist = new ArrayList<Integer>();
			List<Integer> inAnotInBlist = new ArrayList<Integer>();

			boolean flag = false;
			// For the B array is in the traversal A array; if it does not
			// include, add C array
			int index, len = alist.size();
			for (index = 0, len = blist.size(); index < len; index++) {
				if (!alist.contains(blist.get(index))) {
					inBnotInAlist.add(blist.get(index));
				}
			}

			// For the A array is in the traversal B array; if it does not
			// include, add C array
			for (index = 0, len = alist.size(); index < len; index++) {
				if (!blist.contains(alist.get(index))) {
					inAnotInBlist.add(alist.get(index));
				}
			}

			// clist holds the values found in only one of the two lists; if it is empty, the lists
			// hold the same values.
			clist.addAll(inAnotInBlist);
			clist.addAll(inBnotInAlist);
			
			System.out.println(clist);
			if (clist.size() > 0) {
				flag = false;
			} else {
				flag = true;
			}// Judge the C group; if nput into indicates to be all the same,
			// or not
			return flag;
		}
		return false;
	}

	/**
	 * 动态设置listview的高度
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// With no adapter there is nothing to measure and the layout is left unchanged.
		if (listView.getAdapter() == null) {
			return;
		}

		int totalHeight = 0;
		int i;
		int len = listView.getAdapter().getCount();
		for (i = 0; i < len; i++) {
			// Every row is built fresh with no convertView and measured with unspecified width and
			// height, so each item shows its natural height.
			View listItem = listView.getAdapter().getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The total is the row heights plus one divider between each pair of rows. Three rows of
		// 40 px with a 2 px divider give 120 + 2*2 = 124; an adapter with no rows gives minus one
		// divider height.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listView.getAdapter()
						.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * check if name is ok
	 * 
	 * @param content
	 * @return
	 */
	public static boolean isNiceFileName(String content) {
		// There must be a dot. The part before it excludes < > * ? | " { }, and the part after
		// excludes / \ < > * ? | ". For example "report.txt" matches and "report" does not.
		String regexp = "[^<>\\*\\?\\|\"\\{\\}]+\\.[^/\\\\<>*?|\"]+";
		return content.matches(regexp);
	}

	/**
	 * Color the text
	 * 
	 */
	public static CharSequence DealWeiBoContent(String content) {
		try {
			// Three alternatives are matched: http or https links, #topic# spans matched as short
			// as possible, and @names of CJK or word characters or hyphens.
			Pattern pattern = Pattern
					.compile("((http://|https://){1}[\\w\\.\\-/:]+)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)");
			Matcher matcher = pattern.matcher(content);
			SpannableString ss = new SpannableString(content);
			// find() resumes after the previous match, so the coloured ranges never overlap; each
			// one gets the same RGB(54,92,124) colour.
			while (matcher.find()) {
				ss.setSpan(new ForegroundColorSpan(Color.argb(255, 54, 92, 124)),
						matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return ss;
		} catch (Exception e) {

		}
		// If any step throws, for example on null content, the plain input is returned without
		// colour.
		return content;
	}

	public static void addLink(TextView tv, Activity activity) {
		CharSequence charSequence = tv.getText();
		// Only Spannable text is changed, because only it can hold the URLSpans this method
		// replaces; plain text is left alone.
		if (charSequence instanceof Spannable) {
			int end = charSequence.length();
			Spannable sp = (Spannable) tv.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(charSequence);
			// The copy keeps the text but drops all spans, so only the MyURLSpans added below
			// survive, and earlier colour spans on this TextView are lost.
			style.clearSpans();// should clear old spans
			int index, len = urls.length;
			for (index = 0; index < len; index++) {
				URLSpan url = urls[index];
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), activity);
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tv.setText(style);
		}
	}

	/**
	 * A link span that keeps a reference to the Activity and opens links inside the app rather
	 * than through the URLSpan default.
	 */
	public static class MyURLSpan extends ClickableSpan {
		private String mUrl;
		private Activity activity;

		MyURLSpan(String url, Activity activity) {
			mUrl = url;
			this.activity = activity;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Uses the paint's link colour but no underline.
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			System.out.println("点击事件");
			// The link goes to DrabeTroWeiboLinkDetail under the extra key "vedioUrl" with a fixed
			// title; the receiving screen must read that same key.
			Intent intent = new Intent();
			intent.setClass(activity, DrabeTroWeiboLinkDetail.class);
			intent.putExtra("vedioUrl", mUrl);
			intent.putExtra("title", "微博内部链接");
			activity.startActivity(intent);
		}
	}

	/**
	 * 判断后台是否运行
	 * 
	 */
	public static boolean getRunningProcess(Context context) {
		boolean isRunning = false;
		ActivityManager _ActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// True only if a process with exactly the app's package name is among the running
		// processes; each process name is logged while searching.
		List<RunningAppProcessInfo> list = _ActivityManager
				.getRunningAppProcesses();
		Log.i("tag", String.valueOf(list.size()));
		int i, len = list.size();
		for (i = 0; i < len; i++) {
			Log.i("tag", list.get(i).processName);
			if ("com.drabetro.android".equals(list.get(i).processName)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * Checks whether the file name has a video extension
	 * 
	 * @param pInput
	 * @return
	 */
	public static boolean isVideo(String pInput) {
		if (isStringDataNull(pInput)) {
			return false;
		}
		int i, len;
		boolean flag = false;
		// Takes the text after the last dot; with no dot, lastIndexOf gives -1, so the whole
		// string is used.
		String tmpName = pInput.substring(pInput.lastIndexOf(".") + 1,
				pInput.length());
		String videoExtensions[] = { "3gp", "mov", "wmv", "asf", "rm", "rmvb", "mpg",
				"mpeg", "mpe", "dat", "vob", "dv", "wmv", "asf", "asx", "mov",
				"avi", "mkv", "mp4", "m4v", "flv" };
		for (i = 0, len = videoExtensions.length; i < len; i++) {
			// The comparison ignores case, so "clip.MP4" matches "mp4".
			if (videoExtensions[i].equals(tmpName.toLowerCase())) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Get specific compressed bitmap
	 * 
	 * @param data
	 * @return
	 */
	public static Bitmap checkImage(Intent data, Activity activity) {
		Bitmap bitmap = null;
		try {
			// The image path comes from the Intent's data Uri. If the thumbnail call gives null,
			// the file is decoded through compressPicToBitmap; any exception is logged and null is
			// returned.
			String path = getPath(data.getData(), activity);
			bitmap = ImageUtil.getThumb(activity, path);
			if (isObjectDataNull(bitmap)) {
			    bitmap = ImageUtil.compressPicToBitmap(new File(path));
			}
		} catch (Exception e) {
		    Log.e("checkImage", e.getMessage());
		}
		return bitmap;
	}

	/**
	 * 
	 * @param uri
	 * @param activity
	 * @return
	 */
	public static String getPath(Uri uri, Activity activity) {
		String filePath = "";
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to the Activity's lifecycle. A null cursor leaves the
		// result as "".
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// The first row is assumed to exist, and its DATA column is returned as the file path.
			cursor.moveToFirst();
			filePath = cursor.getString(column_index);
			try {
				// The cursor is closed here only below API level 14; at 14 and above it is left to
				// the Activity that manages it.
				if (Integer.parseInt(android.os.Build.VERSION.SDK) < 14) {
					cursor.close();
				}
			} catch (Exception e) {
				System.err.println(e.getMessage());
			}
		}
		return filePath;
	}

	public static void ShowToast(Activity activity, String message) {
		// Shows a short toast; it must be called on the UI thread like any Toast.
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
}
