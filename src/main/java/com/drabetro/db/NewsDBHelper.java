/*
 * Caches news items in the SQLite table newsList and reads them back as News objects, one row per
 * contentid. Every read goes through GetNewsListByWhere, which maps each cursor row to a News
 * object field by field. The paging, by-category and single-item getters only build its where
 * clause and limit. Each SynchronyData2DB overload builds its ContentValues first, then checks
 * Exist and inserts inside one transaction while holding the class-wide _writeLock, so a contentid
 * already cached makes the write return false.
 */
package com.drabetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabetro.model.DrabetroItem;
import com.drabetro.model.News;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存缓存资讯数据的数据库操作类
 */
public class NewsDBHelper {
	private DBHelper.DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * Static, so every NewsDBHelper instance shares it; it serialises the check-then-insert of the
	 * SynchronyData2DB methods across threads.
	 */
	public final static byte _writeLock[] = new byte[0];

	public NewsDBHelper(Context context) {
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
	 * True when at least one row has this contentid; only the first cursor row is looked at.
	 */
	private boolean Exist(int contentid) {
		boolean _exist = false;

		String where = "contentid=?";
		String[] whereValue = { String.valueOf(contentid) };

		Cursor cursor = db.query("newsList",
				null, where, whereValue, null, null, null);

		if (cursor != null && cursor.moveToNext()) {
			_exist = true;
		}
		cursor.close();
		return _exist;
	}

	public List<News> GetNewsListByPage(int catid) {
		String where = "catid=?";

		String[] whereValue = { String.valueOf(catid) };

		return GetNewsListByWhere("", where, whereValue);
	}

	public List<News> GetNewsListByPage(int page, int pageSize, int catid) {
		String where = "catid=?";

		// Offset,count form of the SQLite LIMIT: page 3 with pageSize 20 gives "40,20", which
		// skips 40 rows and returns up to the next 20; pages count from 1, so page 1 gives "0,20".
		String limit = String.valueOf((page - 1) * pageSize) + "," // 该语句实际上是分页功能
				+ String.valueOf(pageSize);
		String[] whereValue = { String.valueOf(catid) };

		return GetNewsListByWhere(limit, where, whereValue);
	}

	public News GetNewsItemEntity(int contentid) {
		String limit = "1"; 
		String where = "contentid=?";
		String[] whereValue = { String.valueOf(contentid) };
		// Limit 1 keeps at most the lowest-id match; an empty list gives null.
		List<News> NewsList = GetNewsListByWhere(limit, where, whereValue);
		return NewsList.size() > 0 ? NewsList.get(0) : null;
	}

	public List<News> GetNewsListByWhere(String limit, String where,
			String[] whereValue) {

		List<News> NewsList = new ArrayList<News>();

		// Sorting by id gives the paging offset a fixed row order to count through.
		String orderBy = "id asc";

		Cursor cursor = db.query("newsList",
				null, where, whereValue, null, null, orderBy, limit);
		// Each row becomes a new News; columns are found by name, so the mapping does not depend
		// on the table's column order.
		while (cursor != null && cursor.moveToNext()) {
			News entity = new News();
			entity.setContentid(cursor.getInt(cursor
					.getColumnIndex("contentid")));
			entity.setModelid(cursor.getInt(cursor
					.getColumnIndex("modelid")));
			entity.setTitle(cursor.getString(cursor
					.getColumnIndex("title")));
			entity.setThumb(cursor.getString(cursor
					.getColumnIndex("thumb")));
			entity.setDescription(cursor.getString(cursor
					.getColumnIndex("description")));
			entity.setSorttime(cursor.getString(cursor
					.getColumnIndex("sorttime")));
			entity.setComments(cursor
					.getInt(cursor
							.getColumnIndex("comments")));
			entity.setIsReaded(cursor
					.getInt(cursor
							.getColumnIndex("isReaded")));
			entity.setIsFull(cursor
					.getInt(cursor
							.getColumnIndex("isFull")));
			entity.setCataId(cursor.getInt(cursor
					.getColumnIndex("catid")));
			entity.setCateName(cursor.getString(cursor
					.getColumnIndex("cateName")));
			entity.setLocalImagePath(cursor.getString(cursor
					.getColumnIndex("localImagePath")));
			NewsList.add(entity);
		}
		cursor.close();

		return NewsList;
	}

	/**
	 * Writes one item unless its contentid is already cached; returns false on a duplicate or on
	 * any caught exception, and true after a committed insert.
	 */
	public boolean SynchronyData2DB(News news) {

		ContentValues values = new ContentValues();
		values.put("contentid",
				news.getContentid());
		values.put("modelid", news.getModelid());
		values.put("title", news.getTitle());
		values.put("thumb", news.getThumb());
		values.put("description", news.getDescription());
		values.put("sorttime", news.getSorttime());
		values.put("comments",
				news.getComments());
		values.put("isReaded",
				news.getIsReaded());
		values.put("isFull", news.getIsFull());
		values.put("catid", news.getCataId());
		values.put("cateName",
				news.getCateName());
		values.put("localImagePath",	news.getLocalImagePath());

		// Holding the lock across Exist and insert stops two callers of these methods from both
		// seeing the contentid as absent and both inserting it.
		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				if (Exist(news.getContentid())) {
					// Returning before setTransactionSuccessful lets the finally's endTransaction
					// close the transaction with nothing written.
					return false;
				}
				
				db.insert("newsList", null, values);
								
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
	 * All ContentValues are built before the lock is taken, so the lock covers only the database
	 * work; an empty list commits an empty transaction and returns true.
	 */
	public boolean SynchronyData2DB(List<News> newsList) {
		
		List<ContentValues> listValue = new ArrayList<ContentValues>();

		for (int i = 0, len = newsList.size(); i < len; i++) {
			News news = newsList.get(i);
			ContentValues values = new ContentValues();
			values.put("contentid",
					news.getContentid());
			values.put("modelid",
					news.getModelid());
			values.put("title", news.getTitle());
			values.put("thumb", news.getThumb());
			values.put("description",
					news.getDescription());
			values.put("sorttime",
					news.getSorttime());
			values.put("comments",
					news.getComments());
			values.put("isReaded",
					news.getIsReaded());
			values.put("isFull",
					news.getIsFull());
			values.put("catid",
					news.getCataId());
			values.put("cateName",
					news.getCateName());
			values.put("localImagePath",
					news.getLocalImagePath());
			listValue.add(values);
		}
		
		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				// 任一条已存在则整批回滚
				for (int i = 0, len = listValue.size(); i < len; i++) {
					// Index i pairs newsList with listValue because both were filled in the same
					// order; the early return skips setTransactionSuccessful, so endTransaction
					// undoes the inserts already made in this batch.
					if (Exist(newsList.get(i).getContentid())) {
						return false;
					} else {
						db.insert("newsList", null,
								listValue.get(i));
					}
				}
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
	 * 
	 * @param newsList : 新闻资讯信息
	 * @param catid : 分类ID
	 * @param catname : 分类名称
	 */
	public boolean SynchronyData2DB(List<DrabetroItem> newsList, int catid, String catname) {
		
		// Same all-or-nothing batch insert as the List<News> overload, but every row gets the
		// given catid and catname instead of the item's own category fields.
		List<ContentValues> listValue = new ArrayList<ContentValues>();

		for (int i = 0, len = newsList.size(); i < len; i++) {
			// Each element must be a News; a ClassCastException here is thrown before the lock and
			// outside the try, so it reaches the caller and nothing is written.
			News news = (News)newsList.get(i);
			ContentValues values = new ContentValues();
			values.put("contentid",
					news.getContentid());
			values.put("modelid",
					news.getModelid());
			values.put("title", news.getTitle());
			values.put("thumb", news.getThumb());
			values.put("description",
					news.getDescription());
			values.put("sorttime",
					news.getSorttime());
			values.put("comments",
					news.getComments());
			values.put("isReaded",
					news.getIsReaded());
			values.put("isFull",
					news.getIsFull());
			values.put("catid",catid);
			values.put("cateName",catname);
			values.put("localImagePath",
					news.getLocalImagePath());
			listValue.add(values);
		}
		
		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				for (int i = 0, len = listValue.size(); i < len; i++) {
					News news = (News)newsList.get(i);
					if (Exist(news.getContentid())) {
						return false;
					} else {
						db.insert("newsList", null,
								listValue.get(i));
					}	
				}
				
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
	 * Returns false when no row has the contentid; any exception from delete is dropped and also
	 * yields false.
	 */
	public boolean Delete(int contentid) {
		boolean _delResult = false;
		if (Exist(contentid)) {
			String where = "contentid=?";
			String[] whereValue = { String.valueOf(contentid) };

			try {
				db.delete("newsList", where,
						whereValue);
				_delResult = true;
			} catch (Exception e) {
			}
		}
		return _delResult;
	}
	
	public boolean Delete(int contentid, int page) {
		boolean _delResult = false;
		if (Exist(contentid)) {
			// Rows must match both contentid and page, while the Exist check above tests contentid
			// alone; true means the delete ran without error, not that a row matched both values.
			String where = "contentid=? and page=?";
			String[] whereValue = { String.valueOf(contentid),  String.valueOf(page) };

			try {
				db.delete("newsList", where,
						whereValue);
				_delResult = true;
			} catch (Exception e) {
				Log.e("fav_delete", e.getMessage());
			}
		}
		return _delResult;
	}

	/**
	 * Sets isReaded on a cached row; returns false when the contentid is not cached or execSQL
	 * throws SQLException.
	 */
	public boolean SynchronyIsReadedId2DB(int contentid, int isReaded) {
		boolean _result = false;
		if (Exist(contentid)) {
			String sql = "update newsList set isReaded=?" + " where contentid=?";
			String[] args = { String.valueOf(isReaded),
					String.valueOf(contentid) };

			try {
				db.execSQL(sql, args);
				_result = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return _result;
	}
	
	public boolean DeleteAll() {
		String sql = "DELETE FROM newsList";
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
	 * Removes only this category's rows and returns true even when the category has none.
	 */
	public boolean DeleteAllByCatid(int catid) {
		String sql = "DELETE FROM newsList" + " where catid=?" ;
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
}
