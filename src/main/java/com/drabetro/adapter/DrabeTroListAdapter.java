package com.drabetro.adapter;

import android.widget.BaseAdapter;

import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;

import java.util.List;

/**
 * 列表适配器的基类，提供下拉刷新、上拉加载更多和刷新最新数据的方法
 *
 */
public abstract class DrabeTroListAdapter extends BaseAdapter {

	/**
	 * 下拉刷新，获取最新的数据
	 */
	public abstract List<DrabetroItem> refreshHeader(DrabetroItem obj)
			throws ApiException;

	/**
	 * 上拉加载更多，获取下一页的数据
	 */
	public abstract List<DrabetroItem> refreshFooter(DrabetroItem obj)
			throws ApiException;

	/**
	 * 重新获取第一页的数据
	 */
	public abstract List<DrabetroItem> refreshNew(DrabetroItem obj)
			throws ApiException;
}
