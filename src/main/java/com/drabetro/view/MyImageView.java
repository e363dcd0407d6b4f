/*
 * ImageView fixed to FIT_CENTER scaling that also holds an image width and height given by
 * callers; here the pair is only stored and returned, and both read 0 until set.
 */
package com.drabetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 组图中的图片：记下图片原始宽高，按原图比例居中显示
 */
public class MyImageView extends ImageView {

	private int imageWidth;
	private int imageHeight;

	public MyImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}
}
