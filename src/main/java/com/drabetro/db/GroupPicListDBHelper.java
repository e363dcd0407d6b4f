/*
 * Stores and reads GroupPic records in the SQLite table groupPicsList, with contentid as the key
 * for lookup, deletion and marking as read. Each instance opens a writable database through
 * DBHelper.DatabaseHelper in its constructor and keeps that handle until Close. Paging and
 * single-item lookup both read through GetGroupPicListByWhere. The SynchronyData2DB overloads run
 * the Exist check and the insert in one transaction under the class-wide _writeLock, so another
 * insert from this class cannot run between that check and its insert.
 */
package com.drabetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabetro.model.DrabetroItem;
import com.drabetro.model.GroupPic;

import java.util.ArrayList;
import java.util.List;

public class GroupPicListDBHelper {
	/**
	 * Static, so it serializes inserts across every instance of this class; GroupPicSingleDBHelper
	 * has its own lock, and the read, delete and update methods here do not take this one.
	 */
	public static final byte[] _writeLock = new byte[0];
	private SQLiteDatabase db;
	private DBHelper.DatabaseHelper dbHelper;

	public GroupPicListDBHelper(Context context) {
		dbHelper = new DBHelper.DatabaseHelper(context);
		// Opened once here; every other method uses this handle, so none of them should run after
		// Close.
		db = dbHelper.getWritableDatabase();
	}

	public void Close() {
		dbHelper.close();
	}

	/**
	 * True when at least one row has this contentid; only the first row is read through
	 * moveToNext.
	 */
	private boolean Exist(int GroupPicid) {
		String where = "contentid=?";
		String[] whereArgs = { String.valueOf(GroupPicid) };
		Boolean result = false;
		Cursor cursor = db.query("groupPicsList", null, where,
				whereArgs, null, null, null);
		if (null != cursor && cursor.moveToNext()) {
			result = true;
		}
		cursor.close();
		return result;
	}

	public List<GroupPic> GetGroupPicListByPage(int page, int pageSize) {
		// Pages are 1-based: page 1 with pageSize 20 gives offset 0 and limit "0,20", and page 3
		// gives "40,20", in SQLite's offset,count form.
		int limitMin = (page - 1) * pageSize;
		String limit = new StringBuilder(String.valueOf(limitMin)).append(",").append(String.valueOf(pageSize)).toString();
		// No filter, so paging runs over the whole table in id-descending order.
		return GetGroupPicListByWhere(limit, null, null);
	}

	public GroupPic GetGroupPicItemEntity(int contentid) {
		String limit = "1";
		String where = "contentid=?";
		String[] whereArgs = { String.valueOf(contentid) };
		List<GroupPic> listEntity = GetGroupPicListByWhere(limit, where,
				whereArgs);
		// Null when no row has this contentid.
		if(listEntity.size() > 0) return listEntity.get(0);
		else return null;
	}

	/**
	 * Builds one GroupPic per row from the named columns; a null where returns every row, and
	 * limit goes straight to SQLite, so it must be null, a count or an "offset,count" string.
	 */
	public List<GroupPic> GetGroupPicListByWhere(String limit, String where,
			String[] whereArgs) {

		List<GroupPic> listFav = new ArrayList<GroupPic>();

		// Highest id first, so page 1 holds the rows with the largest ids.
		String orderBy = "id desc";

		String table = "groupPicsList";
		String[] columns = null;
		String groupBy = null;
		String having = null;

		Cursor cursor = db.query(table, columns, where, whereArgs, groupBy,
				having, orderBy, limit);
		while (null != cursor && cursor.moveToNext()) {
			GroupPic fav = new GroupPic();
			fav.setContentid(cursor.getInt(cursor.getColumnIndex("contentid")));
			fav.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			fav.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
			fav.setComments(cursor.getInt(cursor.getColumnIndex("comments")));
			fav.setSorttime(cursor.getString(cursor.getColumnIndex("sorttime")));
			fav.setIsReaded(cursor.getInt(cursor.getColumnIndex("isReaded")));
			fav.setIsFull(cursor.getInt(cursor.getColumnIndex("isFull")));
			fav.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
			fav.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
			fav.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			listFav.add(fav);
		}
		cursor.close();

		return listFav;
	}

