/*
 * Parses one image entry into remote URLs and local cache paths. Both "original" and "thumb" are
 * stored raw, then stored again with ".jpg" appended, and the suffixed URL is passed to ImageUtil
 * to derive a local file path.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博部分的图片
 * */
public class WeiboImage extends DrabetroItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * mhumb and moriginal hold the raw server values, while thumb and original hold the suffixed
	 * forms; for example "abc" becomes "abc.jpg".
	 */
	private String mhumb;
	private String thumb;

	private String moriginal;
	private String original;

	private String localOriginal;
	private String localThumb;

	public String getMhumb() {
		return mhumb;
	}

	public void setMhumb(String $mhumb) {
		this.mhumb = $mhumb;
	}

	public String getMoriginal() {
		return moriginal;
	}

	public void setMoriginal(String $moriginal) {
		this.moriginal = $moriginal;
	}

	public WeiboImage() {
		super();
	}

	public WeiboImage(JSONObject object) throws DataInvalidException {
		super(object);
		// Only JSONException is caught: a missing "original" skips the thumb fields as well, while
		// any other exception from ImageUtil reaches the caller.
		try {
			String original = object.getString("original");
			setMoriginal(original);
			
			original = original + ".jpg";
			setOriginal(original);
			if (!Tool.isStringDataNull(original)) {
				String localPath = ImageUtil.createImageLocalPathByUrl(original);
				// The local path is set only when Tool.isStringDataNull accepts what ImageUtil
				// returns; otherwise localOriginal stays null.
				if (!Tool.isStringDataNull(localPath)) {
					setLocalOriginal(localPath);
				}
			}

			String thumb = object.getString("thumb");
			setMhumb(thumb);
			
			thumb = thumb + ".jpg";
			setThumb(thumb);
			if (!Tool.isStringDataNull(thumb)) {
				String localPath = ImageUtil.createImageLocalPathByUrl(thumb);
				if (!Tool.isStringDataNull(localPath)) {
					setLocalThumb(localPath);
				}
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean checkValid() {
		return false;
	}
	/**
	 * 获取应该加载的图片userFace
	 * @return String
	 * */
	@Override
	public String getUserface() {
		// Returns the suffixed thumbnail URL, so views load the small image.
		return getThumb();
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	} 

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String $original) {
		this.original = $original;
	}

	public String getLocalOriginal() {
		return localOriginal;
	}

	public void setLocalOriginal(String $localOriginal) {
		this.localOriginal = $localOriginal;
	}

	public String getLocalThumb() {
		return localThumb;
	}

	public void setLocalThumb(String $localThumb) {
		this.localThumb = $localThumb;
	}
}
