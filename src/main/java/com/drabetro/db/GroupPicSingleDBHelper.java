/*
 * Stores and reads GroupPicSingle records in the SQLite table groupSingle, keyed by the image
 * string for lookup, deletion and update, with fatherId selecting the records that a paged query
 * returns. The constructor opens a writable database through DBHelper.DatabaseHelper, and every
 * read goes through GetGroupPicSingleListByWhere. The SynchronyData2DB overloads run the Exist
 * check and the insert in one transaction under this class's own static _writeLock.
 */
package com.drabetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabetro.model.GroupPicSingle;

import java.util.ArrayList;
import java.util.List;

public class GroupPicSingleDBHelper {
	/**
	 * Shared by all instances of this class only; GroupPicListDBHelper has a separate lock, so
	 * inserts into the two tables are not serialized against each other.
	 */
	public static final byte[] _writeLock = new byte[0];
	private SQLiteDatabase db;
	private DBHelper.DatabaseHelper dbHelper;

	public GroupPicSingleDBHelper(Context context) {
		dbHelper = new DBHelper.DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	public void Close() {
		dbHelper.close();
	}

	/**
	 * Matches on the image string; String.valueOf turns a null image into the text "null", so a
	 * null key is looked up as that literal.
	 */
	private boolean Exist(String image) {
		String where = "image=?";
		String[] whereArgs = { String.valueOf(image) };
		Boolean result = false;
		Cursor cursor = db.query("groupSingle", null, where,
				whereArgs, null, null, null);
		if (null != cursor && cursor.moveToNext()) {
			result = true;
		}
		cursor.close();
		return result;
	}

	/**
	 * Returns only rows whose fatherId matches, page by page: page 2 with pageSize 10 gives limit
	 * "10,10", which is rows 11 to 20 in id-descending order.
	 */
	public List<GroupPicSingle> GetGroupPicListByPage(int fatherId,int page, int pageSize) {
		String where = "fatherId=?";
		String[] whereArgs = { String.valueOf(fatherId) };
		
		int limitMin = (page - 1) * pageSize;
		String limit = new StringBuilder(String.valueOf(limitMin)).append(",").append(String.valueOf(pageSize)).toString();
		return GetGroupPicSingleListByWhere(limit, where, whereArgs);
	}

	/**
	 * Null when no row has this image.
	 */
	public GroupPicSingle GetGroupPicItemEntity(String image) {
		String limit = "1";
		String where = "image=?";
		String[] whereArgs = { String.valueOf(image) };
		List<GroupPicSingle> listEntity = GetGroupPicSingleListByWhere(limit, where,
				whereArgs);
		if(listEntity.size() > 0) return listEntity.get(0);
		else return null;
	}

	/**
	 * Fills only fatherId, image, localImagePath, note and sort on each GroupPicSingle; the id
	 * column used for ordering is not copied.
	 */
	public List<GroupPicSingle> GetGroupPicSingleListByWhere(String limit, String where,
			String[] whereArgs) {

		List<GroupPicSingle> listFav = new ArrayList<GroupPicSingle>();

		String orderBy = "id desc";

		String table = "groupSingle";
		String[] columns = null;
		String groupBy = null;
		String having = null;

		Cursor cursor = db.query(table, columns, where, whereArgs, groupBy,
				having, orderBy, limit);
		while (null != cursor && cursor.moveToNext()) {
			GroupPicSingle fav = new GroupPicSingle();
			fav.setFatherId(cursor.getInt(cursor.getColumnIndex("fatherId")));
			fav.setImage(cursor.getString(cursor.getColumnIndex("image")));
			fav.setLocalImagePath(cursor.getString(cursor.getColumnIndex("localImagePath")));
			fav.setNote(cursor.getString(cursor.getColumnIndex("note")));
			fav.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
			
			listFav.add(fav);
		}
		cursor.close();

		return listFav;
	}

	/**
	 * Inserts one record unless its image is already stored; false for a duplicate or on any
	 * exception.
	 */
	public boolean SynchronyData2DB(GroupPicSingle GroupPic) {
		ContentValues values = new ContentValues();
 
		values.put("image", GroupPic.getImage());
		values.put("fatherId", GroupPic.getFatherId());
		values.put("localImagePath", GroupPic.getLocalImagePath());
		values.put("note", GroupPic.getNote());
		values.put("sort", GroupPic.getSort());
		

		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				// Checked inside the transaction and lock, so another insert from this class
				// cannot add the same image between this check and the insert.
				boolean result = Exist(GroupPic.getImage());
				if (!result) {
					db.insert("groupSingle", null, values);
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
	 * Batch insert in one transaction; values are built outside the lock, and only the checks and
	 * inserts run inside it.
	 */
	public boolean SynchronyData2DB(List<GroupPicSingle> GroupPicSingleList) {
		List<ContentValues> valuesList = new ArrayList<ContentValues>();
		for (GroupPicSingle fav : GroupPicSingleList) {
			ContentValues values = new ContentValues();
			values.put("image", fav.getImage());
			values.put("fatherId", fav.getFatherId());
			values.put("localImagePath", fav.getLocalImagePath());
			values.put("note", fav.getNote());
			values.put("sort", fav.getSort());
			valuesList.add(values);
		}
		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				for (int i = 0, len = valuesList.size(); i < len; i++) {
					boolean result = Exist(GroupPicSingleList.get(i).getImage());
					if (!result) {
						db.insert("groupSingle", null,
								valuesList.get(i));
					} else {
						// Any image already present, including one repeated earlier in the same
						// list, returns before setTransactionSuccessful, so endTransaction rolls
						// back every row this call inserted.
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

	// catid and catname are not used.
	public boolean SynchronyData2DB(List<GroupPicSingle> GroupPicSingleList,int catid, String catname) {
		List<ContentValues> valuesList = new ArrayList<ContentValues>();
		for (GroupPicSingle fav : GroupPicSingleList) {
			ContentValues values = new ContentValues();
			values.put("image", fav.getImage());
			values.put("fatherId", fav.getFatherId());
			values.put("localImagePath", fav.getLocalImagePath());
			values.put("note", fav.getNote());
			values.put("sort", fav.getSort());
			valuesList.add(values);
		}
		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				for (int i = 0, len = valuesList.size(); i < len; i++) {
					// Read by the same index as valuesList, so each check pairs with the values
					// inserted for it.
					GroupPicSingle groupPicSingle = GroupPicSingleList.get(i) ;
					
					boolean result = Exist(groupPicSingle.getImage());
					if (!result) {
						db.insert("groupSingle", null,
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
	 * Deletes every row with this image; false if none exists or the delete throws.
	 */
	public boolean Delete(String image) {
		if (Exist(image)) {
			String where = "image=?";
			String[] whereArgs = { String.valueOf(image) };
			try {
				db.delete("groupSingle", where, whereArgs);
				return true;
			} catch (Exception ex) {
				return false;
			}
		} else {
			return false;
		}
	}

	public boolean Delete(String image, int page) {
		if (Exist(image)) {
			// A row must match both image and page; Exist checks only image, so true is returned
			// even when no row has that page.
			String where = "image=? and page=?";
			String[] whereArgs = { String.valueOf(image), String.valueOf(page)};
			try {
				db.delete("groupSingle", where, whereArgs);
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
	 * Stores localImagePath on every row with this image; a null path is bound as the text "null"
	 * by String.valueOf, and false comes back if no row exists or an SQLException is thrown.
	 */
	public boolean SynchronyIsReadedId2DB(String image, String localImagePath) {
		if (Exist(image)) {
			String sql = "update groupSingle set localImagePath =? where image=?";
			String[] bindArgs = { String.valueOf(localImagePath), String.valueOf(image) };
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
