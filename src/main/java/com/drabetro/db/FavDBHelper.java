/*
 * Stores and reads favourite entries in the favList SQLite table, keyed by contentid, mapping each
 * row to and from a Favdata object. Reads go through one of two row-mapping methods:
 * GetFavListByWhere, which uses a fixed id-descending order, or GetFavListByWhereCatehory, which
 * takes a caller-chosen order. The paging and lookup helpers feed these with a where clause and a
 * SQLite "offset,count" limit string. The insert methods check Exist first, so they never add a
 * second row for a contentid already present. They run inside a transaction under a class-wide
 * lock. The database is opened writable in the constructor and used until Close.
 */
package com.drabetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabetro.model.Favdata;

import java.util.ArrayList;
import java.util.List;

public class FavDBHelper {
	/**
	 * Static, so every FavDBHelper instance in the process serializes its insert transactions on
	 * this one object; the delete methods do not take it.
	 */
	public static final byte[] _writeLock = new byte[0];
	private SQLiteDatabase db;
	private DBHelper.DatabaseHelper dbHelper;

	/**
	 * Opens the database writable at once; this db handle is then used by every method until Close
	 * is called.
	 */
	public FavDBHelper(Context context) {
		this.dbHelper = new DBHelper.DatabaseHelper(context);
		this.db = this.dbHelper.getWritableDatabase();
	}

	public void Close() {
		this.dbHelper.close();
	}

	/**
	 * True when at least one favList row has this contentid; only the first row is read before the
	 * cursor is closed.
	 */
	public boolean Exist(int contentId) {
		String where = " contentid=?";
		String[] whereValue = { String.valueOf(contentId) };
		Cursor cursor = this.db.query("favList", null, where, whereValue, null,
				null, null);
		boolean isExist = false;

		if ((cursor != null) && (cursor.moveToNext()))
			isExist = true;
		cursor.close();
		return isExist;
	}

	public List<Favdata> GetFavListByPage(int index, int count, int modelid) {
		String where = " modelid=?";
		String[] whereValue = { String.valueOf(modelid) };
		// Converts a 1-based page number into SQLite's "offset,count" limit: index 3 with count 10
		// gives "20,10", which is rows 21 to 30 in id-descending order.
		String limit = String.valueOf((index - 1) * count) + "," + String.valueOf(count);
		return GetFavListByWhere(limit, where, whereValue);
	}

	public List<Favdata> GetFavListByPageAndOrder(int index, int count,
			String order) {
		String where = null;
		String[] whereValue = null;
		// Unlike the other paging methods, index is used directly as the row offset: index 20 with
		// count 10 gives "20,10".
		String limit = String.valueOf(index) + "," + String.valueOf(count);
		return GetFavListByWhereCatehory(limit, where, whereValue, order);
	}

	/**
	 * Same 1-based paging as GetFavListByPage, but across all modelids and in the caller's order,
	 * which falls back to id desc when null or empty.
	 */
	public List<Favdata> GetFavListByidAndOrder(int index, int count,
			String order) {
		String where = null;
		String[] whereValue = null;
		String limit = String.valueOf((index - 1) * count) + ","
				+ String.valueOf(count);
		return GetFavListByWhereCatehory(limit, where, whereValue, order);
	}

	/**
	 * Returns the highest-id row for the contentid, or null when none matches.
	 */
	public Favdata GetFavEntity(int id) {
		String limit = "1";
		String where = " contentid=?";
		String[] whereValue = { String.valueOf(id) };
		List<Favdata> favList = GetFavListByWhere(limit, where, whereValue);
		return favList.size() > 0 ? favList.get(0) : null;
	}

	/**
	 * Like the single-argument form, but the row must also match modelid; null when nothing
	 * matches.
	 */
	public Favdata GetFavEntity(int id, int modelid) {
		String limit = "1";
		String where = " contentid=? and modelid=?";
		String[] whereValue = { String.valueOf(id), String.valueOf(modelid) };
		List<Favdata> favList = GetFavListByWhere(limit, where, whereValue);
		return favList.size() > 0 ? favList.get(0) : null;
	}

	/**
	 * Maps every row of the query onto a new Favdata, highest id first; limit is passed straight
	 * to SQLite, so null means no limit. An empty result gives an empty list, never null.
	 */
	public List<Favdata> GetFavListByWhere(String limit, String where,
			String[] whereValue) {
		List<Favdata> favList = new ArrayList<Favdata>();
		String tableName = "favList";
		String[] columns = null;
		String groupBy = null;
		String having = null;
		String orderBy = "id desc";

		Cursor cursor = this.db.query(tableName, columns, where, whereValue,
				groupBy, having, orderBy, limit);

		while ((cursor != null) && (cursor.moveToNext())) {
			Favdata fav = new Favdata();
			fav.setContentId(cursor.getInt(cursor.getColumnIndex("contentid")));
			fav.setId(cursor.getInt(cursor.getColumnIndex("id")));
			fav.setModelid(cursor.getInt(cursor.getColumnIndex("modelid")));
			fav.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
			fav.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			fav.setDescription((cursor.getString(cursor.getColumnIndex("description"))));
			
			fav.setComments(cursor.getInt(cursor.getColumnIndex("comments")));
			fav.setLocalImagePath((cursor.getString(cursor.getColumnIndex("localImagePath"))));
			String addTimeStr = cursor.getString(cursor.getColumnIndex("time"));
			
			fav.setTime(addTimeStr);
			favList.add(fav);
		}
		cursor.close();
		return favList;
	}

