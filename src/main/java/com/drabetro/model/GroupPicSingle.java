/*
 * Holds one picture of a group: its image address, its note, the contentid of the owning item
 * (fatherId) and its position (sort). The first constructor stores the image URL as given and
 * never sets fatherId or sort. The second stores the URL only when it is not null-like. The third
 * rewrites it under a local directory, strPath. In all three, a JSONException on "image" or "note"
 * ends parsing and leaves the later fields at their defaults.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupPicSingle extends DrabetroItem {

	public int getFatherId() {
		return fatherId;
	}

	public void setFatherId(int fatherId) {
		this.fatherId = fatherId;
	}

	public GroupPicSingle() {

	}

	public GroupPicSingle(JSONObject bigObject) throws DataInvalidException {
		super(bigObject);
		try {
			String backImagePath = bigObject.getString("image");
			setImage(backImagePath);
			if (!Tool.isStringDataNull(backImagePath)) {
				String backLocalImagePath = ImageUtil
						.createImageLocalPathByUrl(backImagePath);
				if (!Tool.isStringDataNull(backLocalImagePath)) {
					setLocalImagePath(backLocalImagePath);
				}
			}
			setNote(bigObject.getString("note"));
		} catch (JSONException ex) {

		}
	}

	public GroupPicSingle(JSONObject bigObject, int fatherid, int sortid)
			throws DataInvalidException {
		super(bigObject);
		try {
			String backImagePath = bigObject.getString("image");
			// Image and local path are stored only when isStringDataNull returns false, so a
			// null-like image leaves both null.
			if (!Tool.isStringDataNull(backImagePath)) {
				setImage(backImagePath);
				String backLocalImagePath = ImageUtil
						.createImageLocalPathByUrl(backImagePath);
				if (!Tool.isStringDataNull(backLocalImagePath)) {
					setLocalImagePath(backLocalImagePath);
				}
			}
			setNote(bigObject.getString("note"));
			// fatherId and sort are set after the note is read, so a missing "note" leaves them 0
			// even though they come from arguments.
			setFatherId(fatherid);
			setSort(sortid);
		} catch (JSONException ex) {

		}
	}

	public GroupPicSingle(JSONObject bigObject, int fatherid, int sortid,
			String strPath) throws DataInvalidException {
		super(bigObject);
		try {
			String backImagePath = bigObject.getString("image");
			try {
				if (Tool.isStringDataNull(backImagePath)) {
					// A null-like image becomes the literal "local", with no local path.
					setImage("local");
				} else {
					String[] urlParts = backImagePath.split("\\/\\/");
					setImage(strPath + "/" + urlParts[1]);
					setLocalImagePath(strPath + "/" + urlParts[1]);
				}
			} catch (Exception e) {
				if (!Tool.isStringDataNull(backImagePath)) {
					setImage(backImagePath);
					String backLocalImagePath = ImageUtil
							.createImageLocalPathByUrl(backImagePath);
					if (!Tool.isStringDataNull(backLocalImagePath)) {
						setLocalImagePath(backLocalImagePath);
					}
				}
			}
			setNote(bigObject.getString("note"));
			setFatherId(fatherid);
			setSort(sortid);
		} catch (JSONException ex) {

		}
	}

	@Override
	public boolean checkValid() {
		return false;
	}

	@Override
	public String getUserface() {
		// The picture's image, remote or local, serves as the user face.
		return this.getImage();
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	private String image;
	private String note;

	public String getLocalImagePath() {
		return localImagePath;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}

	private String localImagePath;
	private int fatherId;

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	private int sort;
}
