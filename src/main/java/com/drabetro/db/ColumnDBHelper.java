/*
 * Reads and writes rows of the SQLite table columnList and maps them to Column objects. The
 * constructor opens one writable handle through DBHelper.DatabaseHelper, and every method here
 * uses it until Close. Reads funnel into GetColumnListByWhere, which the other getters call with
 * their own filter, limit and order. Single-field updates and Delete first call Exist and return
 * false when no row has that catid. Inserts skip catids already stored and run in a transaction
 * held under the static _writeLock.
 */
package com.drabetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabetro.model.Column;

import java.util.ArrayList;
import java.util.List;

public class ColumnDBHelper {

	private SQLiteDatabase db;
	private DBHelper.DatabaseHelper dbHelper;

	/**
	 * Empty array used only as a monitor; being static, it is shared by every instance, so inserts
	 * from different helpers cannot interleave their exist-check and insert.
	 */
	public static final byte[] _writeLock = new byte[] { };
	/**
	 * 创建
	 * 
	 * @param context
	 */
	public ColumnDBHelper(Context context) {
		dbHelper = new DBHelper.DatabaseHelper(context);
		// Opened once here and reused by every query, update and transaction in this class.
		db = dbHelper.getWritableDatabase();
	}

	public void Close() {
		dbHelper.close();
	}

	public boolean Exist(int catid) {

		String where = "catid=?";
		String[] whereValue = { String.valueOf(catid) };

		Cursor cursor = db.query("columnList", null, where,
				whereValue, null, null, null);
		// True as soon as one row matches the catid; the row content itself is not read.
		boolean exist = cursor != null && cursor.moveToNext();

		cursor.close();

		return exist;
	}

	/**
	 * 按可见性获取
	 * 
	 * @param localsort
	 *            排序
	 * @param isvisiable
	 *            可见性
	 * @return
	 */
	public List<Column> GetColumnListByPage(String localsort, int isvisiable) {
		String where = "isvisiable=?";
		String[] whereValue = { String.valueOf(isvisiable) };

		return GetColumnListByWhere(null, where, whereValue, localsort);
	}

	/**
	 * 全部
	 * 
	 * @param localsort
	 *            排序
	 * @return
	 */
	public List<Column> GetColumnListByPage(String localsort) {
		return GetColumnListByWhere(null, null, null, localsort);
	}

	/**
	 * 按分页
	 * 
	 * @param page
	 *            当前页
	 * @param pageSize
	 *            每页条数
	 * @return
	 */
	public List<Column> GetColumnListByPage(int page, int pageSize) {
		// Page is zero-based: page 2 with pageSize 10 gives begin 20 and limit "20,10", so SQLite
		// skips 20 rows and returns the next 10.
		int begin = page * pageSize;
		int len = pageSize;
		String limit = String.valueOf(begin) + "," + String.valueOf(len);

		// Passing null as orderBy makes GetColumnListByWhere fall back to "id desc".
		return GetColumnListByWhere(limit, null, null, null);
	}

	/**
	 * 根据catid获取数据
	 * 
	 * @param catid
	 * @return
	 */
	public Column GetColumnEntity(int catid) {
		Column column = null;
		// Returns null when the catid is absent; the Exist call costs a second query before the
		// real fetch.
		if (Exist(catid)) {
			String limit = "1";
			String where = "catid=?";
			String[] whereValue = { String.valueOf(catid) };
			List<Column> columnList = GetColumnListByWhere(limit, where,
					whereValue, null);

			if (columnList.size() > 0) {
				column = columnList.get(0);
			}
		}
		return column;
	}

	/**
	 * 根据条件获取
	 * 
	 * @param limit
	 * @param where
	 * @param whereValue
	 * @param orderBy
	 * @return
	 */
	public List<Column> GetColumnListByWhere(String limit, String where,
			String[] whereValue, String orderBy) {
		List<Column> listColumn = new ArrayList<Column>();
		Column entity;
		Cursor cursor = null;

		// Null or empty order both become "id desc", so callers such as GetColumnListByPage("")
		// get the highest id first.
		if ("".equals(orderBy) || (orderBy == null)) {
			orderBy = "id desc";
		}
		// A null projection selects every column, and a null limit returns all matching rows.
		cursor = db.query("columnList", null, where,
				whereValue, null, null, orderBy, limit);

		while (cursor != null && cursor.moveToNext()) {
			entity = new Column();

			// Indexes are looked up by name on each row, so the field mapping does not depend on
			// the table's column order.
			entity.setCatid(cursor.getInt(cursor.getColumnIndex("catid")));
			entity.setCatname(cursor.getString(cursor.getColumnIndex("catname")));
			entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
			entity.setIsmovable(cursor.getInt(cursor.getColumnIndex("ismovable")));
			entity.setIsvisiable(cursor.getInt(cursor.getColumnIndex("isvisiable")));
			entity.setLocalico(cursor.getString(cursor.getColumnIndex("localico")));
			entity.setIco(cursor.getString(cursor.getColumnIndex("ico")));
			entity.setLocalsort(cursor.getInt(cursor.getColumnIndex("localsort")));
			entity.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
			listColumn.add(entity);
		}
		cursor.close();
		return listColumn;
	}

