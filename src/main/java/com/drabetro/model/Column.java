/*
 * Builds a news column (category) record from a server JSON object. It copies the id, sort order,
 * icon URL and name, and derives a local image path from the icon URL through ImageUtil. Both
 * parsing constructors mark the column visible and movable, and the second also stores a
 * caller-supplied local sort position. A JSONException from a missing or mistyped key is
 * swallowed, so fields read before the failing key stay set and later ones keep their defaults.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class Column extends DrabetroItem {

	public Column() {
	}

	/**
	 * The superclass constructor reads the same object first and may throw DataInvalidException
	 * before any field here is set.
	 */
	public Column(JSONObject bigObject) throws DataInvalidException {
		super(bigObject);
		try {
			// 主键
			setId(bigObject.getInt("catid"));
			// 排序依据
			setSort(bigObject.getInt("sort"));
			// 缩略图
			String backImagePath = bigObject.getString("iconurl");
			// Unlike the two-argument constructor, the icon URL is stored even when Tool reports
			// it as empty.
			setIco(backImagePath);

			if (!Tool.isStringDataNull(backImagePath)) {
				String backLocalImagePath = ImageUtil
						.createImageLocalPathByUrl(backImagePath);
				// The local path is set only when ImageUtil yields a non-empty result, so localico
				// otherwise stays null.
				if (!Tool.isStringDataNull(backLocalImagePath)) {
					setLocalico(backLocalImagePath);
				}
			}
			// 栏目名字
			setCatname(bigObject.getString("catname"));
			// 是否可见
			setIsvisiable(1);
			// 是否可移动
			setIsmovable(1);

		} catch (JSONException ex) {

		}
	}

	public Column(JSONObject bigObject, int localSort)
			throws DataInvalidException {
		super(bigObject);
		try {
			// 主键
			setId(bigObject.getInt("catid"));
			setCatid(bigObject.getInt("catid"));
			// 排序依据
			setSort(bigObject.getInt("sort"));
			// 缩略图
			String backImagePath = bigObject.getString("iconurl");
			// Here an empty icon URL leaves ico null instead of storing it.
			if (!Tool.isStringDataNull(backImagePath)) {
				setIco(backImagePath);
				String backLocalImagePath = ImageUtil
						.createImageLocalPathByUrl(backImagePath);
				if (!Tool.isStringDataNull(backLocalImagePath)) {
					setLocalico(backLocalImagePath);
				}
			}
			// 栏目名字
			setCatname(bigObject.getString("catname"));
			// 是否可见
			setIsvisiable(1);
			// 是否可移动
			setIsmovable(1);
			// 本地排序
			setLocalsort(localSort);

		} catch (JSONException ex) {

		}
	}

	public int getCatid() {
		return catid;
	}

	public void setCatid(int catid) {
		this.catid = catid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCatname() {
		return catname;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getLocalico() {
		return localico;
	}

	public void setLocalico(String localico) {
		this.localico = localico;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getLocalsort() {
		return localsort;
	}

	public void setLocalsort(int localsort) {
		this.localsort = localsort;
	}

	public int getIsmovable() {
		return ismovable;
	}

	public void setIsmovable(int ismovable) {
		this.ismovable = ismovable;
	}

	public int getIsvisiable() {
		return isvisiable;
	}

	public void setIsvisiable(int isvisiable) {
		this.isvisiable = isvisiable;
	}

	/**
	 * Filled only by the two-argument constructor, where it equals id; the one-argument
	 * constructor leaves it 0.
	 */
	private int catid;
	private int id;
	private String catname;

	private String ico;

	private String localico;

	private int sort;
	private int localsort;
	private int ismovable;
	private int isvisiable;

	@Override
	public boolean checkValid() {
		// Always returns false, whatever was parsed.
		return false;
	}

	@Override
	public String getUserface() {
		// Returns the remote icon URL, not localico.
		return this.getIco();
	}
}
