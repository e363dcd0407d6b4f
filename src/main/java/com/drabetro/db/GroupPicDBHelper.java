/*
 * Caches picture-group items in the groupPics SQLite table, keyed by contentid, converting rows to
 * and from GroupPicItem objects. All reads go through GetGroupPicItemListByWhere, which returns
 * rows in id-descending order under a SQLite "offset,count" limit. The paging and single-item
 * lookups only build its limit and where arguments. The three insert forms share one pattern:
 * build ContentValues, then under a class-wide lock open a transaction, skip any contentid already
 * present and insert the rest. The read flag can be changed later through SynchronyIsReadedId2DB,
 * and the connection stays open until Close.
 */
package com.drabetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabetro.model.DrabetroItem;
import com.drabetro.model.GroupPicItem;

import java.util.ArrayList;
import java.util.List;

public class GroupPicDBHelper
{
	/**
	 * Static and distinct from FavDBHelper's lock, so it serializes inserts only among
	 * GroupPicDBHelper instances; Delete and the isReaded update run outside it.
	 */
	public static final byte[] _writeLock = new byte[0];
	private SQLiteDatabase db;
	private DBHelper.DatabaseHelper dbHelper;

	public GroupPicDBHelper(Context context)
	{
		this.dbHelper = new DBHelper.DatabaseHelper(context);
		this.db = this.dbHelper.getWritableDatabase();
	}

	public void Close()
	{
		this.dbHelper.close();
	}

	/**
	 * Existence test used by every insert, delete and update path here; true as soon as one
	 * matching row is found.
	 */
	private boolean Exist(int contentid)
	{
		String where = " contentid=?";
		String[] whereValue = { String.valueOf(contentid) };
		Cursor cursor = this.db.query("groupPics", null, where, whereValue, null, null, null);
		boolean isExist = false;

		if ((cursor != null) && (cursor.moveToNext()))
		{
			isExist = true;
		}

		cursor.close();
		return isExist;
	}

	public List<GroupPicItem> GetGroupPicListByPage(int index, int count)
	{
		// Converts a 1-based page into an offset: index 2 with count 15 gives "15,15", which is
		// rows 16 to 30 in highest-id-first order.
		String limit = String.valueOf((index - 1) * count) + "," + String.valueOf(count);
		return GetGroupPicItemListByWhere(limit, null, null);
	}

	/**
	 * Highest-id row for the contentid, or null when absent.
	 */
	public GroupPicItem GetGroupPicItemEntity(int id)
	{
		String limit = "1";
		String where = " contentid=?";
		String[] whereValue = { String.valueOf(id) };
		List<GroupPicItem> favList = GetGroupPicItemListByWhere(limit, where, whereValue);
		return favList.size() > 0 ? favList.get(0) : null;
	}

	/**
	 * Reads each column by name onto a new GroupPicItem, with isReaded and isFull read as ints. A
	 * null limit or where reads without that restriction, and no match returns an empty list.
	 */
	public List<GroupPicItem> GetGroupPicItemListByWhere(String limit,
			String where, String[] whereValue)
	{
		List<GroupPicItem> favList = new ArrayList<GroupPicItem>();
		String tableName = "groupPics";
		String[] columns = null;
		String groupBy = null;
		String having = null;
		String orderBy = "id desc";

		Cursor cursor = this.db.query(tableName, columns, where, whereValue,
				groupBy, having, orderBy, limit);

		while ((cursor != null) && (cursor.moveToNext()))
		{
			GroupPicItem model = new GroupPicItem();
			model.setShareurl(cursor.getString(cursor.getColumnIndex("shareurl")));
			model.setAllowcomment(cursor.getInt(cursor.getColumnIndex("allowcomment")));
			model.setContentid(cursor.getInt(cursor.getColumnIndex("contentid")));
			model.setTopicid(cursor.getInt(cursor.getColumnIndex("topicid")));
			model.setComments(cursor.getInt(cursor.getColumnIndex("comments")));
			model.setPublished(cursor.getString(cursor.getColumnIndex("published")));
			model.setSorttime((cursor.getString(cursor.getColumnIndex("sorttime"))));
			model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			model.setThumb((cursor.getString(cursor.getColumnIndex("thumb"))));
			model.setLocalImagePath((cursor.getString(cursor.getColumnIndex("localImagePath"))));
			model.setSource((cursor.getString(cursor.getColumnIndex("source"))));
			model.setIsReaded((cursor.getInt(cursor.getColumnIndex("isReaded"))));
			model.setIsFull((cursor.getInt(cursor.getColumnIndex("isFull"))));
			model.setDescription((cursor.getString(cursor.getColumnIndex("description"))));
			
			favList.add(model);
		}
		cursor.close();
		return favList;
	}

