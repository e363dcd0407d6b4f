/*
 * Builds a picture-group item and its list of pictures from one JSON object, in one of two modes.
 * The one-argument constructor keeps the remote thumb URL and derives a local path through
 * ImageUtil. The constructor taking strPath rewrites the thumb and picture paths to point under
 * that local directory. Both read the item's keys, then parse the "images" string as a JSON array
 * and turn each element into a GroupPicSingle tagged with this item's contentid and its array
 * index. Optional keys sit in nested try blocks, so a failure there does not stop the rest of the
 * parsing.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.exception.ListAreEmptyException;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupPicItem extends DrabetroItem {

	public GroupPicItem() {

	}

	public GroupPicItem(JSONObject bigObject) throws DataInvalidException {
		super(bigObject);
		try {
			// contentid is set first because the images loop below passes this field to each
			// GroupPicSingle; if this getInt fails, the constructor stops and nothing else is set.
			setContentid(bigObject.getInt("contentid"));
			setTopicid(bigObject.getInt("topicid"));
			setComments(bigObject.getInt("comments"));
			setPublished(bigObject.getString("published"));
			setSorttime(bigObject.optString("sorttime", null));
			setTitle(bigObject.getString("title"));
			String backImagePath = bigObject.getString("thumb");
			// Unlike GroupPic, thumb is stored even when isStringDataNull is true; only the local
			// path depends on that check.
			setThumb(backImagePath);
			if (!Tool.isStringDataNull(backImagePath)) {
				String backLocalImagePath = ImageUtil
						.createImageLocalPathByUrl(backImagePath);
				if (!Tool.isStringDataNull(backLocalImagePath)) {
					setLocalImagePath(backLocalImagePath);
				}
			}
			// A missing thumb throws before this line, which also skips description, source and
			// the picture list.
			setDescription(bigObject.getString("description"));
			setSource(bigObject.getString("source"));
			try {
				// Both keys share one try block, so a missing allowcomment leaves shareurl unset
				// too.
				setAllowcomment(bigObject.getInt("allowcomment"));
				setShareurl(bigObject.getString("shareurl"));
			} catch (Exception ex) {

			}
			try {
				// "images" is read as a string and then parsed as an array; a missing key, bad
				// JSON or an empty array all end in the catch below and leave images null.
				JSONArray bigSecondArray = new JSONArray(
						bigObject.getString("images"));
				int secondLength = bigSecondArray.length();
				if (secondLength == 0) {
					throw new ListAreEmptyException();
				} else {
					if (secondLength != 0) {
						ArrayList<GroupPicSingle> smallList = new ArrayList<GroupPicSingle>();
						for (int j = 0; j < secondLength; j++) {
							// The index j becomes the picture's sort value, so the sort order
							// follows the array order, starting at 0.
							GroupPicSingle groupPicSingle = new GroupPicSingle(
									bigSecondArray.getJSONObject(j),
									contentid, j);
							smallList.add(groupPicSingle);
						}
						setImages(smallList);
					}
				}
			} catch (Exception e) {
			}
		} catch (JSONException ex) {

		}
	}

	// 图片地址指向本地目录 strPath
	public GroupPicItem(JSONObject bigObject, String strPath)
			throws DataInvalidException {
		super(bigObject);
		try {
			setContentid(bigObject.getInt("contentid"));
			setTopicid(bigObject.getInt("topicid"));
			setComments(bigObject.getInt("comments"));
			setPublished(bigObject.getString("published"));
			setSorttime(bigObject.optString("sorttime", null));
			setTitle(bigObject.getString("title"));
			setDescription(bigObject.getString("description"));
			setSource(bigObject.getString("source"));
			try {
				setAllowcomment(bigObject.getInt("allowcomment"));
				setShareurl(bigObject.getString("shareurl"));
			} catch (Exception ex) {

			}

			// Here thumb has its own try block, so a missing thumb does not prevent parsing the
			// picture list.
			try {
				String backImagePath = bigObject.getString("thumb");
				try {
					if (Tool.isStringDataNull(backImagePath)) {
						// A null-like thumb is stored as the literal "local", and no local path is
						// set.
						setThumb("local");
					} else {
						String[] urlParts = backImagePath.split("\\/\\/");
						setThumb(strPath + "/" + urlParts[1]);
						setLocalImagePath(strPath + "/" + urlParts[1]);
					}
				} catch (Exception e) {
					// A URL without "//" has no urlParts[1]; the resulting exception falls back to
					// the remote URL and the ImageUtil path, as in the other constructor.
					if (!Tool.isStringDataNull(backImagePath)) {
						setThumb(backImagePath);
						String backLocalImagePath = ImageUtil
								.createImageLocalPathByUrl(backImagePath);
						if (!Tool.isStringDataNull(backLocalImagePath)) {
							setLocalImagePath(backLocalImagePath);
						}
					}
				}

			} catch (Exception ex) {

			}
			try {
				JSONArray bigSecondArray = new JSONArray(
						bigObject.getString("images"));
				int secondLength = bigSecondArray.length();
				if (secondLength == 0) {
					throw new ListAreEmptyException();
				} else {
					if (secondLength != 0) {
						ArrayList<GroupPicSingle> smallList = new ArrayList<GroupPicSingle>();
						for (int j = 0; j < secondLength; j++) {
							GroupPicSingle groupPicSingle = new GroupPicSingle(
									bigSecondArray.getJSONObject(j),
									contentid, j, strPath);
							smallList.add(groupPicSingle);
						}
						setImages(smallList);
					}
				}
			} catch (Exception e) {

			}
		} catch (JSONException ex) {

		}
	}

	public String getSorttime() {
		return sorttime;
	}

	public void setSorttime(String sorttime) {
		this.sorttime = sorttime;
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

	@Override
	public String getUserface() {
		// Returns thumb, which in the strPath mode may be a local path or "local".
		return this.getThumb();
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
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

	private String source;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public ArrayList<GroupPicSingle> getImages() {
		return images;
	}

	public void setImages(ArrayList<GroupPicSingle> images) {
		this.images = images;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public int getAllowcomment() {
		return allowcomment;
	}

	public void setAllowcomment(int allowcomment) {
		this.allowcomment = allowcomment;
	}

	private String sorttime;
	private String title;
	private String thumb;
	private int contentid;
	private String description;
	private int comments;
	private int isReaded;
	private int isFull;
	private String localImagePath;

	public String getLocalImagePath() {
		return localImagePath;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}

	private int topicid;
	private String published;
	private ArrayList<GroupPicSingle> images;
	private String shareurl;

	private int allowcomment;
}
