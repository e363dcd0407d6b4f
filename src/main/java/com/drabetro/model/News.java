/*
 * Holds one news item parsed from a JSON object, with a second constructor for content stored
 * offline under a directory. Both constructors fill fields in a fixed order inside try blocks. A
 * missing required key stops parsing at that point and leaves the later fields at their defaults
 * without raising an error. The thumb URL also yields a localImagePath, taken either from
 * ImageUtil or from the offline directory.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class News extends DrabetroItem {

	private String title;
	private String thumb;
	private String description;
	private String sorttime;
	private int modelid;
	private int comments;
	private int allowcomment;
	private int isFull;
	/**
	 * Accessors for allowcomment. Each constructor reads it inside its own nested try, so a
	 * missing key leaves it at 0.
	 */
	public int getAllowcomment() {
		return allowcomment;
	}

	public void setAllowcomment(int allowcomment) {
		this.allowcomment = allowcomment;
	}

	private int cataId;
	private String cateName;
	private int isReaded;
	private int contentid;
	private String localImagePath;

	public News() {
		super();
	}

	/**
	 * contentid, title, description and comments are required and read in that order. modelid and
	 * allowcomment are optional.
	 */
	public News(JSONObject data) throws DataInvalidException {
		super(data);
		try {
			setContentid(data.getInt("contentid"));
			setTitle(data.getString("title"));
			setDescription(data.getString("description"));
			setComments(data.getInt("comments"));
			try {
				setModelid(data.getInt("modelid"));
			} catch (Exception e) {
			}
			// A missing thumb or sorttime prints the stack trace and returns, so allowcomment
			// below is then never read. localImagePath is set only when both the thumb and the
			// path from ImageUtil pass Tool.isStringDataNull.
			try {
				String thumbPath = data.getString("thumb");
				setThumb(thumbPath);
				if (!Tool.isStringDataNull(thumbPath)) {
					String backLocalImagePath = ImageUtil
							.createImageLocalPathByUrl(thumbPath);
					if (!Tool.isStringDataNull(backLocalImagePath)) {
						setLocalImagePath(backLocalImagePath);
					} 
				}
				setSorttime(data.getString("sorttime"));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			try {
				setAllowcomment(data.getInt("allowcomment"));
			} catch (Exception e) {
			}
		} catch (JSONException e1) {
		}
	}

	/**
	 * The category id and name come from the caller and are set before any JSON read, so they
	 * survive a failure on a required key.
	 */
	public News(JSONObject data, String strPath, int catid, String catName)
			throws DataInvalidException {
		super(data);
		try {
			try {
				setAllowcomment(data.getInt("allowcomment"));
			} catch (Exception e) {
			}
			try {
				setCataId(catid);
				setCateName(catName);
			} catch (Exception e) {
			}
			setContentid(data.getInt("contentid"));
			setTitle(data.getString("title"));
			setDescription(data.getString("description"));
			setComments(data.getInt("comments"));
			try {
				// optInt gives 0 when modelid is absent instead of throwing.
				setModelid(data.optInt("modelid"));
				String thumbPath = data.getString("thumb");
				try {
					if (Tool.isStringDataNull(thumbPath)) {
						setThumb("local");
					} else {
						// offline image lives under strPath, keyed by the part after "//"
						String[] urlParts = thumbPath.split("\\/\\/");
						setThumb(strPath + "/" + urlParts[1]);
						setLocalImagePath(strPath + "/" + urlParts[1]);
					}
				} catch (Exception e) {
					// A thumb with no "//" leaves urlParts with one element, so urlParts[1]
					// throws. This branch then keeps the URL as the thumb and asks ImageUtil for
					// the local path.
					if (!Tool.isStringDataNull(thumbPath)) {
						setThumb(thumbPath);
						String backLocalImagePath = ImageUtil
								.createImageLocalPathByUrl(thumbPath);
						if (!Tool.isStringDataNull(backLocalImagePath)) {
							setLocalImagePath(backLocalImagePath);
						} 
					}
				}
				setSorttime(data.getString("sorttime"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e1) {
		}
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
	 * The face image is the thumb, which after the offline constructor may be a local file path or
	 * "local".
	 */
	@Override
	public String getUserface() {
		return getThumb();
	}

	public String getSorttime() {
		return sorttime;
	}

	public void setSorttime(String sorttime) {
		this.sorttime = sorttime;
	}

	public int getModelid() {
		return modelid;
	}

	public void setModelid(int modelid) {
		this.modelid = modelid;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getCataId() {
		return cataId;
	}

	public void setCataId(int cataId) {
		this.cataId = cataId;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public int getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}

	public int getIsFull() {
		return isFull;
	}

	public void setIsFull(int isFull) {
		this.isFull = isFull;
	}

	public int getContentid() {
		return contentid;
	}

	public void setContentid(int contentid) {
		this.contentid = contentid;
	}

	public String getLocalImagePath() {
		return localImagePath;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}

}