	/**
	 * Single-item insert that returns false both when the contentid is already stored and when the
	 * insert throws.
	 */
	public boolean SynchronyData2DB(GroupPicItem groupPic)
	{
		boolean isSuccess = false;
		ContentValues values = new ContentValues();
		values.put("shareurl", groupPic.getShareurl());
		values.put("allowcomment", groupPic.getAllowcomment());
		values.put("contentid", groupPic.getContentid());

		
		values.put("topicid", groupPic.getTopicid());
		values.put("comments", groupPic.getComments());
		values.put("published", groupPic.getPublished());
		values.put("sorttime", groupPic.getSorttime());
		values.put("title", groupPic.getTitle());
		values.put("thumb", groupPic.getThumb());
		values.put("localImagePath", groupPic.getLocalImagePath());
		values.put("source", groupPic.getSource());
		values.put("isReaded", groupPic.getIsReaded());
		values.put("isFull", groupPic.getIsFull());
		values.put("description", groupPic.getDescription());

		synchronized (_writeLock)
		{
			this.db.beginTransaction();
			try
			{
				boolean isExist = Exist(groupPic.getContentid());
				if (isExist)
				{
					// The early return leaves the transaction unmarked, so endTransaction in
					// finally rolls it back, and the lock is released as the synchronized block
					// exits.
					return isSuccess;
				}
				this.db.insert("groupPics", null, values);
				this.db.setTransactionSuccessful();

				isSuccess = true;
			} catch (Exception e)
			{
				Log.e("fav_insert", e.getMessage());
			} finally
			{
				this.db.endTransaction();
			}
		}
		return isSuccess;
	}

	/**
	 * All items are converted before the lock is taken, so the locked section holds only the
	 * existence checks and inserts. values and GroupPicItemList share indexes, so the i-th
	 * ContentValues belongs to the i-th item.
	 */
	public boolean SynchronyData2DB(List<GroupPicItem> GroupPicItemList)
	{
		boolean isSuccess = false;
		List<ContentValues> values = new ArrayList<ContentValues>();
		GroupPicItem groupPic;
		for (int i = 0, len = GroupPicItemList.size(); i < len; i++)
		{
			groupPic = GroupPicItemList.get(i);
			ContentValues v = new ContentValues();
			v.put("shareurl", groupPic.getShareurl());
			v.put("allowcomment", groupPic.getAllowcomment());
			v.put("contentid", groupPic.getContentid());
			v.put("topicid", groupPic.getTopicid());
			v.put("comments", groupPic.getComments());
			v.put("published", groupPic.getPublished());
			v.put("sorttime", groupPic.getSorttime());
			v.put("title", groupPic.getTitle());
			v.put("thumb", groupPic.getThumb());
			v.put("localImagePath", groupPic.getLocalImagePath());
			v.put("source", groupPic.getSource());
			v.put("isReaded", groupPic.getIsReaded());
			v.put("isFull", groupPic.getIsFull());
			v.put("description", groupPic.getDescription());
			values.add(v);
		}
		synchronized (_writeLock)
		{
			this.db.beginTransaction();
			try
			{
				for (int i = 0, len = values.size(); i < len; i++)
				{
					// Checked inside the open transaction, so a contentid repeated later in the
					// same list sees the earlier insert and is skipped.
					boolean isExist = Exist(GroupPicItemList.get(i).getContentid());
					if (isExist)
					{
						continue;
					}
					this.db.insert("groupPics", null, values.get(i));
				}
				// Reached only if no insert threw; the whole batch then commits together, even
				// when every item was skipped.
				this.db.setTransactionSuccessful();
				isSuccess = true;
			} catch (Exception e)
			{
				Log.e("fav_insert", e.getMessage());
			} finally
			{
				this.db.endTransaction();
			}
		}
		return isSuccess;
	}
	
