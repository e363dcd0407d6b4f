/*
 * Holds the processing state of one news entry in a list: its content id plus read and
 * deal-success markers. The markers are plain int values, set and read through accessors with no
 * checks.
 */
package com.drabetro.model;

/** 
 * 新闻列表处理信息对象 
 */

public class NewsDealInfo {

	private int contentid;
	private int isRead;
	private int dealSuccess;
	
	public int getContentid() {
		return contentid;
	}
	public void setContentid(int contentid) {
		this.contentid = contentid;
	}
	public int getIsRead() {
		return isRead;
	}
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	public int getDealSuccess() {
		return dealSuccess;
	}
	public void setDealSuccess(int dealSuccess) {
		this.dealSuccess = dealSuccess;
	}

}
