/*
 * Holds two text-size settings, a position index and a size value, as plain mutable fields with no
 * validation.
 */
package com.drabetro.model;

public class AppSettingConfig {
	private int textSizePositon;
	private int textSize;

	public int getTextSizePositon() {
		return textSizePositon;
	}

	public void setTextSizePositon(int textSizePositon) {
		this.textSizePositon = textSizePositon;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

}
