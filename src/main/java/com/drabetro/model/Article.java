/*
 * Holds one article parsed from a JSON object, with read and completeness flags and a local image
 * path for its thumbnail. Both JSON constructors fill the fields in three stages. First come the
 * required ids and text, then an optional block of model id, publication data, thumbnail and
 * content, then the comment permission. A failure in a stage stops it and leaves the later fields
 * at their defaults. The constructors differ only in how the thumbnail becomes a local image path:
 * the one-argument form asks ImageUtil for it, and the two-argument form roots it under a
 * directory the caller gives.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class Article extends DrabetroItem{
	private String thumb;
	private String title;
	private String description;
	private int modelid;
	private int comments;
	private int contentid;
	private int topicid;
	private String published;
	private String source;
	private String content;
	private String shareurl;
	/**
	 * Neither this flag nor isFull is filled by the JSON constructors; they change only through
	 * their setters.
	 */
	private int isReaded;
	private int isFull;
	private String localImagePath;
	private int allowcomment;
	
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
	
	public Article(JSONObject data) throws DataInvalidException {
		super(data);
		try {
			// If any of these six keys is missing or has the wrong type, a JSONException is thrown
			// and caught at the end, so the object keeps only the fields set before it and all
			// later ones stay at their defaults.
			setContentid(data.getInt("contentid"));
			setTopicid(data.getInt("topicid"));
			setComments(data.getInt("comments"));
			 setDescription(data.getString("description"));
			 setTitle(data.getString("title"));
			 setShareurl(data.getString("shareurl"));
			 try {
				// optInt gives 0 when modelid is absent, so this line alone never ends the block.
				setModelid(data.optInt("modelid"));//有的contentid没有modelid
				setPublished(data.getString("published"));
				setSource(data.getString("source"));
				String thumbPath = data.getString("thumb");
				if (!Tool.isStringDataNull(thumbPath)) {
					setThumb(thumbPath);
					String backLocalImagePath = ImageUtil.createImageLocalPathByUrl(thumbPath);
					if (!Tool.isStringDataNull(backLocalImagePath)) {
						setLocalImagePath(backLocalImagePath);
					}
				}
				setContent(data.getString("content"));
			} catch (Exception e) {
				// Returning here skips the allowcomment stage as well, so allowcomment stays 0.
				e.printStackTrace();
				return;
			}
			// 同一篇文章contentid的属性是否存在以及modelid是否存在有时是不能保证每次都得到想要的内容的
			 try {
				// A missing or non-integer allowcomment leaves it at 0.
				setAllowcomment(data.getInt("allowcomment"));
			} catch (Exception e) {
			}
			
		} catch (JSONException e) {
		}
	}

	/**
	 * strPath is a directory under which the part of the thumbnail URL after "//" is placed.
	 */
	public Article(JSONObject data, String strPath)throws DataInvalidException {
		super(data);
		try {
			setContentid(data.getInt("contentid"));
			setTopicid(data.getInt("topicid"));
			setComments(data.getInt("comments"));
			 setDescription(data.getString("description"));
			 setTitle(data.getString("title"));
			 setShareurl(data.getString("shareurl"));
			 try {
				setModelid(data.optInt("modelid"));//有的contentid没有modelid
				setPublished(data.getString("published"));
				setSource(data.getString("source"));
				
				String thumbPath = data.getString("thumb");
				try {
					if (Tool.isStringDataNull(thumbPath)) {
						// A thumb path that Tool.isStringDataNull flags is marked with the literal
						// "local", and no local image path is set.
						setThumb("local");
					} else {
						String[] urlParts = thumbPath.split("\\/\\/");
						setThumb(strPath+"/"+urlParts[1]);
						setLocalImagePath(strPath+"/"+urlParts[1]);
					}
				} catch (Exception e) {
					// Reached for example when the thumb has no "//", so urlParts has one element
					// and urlParts[1] throws; the thumbnail is then handled as in the one-argument
					// constructor.
					if (!Tool.isStringDataNull(thumbPath)) {
						setThumb(thumbPath);
						String backLocalImagePath = ImageUtil.createImageLocalPathByUrl(thumbPath);
						if (!Tool.isStringDataNull(backLocalImagePath)) {
							setLocalImagePath(backLocalImagePath);
						}
					}
				}
				
				setContent(data.getString("content"));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// 同一篇文章contentid的属性是否存在以及modelid是否存在有时是不能保证每次都得到想要的内容的
			 try {
				setAllowcomment(data.getInt("allowcomment"));
			} catch (Exception e) {
			}
			
		} catch (JSONException e) {
		}
	}
	@Override
	public boolean checkValid() {
		// Every Article reports false here.
		return false;
	}
	@Override
	public String getUserface() {
		// The thumbnail stands for this item's face image; it may be the rewritten local path or
		// "local".
		return getThumb();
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
	public int getTopicid() {
		return topicid;
	}
	public void setTopicid(int topicid) {
		this.topicid = topicid;
	}
	public String getPublished() {
		return published;
	}
	public void setPublished(String published) {
		this.published = published;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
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
	public Article() {
	}
	public int getContentid() {
		return contentid;
	}
	public void setContentid(int contentid) {
		this.contentid = contentid;
	}
	public String getShareurl() {
		return shareurl;
	}
	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}
	public String getLocalImagePath() {
		return localImagePath;
	}
	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}
	public int getAllowcomment() {
		return allowcomment;
	}
	public void setAllowcomment(int allowcomment) {
		this.allowcomment = allowcomment;
	}
}
