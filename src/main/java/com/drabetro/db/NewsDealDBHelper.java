/*
 * Stores per-contentid processing state in newsDealInfoTable: an isRead value and a dealSuccess
 * value, both as ints. SynchronyData2DB inserts a row only when Exist finds none for the
 * contentid, holding the class-wide _writeLock across the check and insert within one transaction.
 * SynchronyUpDateInfo changes an existing row, and GetNewsDealInfoEntity reads one back through
 * GetNewsDealInfoListByWhere.
 */
package com.drabetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabetro.model.NewsDealInfo;

import java.util.ArrayList;
import java.util.List;

public class NewsDealDBHelper {
	private DBHelper.DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * Shared by every NewsDealDBHelper instance and separate from the locks of the other helper
	 * classes.
	 */
	public final static byte _writeLock[] = new byte[0];

	public NewsDealDBHelper(Context context) {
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
	 * True when any row carries this contentid; only the first cursor row is checked.
	 */
	public boolean Exist(int contentid) {

		String where = "contentid" + "=?";
		String[] whereValue = { String.valueOf(contentid) };

		boolean _existResult = false;
		Cursor cursor = db.query("newsDealInfoTable", null,
				where, whereValue, null, null, null);

		if (cursor != null && cursor.moveToNext()) {
			_existResult = true;
		}
		cursor.close();
		return _existResult;
	}

	

	public NewsDealInfo GetNewsDealInfoEntity(int contentid) {
		String limit="1";
	
		

		String where = "contentid" + "=?";
		

		String[] whereValue = { String.valueOf(contentid) };
		List<NewsDealInfo> newsDealInfoList = GetNewsDealInfoListByWhere(limit,where,whereValue);
		// With limit 1 and descending id this yields the highest-id row for the contentid, or null
		// when none matches.
		return newsDealInfoList.size() > 0 ? newsDealInfoList.get(0) : null;
	}

	public List<NewsDealInfo> GetNewsDealInfoListByWhere(String limit,String where,
			String[] whereValue) {
		List<NewsDealInfo> newsDealInfo = new ArrayList<NewsDealInfo>();

		// Descending id, the reverse of the order used for newsList, so the first row returned has
		// the largest id.
		String order = "id desc";

		Cursor cursor = db.query("newsDealInfoTable", null, where,
				whereValue, null, null, order, limit);
		while (cursor != null && cursor.moveToNext()) {

			NewsDealInfo entity = new NewsDealInfo();
	
			entity.setContentid(cursor.getInt(cursor
					.getColumnIndex("contentid")));
	
			entity.setDealSuccess(cursor.getInt(cursor
					.getColumnIndex("dealSuccess")));
			entity.setIsRead(cursor.getInt(cursor
					.getColumnIndex("isRead")));

			newsDealInfo.add(entity);
		}
		cursor.close();

		return newsDealInfo;
	}

	public boolean SynchronyData2DB(NewsDealInfo newsDealInfo) {

		ContentValues values = new ContentValues();

		values.put("contentid",
				newsDealInfo.getContentid());

		values.put("isRead",
				newsDealInfo.getIsRead());
		values.put("dealSuccess",
				newsDealInfo.getDealSuccess());

		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				if (Exist(newsDealInfo.getContentid())) {
					// An existing row makes this a no-op that returns false; endTransaction in
					// finally then ends the transaction with nothing written.
					return false;
				}

				db.insert("newsDealInfoTable",
						null, values);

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

	public boolean Delete(int contentid) {
		boolean _delResult = false;
		if (Exist(contentid)) {
			String where = "contentid" + "=?";
			String[] whereValue = { String.valueOf(contentid) };

			try {
				db.delete("newsDealInfoTable", where, whereValue);
				_delResult = true;
			} catch (Exception e) {
				Log.e("fav_delete", e.getMessage());
			}
		}
		return _delResult;
	}

	public boolean SynchronyUpDateInfo(NewsDealInfo NewsDealInfo) {
		boolean _result = false;
		// Only an existing row is updated; a contentid not yet stored returns false instead of
		// being inserted.
		if (Exist(NewsDealInfo.getContentid())) {
			String sql = "update " + "newsDealInfoTable"
					+ " set " + "isRead"
					+ "=?"+","+"dealSuccess"
					+ "=?"+ " where " +"contentid"+ "=?";
			
			// Argument order must match the placeholders: isRead, dealSuccess, then contentid for
			// the where clause.
			String[] args = {String.valueOf(NewsDealInfo.getIsRead()),
					String.valueOf(NewsDealInfo.getDealSuccess()),String.valueOf(NewsDealInfo.getContentid())};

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