	/**
	 * Inserts one record only if its contentid is not stored yet; returns false for a duplicate or
	 * on any exception, and true only after the insert is committed.
	 */
	public boolean SynchronyData2DB(GroupPic GroupPic) {
		ContentValues values = new ContentValues();
 
		values.put("contentid", GroupPic.getContentid());
		values.put("title", GroupPic.getTitle());
		values.put("thumb", GroupPic.getThumb());
		values.put("comments", GroupPic.getComments());
		values.put("sorttime", GroupPic.getSorttime());
		values.put("isReaded", GroupPic.getIsReaded());
		values.put("isFull", GroupPic.getIsFull());
		values.put("width", GroupPic.getWidth());
		values.put("height", GroupPic.getHeight());
		values.put("description", GroupPic.getDescription());

		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				boolean result = Exist(GroupPic.getContentid());
				if (!result) {
					db.insert("groupPicsList", null, values);
					// Only this path marks the transaction successful; on the duplicate and
					// exception paths, endTransaction in finally rolls back.
					db.setTransactionSuccessful();
					return true;
				} else {
					return false;
				}
			} catch (Exception ex) {
				Log.e("fav_insert", ex.getMessage());
				return false;
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * All-or-nothing batch insert: the values are built outside the lock, then every item is
	 * checked and inserted inside one transaction.
	 */
	public boolean SynchronyData2DB(List<GroupPic> GroupPicList) {
		List<ContentValues> valuesList = new ArrayList<ContentValues>();
		for (GroupPic fav : GroupPicList) {
			ContentValues values = new ContentValues();
			values.put("contentid", fav.getContentid());
			values.put("title", fav.getTitle());
			values.put("thumb", fav.getThumb());
			values.put("comments", fav.getComments());
			values.put("sorttime", fav.getSorttime());
			values.put("isReaded", fav.getIsReaded());
			values.put("isFull", fav.getIsFull());
			values.put("width", fav.getWidth());
			values.put("height", fav.getHeight());
			values.put("description", fav.getDescription());
			valuesList.add(values);
		}
		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				for (int i = 0, len = valuesList.size(); i < len; i++) {
					boolean result = Exist(GroupPicList.get(i).getContentid());
					if (!result) {
						db.insert("groupPicsList", null,
								valuesList.get(i));
					} else {
						// One duplicate aborts the whole batch: returning before
						// setTransactionSuccessful makes endTransaction roll back rows already
						// inserted. For example, with items A, B, C where B is already stored, A
						// is undone and false is returned. A contentid repeated within the list
						// fails the same way, because Exist sees the earlier copy.
						return false;
					}
				}
				db.setTransactionSuccessful();
				return true;
			} catch (Exception ex) {
				Log.e("fav_insert", ex.getMessage());
				return false;
			} finally {
				db.endTransaction();
			}
		}
	}

	// catid and catname are not used; every item must be a GroupPic.
	public boolean SynchronyData2DB(List<DrabetroItem> GroupPicList,int catid, String catname) {
		List<ContentValues> valuesList = new ArrayList<ContentValues>();
		for (DrabetroItem item : GroupPicList) {
			// An element that is not a GroupPic throws ClassCastException here, before the lock
			// and transaction, so it reaches the caller instead of producing false.
			GroupPic fav = (GroupPic) item;
			ContentValues values = new ContentValues();
			values.put("contentid", fav.getContentid());
			values.put("title", fav.getTitle());
			values.put("thumb", fav.getThumb());
			values.put("comments", fav.getComments());
			values.put("sorttime", fav.getSorttime());
			values.put("isReaded", fav.getIsReaded());
			values.put("isFull", fav.getIsFull());
			values.put("width", fav.getWidth());
			values.put("height", fav.getHeight());
			values.put("description", fav.getDescription());
			valuesList.add(values);
		}
		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				for (int i = 0, len = valuesList.size(); i < len; i++) {
					// Uses the same index as valuesList, so each Exist check matches the values
					// inserted for it.
					GroupPic groupPic = (GroupPic) GroupPicList.get(i) ;
					
					boolean result = Exist(groupPic.getContentid());
					if (!result) {
						db.insert("groupPicsList", null,
								valuesList.get(i));
					} else {
						return false;
					}
				}
				db.setTransactionSuccessful();
				return true;
			} catch (Exception ex) {
				Log.e("fav_insert", ex.getMessage());
				return false;
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Deletes every row with this contentid; false if none exists or the delete throws.
	 */
	public boolean Delete(int contentid) {
		if (Exist(contentid)) {
			String where = "contentid=?";
			String[] whereArgs = { String.valueOf(contentid) };
			try {
				db.delete("groupPicsList", where, whereArgs);
				return true;
			} catch (Exception ex) {
				return false;
			}
		} else {
			return false;
		}
	}

	public boolean Delete(int contentid, int page) {
		if (Exist(contentid)) {
			// A row must match both contentid and page; Exist checks only contentid, so true is
			// returned even when no row has that page.
			String where = "contentid=? and page=?";
			String[] whereArgs = { String.valueOf(contentid), String.valueOf(page)};
			try {
				db.delete("groupPicsList", where, whereArgs);
				return true;
			} catch (Exception ex) {
				Log.e("fav_delete", ex.getMessage());
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Sets isReaded on every row with this contentid; false if no row exists or SQLite throws an
	 * SQLException.
	 */
	public boolean SynchronyIsReadedId2DB(int contentid, int isReaded) {
		if (Exist(contentid)) {
			String sql = "update groupPicsList set isReaded=? where contentid=?";
			String[] bindArgs = { String.valueOf(isReaded), String.valueOf(contentid) };
			try {
				db.execSQL(sql, bindArgs);
				return true;
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
	}
}
