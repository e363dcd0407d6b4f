/*
 * Holds one slide picture parsed from a JSON object, tagged with a category id and name supplied
 * by the caller. Both constructors set the category first, then read the required JSON keys in
 * order and stop silently at the first missing one. The second constructor maps the thumb URL to a
 * file under an offline directory. When the URL has no "//", it falls back to the URL itself and
 * ImageUtil.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class SlidePic extends DrabetroItem {

	private int contentid;
	private String title;
	private String thumb;
	private String description;
	private int modelid;
	private int catid;
	private String catName;
	private String localImagePath;

	public SlidePic() {
		super();
	}

	/**
	 * Unlike News, modelid is required here and read last, so any earlier missing key leaves it at
	 * 0. localImagePath is set only when the thumb and the ImageUtil result both pass
	 * Tool.isStringDataNull.
	 */
	public SlidePic(JSONObject data,int catid,String catName) throws DataInvalidException {
		super(data);
		try {
			setCatid(catid);
			setCatName(catName);
			setDescription(data.getString("description"));
			setContentid(data.getInt("contentid"));
			String thumbPath = data.getString("thumb");
			setThumb(thumbPath);
			if (!Tool.isStringDataNull(thumbPath)) {
				String backLocalImagePath = ImageUtil
						.createImageLocalPathByUrl(thumbPath);
				if (!Tool.isStringDataNull(backLocalImagePath)) {
					setLocalImagePath(backLocalImagePath);
				} 
			}
			setTitle(data.getString("title"));
			setModelid(data.getInt("modelid"));
		} catch (JSONException e) {
		}
	}
	
	/**
	 * The thumb is resolved under strPath. All other keys are read as in the constructor above.
	 */
	public SlidePic(JSONObject data,String strPath,int catid,String catName) throws DataInvalidException {
		super(data);
		try {
			setCatid(catid);
			setCatName(catName);
			setDescription(data.getString("description"));
			setContentid(data.getInt("contentid"));
			String thumbPath = data.getString("thumb");
			try {
				
				if (Tool.isStringDataNull(thumbPath)) {
					setThumb("local");
				} else {
					// offline image lives under strPath, keyed by the part after "//"
					String[] urlParts = thumbPath.split("\\/\\/");
					setThumb(strPath +"/"+ urlParts[1]);
					setLocalImagePath(strPath + "/"+ urlParts[1]);
				}
			} catch (Exception e) {
				// Reached when the thumb lacks "//" and urlParts[1] is out of bounds. The thumb
				// then stays the URL.
				if (!Tool.isStringDataNull(thumbPath)) {
					setThumb(thumbPath);
					String backLocalImagePath = ImageUtil
							.createImageLocalPathByUrl(thumbPath);
					if (!Tool.isStringDataNull(backLocalImagePath)) {
						setLocalImagePath(backLocalImagePath);
					} 
				}
			}
			setTitle(data.getString("title"));
			setModelid(data.getInt("modelid"));
		} catch (JSONException e) {
		}
	}
	
	public int getModelid() {
		return modelid;
	}

	public void setModelid(int modelid) {
		this.modelid = modelid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean checkValid() {
		return false;
	}

	/**
	 * Returns the thumb, so after the offline constructor it can be a local path or "local".
	 */
	@Override
	public String getUserface() {
		return getThumb();
	}

	public int getContentid() {
		return contentid;
	}

	public void setContentid(int contentid) {
		this.contentid = contentid;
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

	public String getLocalImagePath() {
		return localImagePath;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}

}
