/*
 * Holds the paging state for publishing one category's news list: the category id, whether more
 * news remains, the current page, and the last refresh and request times. Each field is set and
 * read through its own accessor with no checks, so the values stay 0, false and null until set.
 */
package com.drabetro.model;

/** 
 * 新闻列表发布处理信息对象 
 */

public class NewslistPublishInfo {

	private int catid;
	private boolean moreNews;
	private int currentPage;
	/**
	 * Both times are kept as strings, and no format is enforced here.
	 */
	private String lastRefreshTime;
	private String lastRequestTime;
	
	public String getLastRequestTime() {
		return lastRequestTime;
	}
	public void setLastRequestTime(String lastRequestTime) {
		this.lastRequestTime = lastRequestTime;
	}
	public String getLastRefreshTime() {
		return lastRefreshTime;
	}
	public void setLastRefreshTime(String lastRefreshTime) {
		this.lastRefreshTime = lastRefreshTime;
	}
	public boolean isMoreNews() {
		return moreNews;
	}
	public void setMoreNews(boolean moreNews) {
		this.moreNews = moreNews;
	}
	public int getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	public int getCatid() {
		return catid;
	}
	public void setCatid(int catid) {
		this.catid = catid;
	}

}
