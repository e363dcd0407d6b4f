/*
 * Holds one cached picture's network URL, local file path and file Uri. It counts as valid only
 * once a non-empty local path is set, and its picture URL is the network address.
 */
package com.drabetro.model;

import android.net.Uri;

/**
 * 图片缓存信息：网络地址、本地路径、本地Uri（picTable表）
 * */
public class ImageInfo extends DrabetroItem {
	private String imageUrl;
	private String localPath;
	private Uri uri;

	public ImageInfo() {
		super();
	}

	@Override
	public boolean checkValid() {
		return localPath != null && localPath.length() > 0;
	}

	@Override
	public String getUserface() {
		return getImageUrl();
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
}
