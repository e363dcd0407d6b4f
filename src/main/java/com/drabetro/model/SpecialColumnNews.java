/*
 * Parses a special column response into its category name and a list of News items taken from the
 * "data" array. Both JSON constructors first read "catname" and return at once if that fails,
 * leaving news null. The second constructor also passes the image path, category id and category
 * name from an OfflineDataInfo to each News.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.exception.ListAreEmptyException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialColumnNews extends DrabetroItem {

	private String catname;
	private ArrayList<News> news;

	public SpecialColumnNews() {
		super();
	}

	public SpecialColumnNews(JSONObject data) throws DataInvalidException {
		super(data);
		try {
			// Any exception here, a missing key included, ends construction with both fields still
			// null.
			setCatname(data.getString("catname"));
		} catch (Exception e) {
			return;
		}
		try {
			JSONArray BigArray = new JSONArray(data.getString("data"));
			int length = BigArray.length();
			if (length == 0) {
				// This exception is caught by the catch below, so an empty array leaves a category
				// name with null news rather than an empty list.
				throw new ListAreEmptyException();
			}
			if (length != 0) {
				ArrayList<News> news = new ArrayList<News>();
				for (int i = 0; i < length; i++) {
					// A failing element discards the whole list, because setNews runs only after
					// the loop completes.
					news.add(new News(BigArray.getJSONObject(i)));
				}
				setNews(news);
			}
		} catch (Exception e) {
		}
	}

	public SpecialColumnNews(JSONObject data,OfflineDataInfo offlineData) throws DataInvalidException {
		super(data);
		try {
			setCatname(data.getString("catname"));
		} catch (Exception e) {
			return;
		}
		try {
			JSONArray BigArray = new JSONArray(data.getString("data"));
			int length = BigArray.length();
			if (length == 0) {
				throw new ListAreEmptyException();
			}
			if (length != 0) {
				ArrayList<News> news = new ArrayList<News>();
				for (int i = 0; i < length; i++) {
					
					// offlineData is dereferenced for each element, so a null argument throws; the
					// catch swallows it and news stays null.
					news.add(new News(BigArray.getJSONObject(i),offlineData.getImagePath(),offlineData.getCatid(),offlineData.getCatName()));
				}
				setNews(news);
			}
		} catch (Exception e) {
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

	public String getCatname() {
		return catname;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}

	public ArrayList<News> getNews() {
		return news;
	}

	public void setNews(ArrayList<News> news) {
		this.news = news;
	}

}
