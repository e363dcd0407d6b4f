/*
 * Keeps refresh records per category in newsRefreshInfoTable: last refresh and request times, the
 * current page, and a moreNews flag stored as 0 or 1. Reads go through
 * GetNewslistPublishInfoListByWhere, which turns moreNews back into a boolean. SynchronyData2DB
 * inserts a record inside a transaction under the class-wide _writeLock. The two updateData
 * overloads change an existing catid's record, either in full or just its page, and do nothing
 * when Exist finds no row.
 */
package com.drabetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabetro.model.NewslistPublishInfo;

import java.util.ArrayList;
import java.util.List;

public class NewsRefreshInFoDBHelper {
	private DBHelper.DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * Static and shared by this class's instances; only SynchronyData2DB takes it.
	 */
	public final static byte _writeLock[] = new byte[0];

	public NewsRefreshInFoDBHelper(Context context) {
		dbHelper = new DBHelper.DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Close
	 */
	public void Close() {
		dbHelper.close();
	}

	/**
	 * Keyed by catid rather than contentid; true when any row has it.
	 */
	public boolean Exist(int catid) {
		boolean _exist = false;

		String where = "catid=?";
		String[] whereValue = { String.valueOf(catid) };

		Cursor cursor = db.query("newsRefreshInfoTable",
				null, where, whereValue, null, null, null);

		if (cursor != null && cursor.moveToNext()) {
			_exist = true;
		}
		cursor.close();
		return _exist;
	}

	public NewslistPublishInfo GetNewslistPublishInfoItemEntity(int catid) {
		String limit = "1";

		String where = "catid=?";
		String[] whereValue = { String.valueOf(catid) };
		List<NewslistPublishInfo> infoList = GetNewslistPublishInfoListByWhere(limit, where, whereValue);
		// An empty result gives null, so a category with no record yet comes back as null.
		return infoList.size() > 0 ? infoList.get(0) : null;
	}

	public List<NewslistPublishInfo> GetNewslistPublishInfoListByWhere(String limit, String where,
			String[] whereValue) {

		List<NewslistPublishInfo> infoList = new ArrayList<NewslistPublishInfo>();

		// No orderBy is passed, so when several rows share a catid, which one comes first is left
		// to SQLite.
		Cursor cursor = db.query("newsRefreshInfoTable",
				null, where, whereValue, null, null, null, limit);
		while (cursor != null && cursor.moveToNext()) {
			NewslistPublishInfo entity = new NewslistPublishInfo();
			entity.setCatid(cursor.getInt(cursor
					.getColumnIndex("catid")));
			entity.setLastRefreshTime(cursor.getString(cursor
					.getColumnIndex("lastRefreshTime")));
			entity.setCurrentPage(cursor.getInt(cursor
					.getColumnIndex("currentPage")));
			entity.setLastRequestTime(cursor.getString(cursor
					.getColumnIndex("lastRequestTime")));
			int moreNews = cursor.getInt(cursor
					.getColumnIndex("moreNews"));
			// Any non-zero stored value reads as true; only 0 reads as false.
			if (moreNews == 0) {
				entity.setMoreNews(false);
			} else {
				entity.setMoreNews(true);
			}
			infoList.add(entity);
		}
		cursor.close();

		return infoList;
	}

	/**
	 * Inserts without an Exist check, so it does not refuse a catid already stored; updateData is
	 * the path that rewrites an existing record. Returns false only when an exception is caught.
	 */
	public boolean SynchronyData2DB(NewslistPublishInfo news) {

		ContentValues values = new ContentValues();
		values.put("catid", news.getCatid());
		values.put("lastRefreshTime",
				news.getLastRefreshTime());
		values.put("currentPage",
				news.getCurrentPage());
		values.put("lastRequestTime",
				news.getLastRequestTime());

		// The boolean is stored as 1 or 0, the encoding the reader above decodes.
		if (news.isMoreNews()) {
			values.put("moreNews", 1);
		} else {
			values.put("moreNews", 0);
		}

		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				db.insert(
						"newsRefreshInfoTable", null, values);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("fav_insert", e.getMessage());
				return false;
			} finally {
				db.endTransaction();
			}

			return true;
		}
	}
 
	/**
	 * Returns false when the catid has no record; exceptions from delete are ignored and also
	 * leave false.
	 */
	public boolean Delete(int catid) {
		boolean _delResult = false;
		if (Exist(catid)) {
			String where = "catid=?";
			String[] whereValue = { String.valueOf(catid) };

			try {
				db.delete("newsRefreshInfoTable", where,
						whereValue);
				_delResult = true;
			} catch (Exception e) {
			}
		}
		return _delResult;
	}
	
	public boolean DeleteAll() {
		String sql = "DELETE FROM newsRefreshInfoTable";
		boolean _delResult = false;
		try {
			db.execSQL(sql);
			_delResult = true;
		} catch (Exception e) {
			Log.e("fav_delete", e.getMessage());
		}
		return _delResult;
	}
	
	/**
	 * Removes every record for the catid and returns true even when none existed.
	 */
	public boolean DeleteAllByCatid(int catid) {
		String sql = "DELETE FROM newsRefreshInfoTable" + " where catid=?" ;
		String[] whereValue = { String.valueOf(catid) };
		boolean _delResult = false;
		try {
			db.execSQL(sql, whereValue);
			_delResult = true;
		} catch (Exception e) {
			Log.e("fav_delete", e.getMessage());
		}
		return _delResult;
	}
	


	public boolean updateData(NewslistPublishInfo publishInfo) {
		boolean _result = false;
		if (Exist(publishInfo.getCatid())) {
			String sql = "update " + "newsRefreshInfoTable"
					+ " set " + "lastRefreshTime"
					+ "=? " + "," + "lastRequestTime"
					+ "=? " + "," 	+ "moreNews"
					+ "=? " + "," 	+ "currentPage"
					+ "=? " + " where " + "catid"
					+ "=?";
			// Same 1/0 encoding as SynchronyData2DB, so the reader decodes it back correctly.
			int moreNews = 0;
			if (publishInfo.isMoreNews()) {
				moreNews = 1;
			}
			// Order follows the placeholders: lastRefreshTime, lastRequestTime, moreNews,
			// currentPage, then catid for the where clause.
			String[] args = { String.valueOf(publishInfo.getLastRefreshTime()),
					String.valueOf(publishInfo.getLastRequestTime()),
					String.valueOf(moreNews),
					String.valueOf(publishInfo.getCurrentPage()),
					String.valueOf(publishInfo.getCatid()) };

			try {
				db.execSQL(sql, args);
				_result = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return _result;
	}
	
	/**
	 * Changes only currentPage, leaving the times and moreNews as stored; returns false for a
	 * catid with no record.
	 */
	public boolean updateData(int catid,int page) {
		boolean _result = false;
		if (Exist(catid)) {
			String sql= " update " + "newsRefreshInfoTable"
					+ " set " 
					+ "currentPage"
					+ "=? "+ " where " +
					 "catid"
					+ "=?";
			String[] args ={
					String.valueOf(page),
					String.valueOf(catid)
			};
			try {
				db.execSQL(sql, args);
				_result = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return _result;
	}

}