	/**
	 * 同步本地Ico
	 * 
	 * @param catId
	 * @param pic
	 * @return
	 */
	public boolean SynchronyLocalIco2DB(int catId, String pic) {
		boolean ret = false;
		// An unknown catid returns false without issuing the update; an SQLException is printed
		// and also yields false.
		if (Exist(catId)) {
			try {
				String sql = "update columnList set localico=? where catid=?";
				String[] param = { pic, String.valueOf(catId) };
				// Bind arguments are passed as strings, so the update takes the values from param
				// rather than from the SQL text.
				db.execSQL(sql, param);
				ret = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	/**
	 * 同步本地排序
	 * 
	 * @param catId
	 * @param localSort
	 * @return
	 */
	public boolean SynchronyLocalSort2DB(int catId, int localSort) {
		boolean ret = false;
		if (Exist(catId)) {
			try {
				String sql = "update columnList set localsort=? where catid=?";
				String[] param = { String.valueOf(localSort), String.valueOf(catId) };
				db.execSQL(sql, param);
				ret = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	/**
	 * 不可移动/删除
	 * 
	 * @param catId
	 * @param ismovable
	 * @return
	 */
	public boolean SynchronyMovable2DB(int catId, int ismovable) {
		boolean ret = false;
		if (Exist(catId)) {
			try {
				String sql = "update columnList set ismovable=? "
						+ " where catid=?";
				String[] param = { String.valueOf(ismovable),
						String.valueOf(catId) };
				db.execSQL(sql, param);
				ret = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 可见性
	 * 
	 * @param catId
	 * @param isvisiable
	 * @return
	 */
	public boolean SynchronyVisiable2DB(int catId, int isvisiable) {
		boolean ret = false;
		if (Exist(catId)) {
			try {
				String sql = "update columnList set isvisiable=? where catid=?";
				String[] param = { String.valueOf(isvisiable),
						String.valueOf(catId) };
				db.execSQL(sql, param);
				ret = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 插入栏目，已存在则跳过
	 * 
	 * @param cms
	 * @return
	 */
	public boolean SynchronyData2DB(Column cms) {
		boolean ret = false;
		ContentValues values = new ContentValues();

		values.put("catname", cms.getCatname());
		values.put("ico", cms.getIco());
		values.put("localico", cms.getLocalico());
		values.put("catid", cms.getCatid());
		values.put("ismovable", cms.getIsmovable());
		values.put("isvisiable", cms.getIsvisiable());
		values.put("localsort", cms.getLocalsort());
		values.put("sort", cms.getSort());

		// The lock and transaction cover both the Exist check and the insert, so two threads
		// cannot both see a catid as missing and insert it twice.
		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				if (!Exist(cms.getCatid())) {
					db.insert("columnList",
							null, values);
					// Marked successful only on the insert path; when the catid already exists,
					// the transaction ends without it and the method returns false.
					db.setTransactionSuccessful();

					ret = true;
				}
			} catch (Exception e) {
				Log.e("column_insert", e.getMessage());
			} finally {
				db.endTransaction();
			}
		}
		return ret;
	}

	/**
	 * 批量插入栏目，已存在的跳过
	 * 
	 * @param cms
	 * @return
	 */
	public boolean SynchronyData2DB(List<Column> cms) {
		boolean ret = false;

		List<ContentValues> values = new ArrayList<ContentValues>();

		for (int i = 0, size = cms.size(); i < size; i++) {
			ContentValues value = new ContentValues();

			value.put("catid", cms.get(i).getCatid());
			value.put("catname", cms.get(i).getCatname());
			value.put("ico", cms.get(i).getIco());
			value.put("localico", cms.get(i).getLocalico());
			value.put("ismovable", cms.get(i).getIsmovable());
			value.put("isvisiable", cms.get(i).getIsvisiable());
			value.put("localsort", cms.get(i).getLocalsort());
			value.put("sort", cms.get(i).getSort());

			values.add(value);
		}

		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				for (int i = 0, size = values.size(); i < size; i++) {
					// Index i matches values and cms because values was built in the same order;
					// existing catids are skipped silently, so ret is still true when every row
					// was skipped.
					if (Exist(cms.get(i).getCatid())) {
						continue;
					}

					db.insert("columnList", null,
							values.get(i));
				}
				// All inserts of this call commit together; any exception before this point leaves
				// the transaction unmarked, and ret becomes false.
				db.setTransactionSuccessful();

				ret = true;
			} catch (Exception e) {
				Log.e("Column_insert", e.getMessage());
				ret = false;
			} finally {
				db.endTransaction();
			}
		}

		return ret;
	}

	/**
	 * 删除全部
	 * 
	 * @return
	 */
	public boolean DeleteAll() {
		boolean ret = false;
		// Removes every row with no Exist check, so it returns true even when the table is already
		// empty.
		String sql = "DELETE FROM columnList";
		try {
			db.execSQL(sql);
			ret = true;
		} catch (Exception e) {
			ret = false;
			Log.e("fav_delete", e.getMessage());
		}
		return ret;
	}

	public boolean Delete(int catid) {
		boolean ret = false;

		String where = "catid=?";
		String[] whereValue = { String.valueOf(catid) };

		// Returns false for a catid that has no row, without issuing the delete.
		if (Exist(catid)) {
			try {
				db.delete("columnList", where, whereValue);
				ret = true;
			} catch (Exception e) {
				Log.e("fav_delete", e.getMessage());
			}
		}
		return ret;
	}

}