	/**
	 * Same mapping as GetFavListByWhere, but orderBy becomes the ORDER BY text, so it must be a
	 * valid SQL ordering such as "time desc".
	 */
	public List<Favdata> GetFavListByWhereCatehory(String limit,
			String where, String[] whereValue, String orderBy) {
		String tableName = "favList";
		String[] columns = null;
		String groupBy = null;
		String having = null;
		if ("".equals(orderBy) || orderBy == null) {
			orderBy = "id desc";
		}
		List<Favdata> favList = new ArrayList<Favdata>();
		Cursor cursor = this.db.query(tableName, columns, where, whereValue,
				groupBy, having, orderBy, limit);

		while ((cursor != null) && (cursor.moveToNext())) {
			Favdata fav = new Favdata();
			
			String addTimeStr = cursor.getString(cursor.getColumnIndex("time"));
			fav.setTime(addTimeStr);
			
			fav.setContentId(cursor.getInt(cursor.getColumnIndex("contentid")));
			fav.setId(cursor.getInt(cursor.getColumnIndex("id")));
			fav.setModelid(cursor.getInt(cursor.getColumnIndex("modelid")));
			fav.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
			fav.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			fav.setDescription((cursor.getString(cursor.getColumnIndex("description"))));
			fav.setComments(cursor.getInt(cursor.getColumnIndex("comments")));
			fav.setLocalImagePath((cursor.getString(cursor.getColumnIndex("localImagePath"))));
			
			fav.setTime(addTimeStr);
			favList.add(fav);
		}
		cursor.close();
		return favList;
	}

	/**
	 * Inserts one favourite unless its contentid already exists; returns true only when the insert
	 * step ran without an exception.
	 */
	public boolean SynchronyData2DB(Favdata favdata) {
		boolean isSuccess = false;
		ContentValues values = new ContentValues();
		values.put("contentid", favdata.getContentId());
		values.put("time", favdata.getTime());
		values.put("modelid", favdata.getModelid());
		values.put("title", favdata.getTitle());
		values.put("thumb", favdata.getThumb());

		values.put("description", favdata.getDescription());
		values.put("comments", favdata.getComments());
		values.put("localImagePath", favdata.getLocalImagePath());
		
		synchronized (_writeLock) {
			this.db.beginTransaction();
			try {
				boolean isExist = Exist(favdata.getContentId());
				// Returning here skips setTransactionSuccessful, so the finally block ends the
				// transaction as rolled back; nothing was written and the result is false.
				if (isExist)
					return isSuccess;
				this.db.insert("favList", null, values);
				this.db.setTransactionSuccessful();

				isSuccess = true;
			} catch (Exception e) {
				Log.e("fav_insert", e.getMessage());
			} finally {
				this.db.endTransaction();
			}
		}
		return isSuccess;
	}

	/**
	 * Builds all ContentValues first, then inserts the batch in one transaction. Any exception
	 * rolls back every insert of the batch and returns false. Items whose contentid is already
	 * stored are skipped but still count as success.
	 */
	public boolean SynchronyData2DB(List<Favdata> favList) {
		boolean isSuccess = false;
		List<ContentValues> values = new ArrayList<ContentValues>();
		for (int i = 0, len = favList.size(); i < len; i++) {
			ContentValues v = new ContentValues();
			v.put("contentid", favList.get(i).getContentId());
			v.put("time", favList.get(i).getTime());
			v.put("modelid", favList.get(i).getModelid());
			v.put("title", favList.get(i).getTitle());
			v.put("thumb", favList.get(i).getThumb());

			v.put("description", favList.get(i).getDescription());
			v.put("comments", favList.get(i).getComments());
			v.put("localImagePath", favList.get(i).getLocalImagePath());
			values.add(v);
		}
		synchronized (_writeLock) {
			this.db.beginTransaction();
			try {
				for (int i = 0, len = values.size(); i < len; i++) {
					// Exist runs inside the same transaction, so a contentid that appears twice in
					// the list is inserted only for its first occurrence.
					boolean isExist = Exist(favList.get(i).getContentId());
					if (isExist)
						continue;
					this.db.insert("favList", null, values.get(i));
				}
				this.db.setTransactionSuccessful();
				isSuccess = true;
			} catch (Exception e) {
				Log.e("fav_insert", e.getMessage());
			} finally {
				this.db.endTransaction();
			}
		}
		return isSuccess;
	}

	/**
	 * Removes every row with this contentid; returns false when none existed or the delete threw.
	 */
	public boolean Delete(int id) {
		boolean isSuccess = false;
		boolean isExist = Exist(id);
		if (isExist) {
			String where = " contentid=?";
			String[] whereValue = { String.valueOf(id) };
			try {
				this.db.delete("favList", where, whereValue);
				isSuccess = true;
			} catch (Exception e) {
				Log.e("fav_delete", e.getMessage());
			}
		}
		return isSuccess;
	}
	
	/**
	 * Existence is checked by contentid alone, so this returns true whenever the contentid is
	 * stored, even if no row also matches modelid and nothing is deleted.
	 */
	public boolean Delete(int id, int modelid) {
		boolean isSuccess = false;
		boolean isExist = Exist(id);
		if (isExist) {
			String where = " contentid=? and modelid=?";
			String[] whereValue = { String.valueOf(id), String.valueOf(modelid) };
			try {
				this.db.delete("favList", where, whereValue);
				isSuccess = true;
			} catch (Exception e) {
				Log.e("fav_delete", e.getMessage());
			}
		}
		return isSuccess;
	}
}
