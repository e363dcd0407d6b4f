/*
 * Base activity that sets the layout id each subclass returns; onCreate also removes the title
 * bar, while onCreateDefault leaves window features to the caller, who must request them before
 * calling it.
 */
package com.drabetro.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 功能描述：所有页面的基类，由子类通过getLayoutId()提供布局
 *
 */
public abstract class DrabeTroAbscractActivity extends Activity {

	/**
	 * 返回页面使用的布局
	 */
	protected abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayoutId());
	}

	/**
	 * 设置布局，不改变标题栏(由子类自己决定是否需要标题栏)
	 */
	protected void onCreateDefault(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
	}
}
