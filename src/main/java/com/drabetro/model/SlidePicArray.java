/*
 * Parses a server response of slide pictures into a list of SlidePic items tagged with a category
 * id and name. Each JSON constructor reads the "state" flag and, only when it is true, parses the
 * "data" string as a JSON array and builds one SlidePic per element. The four-argument constructor
 * also passes a path string down to each SlidePic. Any JSONException is swallowed, and the object
 * keeps whatever was set before it.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlidePicArray extends DrabetroItem {
	private boolean state;
	private int total;
	private ArrayList<SlidePic> slidePic;
	private String time;
	private int catid;
	private String catName;	

	public SlidePicArray() {
		super();
	}

	public SlidePicArray(JSONObject data,int catid,String catName) throws DataInvalidException {
		super(data);
		try {
			setState(data.getBoolean("state"));
			// The category id and name are stored before the state check, so they are kept even
			// when state is false or the array is empty.
			setCatid(catid);
			setCatName(catName);
			if (data.getBoolean("state")) {
				// The "data" value is read as a string and then parsed again into a JSONArray.
				JSONArray BigArray = new JSONArray(data.getString("data"));
				int length = BigArray.length();
				// An empty array returns early, which leaves total at 0 and slidePic null rather
				// than an empty list, so callers must handle null.
				if (length == 0) {
					return;
				}
				if (length != 0) {
					setTotal(length);
					ArrayList<SlidePic> slidePics = new ArrayList<SlidePic>();
					for (int i = 0; i < length; i++) {
						// If any element fails to parse, the catch drops the whole list: total
						// already holds the length, for example 5, while slidePic stays null.
						slidePics.add(new SlidePic(BigArray.getJSONObject(i),catid,catName));
					}
					setSlidePic(slidePics);
				}
			}
		} catch (JSONException e) {
		}
	}
	
	public SlidePicArray(JSONObject data,String strPath,int catid,String catName) throws DataInvalidException {
		super(data);
		try {
			setState(data.getBoolean("state"));
			if (data.getBoolean("state")) {
				JSONArray BigArray = new JSONArray(data.getString("data"));
				int length = BigArray.length();
				if (length == 0) {
					return;
				}
				if (length != 0) {
					setTotal(length);
					ArrayList<SlidePic> slidePics = new ArrayList<SlidePic>();
					for (int i = 0; i < length; i++) {
						// This constructor does not store catid, catName or strPath on this
						// object; it only forwards them to each SlidePic.
						slidePics.add(new SlidePic(BigArray.getJSONObject(i),strPath,catid,catName));
					}
					setSlidePic(slidePics);
				}
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean checkValid() {
		return false;
	}

	@Override
	public String getUserface() {
		return null;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<SlidePic> getSlidePic() {
		return slidePic;
	}

	public void setSlidePic(ArrayList<SlidePic> slidePic) {
		this.slidePic = slidePic;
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

}
