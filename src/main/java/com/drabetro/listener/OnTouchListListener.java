/*
 * Callbacks a touch-driven list uses to trigger refresh, show or hide its header and footer, and
 * store the last refresh time.
 */
package com.drabetro.listener;

public interface OnTouchListListener {

	/** 顶部刷新事件 **/
	public void headerRefresh();

	/** 正在顶部刷新时  **/
	public void headerShow();

	/** 刷新结束，隐藏顶部 **/
	public void headerHiden();
	
	/** 隐藏底部 **/
	public void footerHiden();
	
	/** 显示底部**/
	public void footerShow();

	public long getLastRefresh();
	
	public void setLastRefresh(long lastRefresh);

}
