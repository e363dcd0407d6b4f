/*
 * Keeps process-wide state in static fields: the Api built by initApi, the sliding menu and home
 * screen that screens register, and the last comment reply text. onCreate only sets up the shared
 * ImageLoader. getApi returns null until something calls initApi, which sets up HttpHelper before
 * it builds the Api.
 */
package com.drabetro.android;

import android.app.Application;

import com.drabetro.api.Api;
import com.drabetro.net.HttpHelper;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 功能描述：应用程序的Application，保存全局的Api、侧边菜单、首页等对象
 *
 */
public class DrabeTro extends Application {

	private static Api api;

	// 主框架的侧边菜单
	private static SlidingMenu mySlidingMenu;

	// 资讯首页
	private static DrabeTroHome myDrabeTroHome;

	// 评论提交后服务器返回的提示
	private static String commentBack = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化图片加载器(组图详情和设置中的清除缓存使用)
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory().build();
		// Three loader threads and a single cached size per image keep decoding and memory use
		// bounded for every screen that uses the loader.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 初始化网络请求和Api
	 */
	public void initApi() {
		HttpHelper.initHttp(this);
		api = new Api(this);
	}

	public static Api getApi() {
		return api;
	}

	public static SlidingMenu getMySlidingMenu() {
		return mySlidingMenu;
	}

	public static void setMySlidingMenu(SlidingMenu slidingMenu) {
		mySlidingMenu = slidingMenu;
	}

	public static DrabeTroHome getMyDrabeTroHome() {
		return myDrabeTroHome;
	}

	public static void setMyDrabeTroHome(DrabeTroHome drabeTroHome) {
		myDrabeTroHome = drabeTroHome;
	}

	public static String getCommentBack() {
		return commentBack;
	}

	public static void setCommentBack(String back) {
		commentBack = back;
	}
}