	/**
	 * Each DrabetroItem is cast to GroupPicItem. An element of another type throws
	 * ClassCastException in the first loop, before the lock or transaction are taken, and the
	 * exception reaches the caller.
	 */
	public boolean SynchronyData2DB(List<DrabetroItem> GroupPicItemList, int columnid, String categoryname)
	{
		boolean isSuccess = false;
		List<ContentValues> values = new ArrayList<ContentValues>();
		GroupPicItem groupPic;
		for (int i = 0, len = GroupPicItemList.size(); i < len; i++)
		{
			groupPic = (GroupPicItem)GroupPicItemList.get(i);
			ContentValues v = new ContentValues();
			v.put("shareurl", groupPic.getShareurl());
			v.put("allowcomment", groupPic.getAllowcomment());
			v.put("contentid", groupPic.getContentid());
			v.put("topicid", groupPic.getTopicid());
			v.put("comments", groupPic.getComments());
			v.put("published", groupPic.getPublished());
			v.put("sorttime", groupPic.getSorttime());
			v.put("title", groupPic.getTitle());
			v.put("thumb", groupPic.getThumb());
			v.put("localImagePath", groupPic.getLocalImagePath());
			v.put("source", groupPic.getSource());
			v.put("isReaded", groupPic.getIsReaded());
			v.put("isFull", groupPic.getIsFull());
			v.put("description", groupPic.getDescription());
			values.add(v);
		}
		synchronized (_writeLock)
		{
			this.db.beginTransaction();
			try
			{
				for (int i = 0, len = values.size(); i < len; i++)
				{
					groupPic = (GroupPicItem)GroupPicItemList.get(i);
					boolean isExist = Exist(groupPic.getContentid());
					if (isExist)
					{
						continue;
					}
					this.db.insert("groupPics", null, values.get(i));
				}
				this.db.setTransactionSuccessful();
				isSuccess = true;
			} catch (Exception e)
			{
				Log.e("fav_insert", e.getMessage());
			} finally
			{
				this.db.endTransaction();
			}
		}
		return isSuccess;
	}

	/**
	 * Deletes all rows with the contentid; an exception is swallowed without logging and gives
	 * false.
	 */
	public boolean Delete(int id)
	{
		boolean isSuccess = false;
		boolean isExist = Exist(id);
		if (isExist)
		{
			String where = " contentid=?";
			String[] whereValue = { String.valueOf(id) };
			try
			{
				this.db.delete("groupPics", where, whereValue);
				isSuccess = true;
			} catch (Exception e)
			{
			}
		}
		return isSuccess;
	}

	/**
	 * Existence is checked on contentid only, while the delete also filters a page column by
	 * modelid's value; true means the statement ran, not that a row was removed.
	 */
	public boolean Delete(int id, int modelid)
	{
		boolean isSuccess = false;
		boolean isExist = Exist(id);
		if (isExist)
		{
			String where = " contentid=? and page=?";
			String[] whereValue = { String.valueOf(id), String.valueOf(modelid) };
			try
			{
				this.db.delete("groupPics", where, whereValue);
				isSuccess = true;
			} catch (Exception e)
			{
				Log.e("fav_delete", e.getMessage());
			}
		}
		return isSuccess;
	}
	
	/**
	 * Sets isReaded on every row with the contentid, using bound arguments. Returns false when the
	 * contentid is absent, or when execSQL throws SQLException, whose stack trace is printed.
	 */
	public boolean SynchronyIsReadedId2DB(int contentid, int isreaded)
	{
		boolean isSuccess = false;
		boolean isExist = Exist(contentid);
		if (isExist)
		{
			try
			{
				String sql = "update groupPics set isReaded=? where contentid=?";
				String[] whereValue = { String.valueOf(isreaded), String.valueOf(contentid) };
				db.execSQL(sql, whereValue);

				isSuccess = true;
			} catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		return isSuccess;
	}
}
