/*
 * Holds one downloaded column's offline record: category and content ids, the zip archive name and
 * path, and local paths to an image, slide and list JSON files and a content file. It is filled
 * only through setters, because its only constructor takes no data. It counts as valid once an
 * image path is set.
 */
package com.drabetro.model;

/**
 * 离线下载的栏目数据信息（offlineList表）
 * */
public class OfflineDataInfo extends DrabetroItem {
	private int catid;
	private String catName;
	private int contentid;
	private String zipName;
	private String zipPath;
	private String imagePath;
	private String jsonSlidePath;
	private String jsonListPath;
	private String contentFileId;
	private String contentFilePath;

	public OfflineDataInfo() {
		super();
	}

	/**
	 * Valid only when imagePath is non-null and non-empty. The zip, JSON and content paths are not
	 * checked, so a record with nothing but an image path passes.
	 */
	@Override
	public boolean checkValid() {
		return imagePath != null && imagePath.length() > 0;
	}

	/**
	 * Always null for this record type.
	 */
	@Override
	public String getUserface() {
		return null;
	}

	public int getCatid() {
		return catid;
	}

	public void setCatid(int catid) {
		this.catid = catid;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public int getContentid() {
		return contentid;
	}

	public void setContentid(int contentid) {
		this.contentid = contentid;
	}

	public String getZipName() {
		return zipName;
	}

	public void setZipName(String zipName) {
		this.zipName = zipName;
	}

	public String getZipPath() {
		return zipPath;
	}

	public void setZipPath(String zipPath) {
		this.zipPath = zipPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getJsonSlidePath() {
		return jsonSlidePath;
	}

	public void setJsonSlidePath(String jsonSlidePath) {
		this.jsonSlidePath = jsonSlidePath;
	}

	public String getJsonListPath() {
		return jsonListPath;
	}

	public void setJsonListPath(String jsonListPath) {
		this.jsonListPath = jsonListPath;
	}

	public String getContentFileId() {
		return contentFileId;
	}

	public void setContentFileId(String contentFileId) {
		this.contentFileId = contentFileId;
	}

	public String getContentFilePath() {
		return contentFilePath;
	}

	public void setContentFilePath(String contentFilePath) {
		this.contentFilePath = contentFilePath;
	}
}
