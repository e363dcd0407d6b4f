/*
 * Stores and reads offline-download records in the offlineList table, each record tying a
 * contentid and catid to file paths and zip details. All reads go through
 * GetOfflineDataListByWhere, which maps rows to OfflineDataInfo objects in descending id order.
 * The per-category, paged and single-item getters only supply its where clause and limit. Both
 * insert methods take the class-wide _writeLock, open a transaction and run an Exist check before
 * writing, so rows already stored are skipped. Deletes also check existence first, so their
 * boolean shows whether any row matched.
 */
package com.drabetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabetro.model.OfflineDataInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线缓存类
 */
public class OfflineDBHelper
{
	private DBHelper.DatabaseHelper	dbHelper;
	private SQLiteDatabase	db;

	/**
	 * Opens the writable database at construction, so every later method can use db directly; each
	 * instance gets its own helper, which Close releases.
	 */
	public OfflineDBHelper(Context context)
	{
		dbHelper = new DBHelper.DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	public void Close()
	{
		dbHelper.close();
	}

	/**
	 * 验证offlineList表中是否存在catid栏目数据
	 * 
	 * @param cat_id
	 *        栏目id
	 * @return true 如果已经存在，false 不存在
	 */
	public boolean ExistByCatid(int cat_id)
	{
		String whereClause = "catid=?";
		String[] whereArgs =
		{ String.valueOf(cat_id) };
		Cursor cursor = db.query("offlineList", null, whereClause,
				whereArgs, null, null, null);
		// moveToNext succeeds only when at least one row matched, so the result is true for one or
		// more matches, however many there are.
		boolean exist = cursor != null && cursor.moveToNext();
		cursor.close();
		return exist;
	}

	/**
	 * 验证offlineList表中是否存在contentid文章id数据
	 * 
	 * @param contentid
	 *        文章id
	 * @return true 如果已经存在，false 不存在
	 */
	public boolean ExistByContentid(int contentid)
	{
		String whereClause = "contentid=?";
		String[] whereArgs =
		{ String.valueOf(contentid) };
		Cursor cursor = db.query("offlineList", null, whereClause,
				whereArgs, null, null, null);
		boolean exist = cursor != null && cursor.moveToNext();
		cursor.close();
		return exist;
	}

	/**
	 * 验证offlineList表中文章id是否存在catid栏目数据
	 * 
	 * @param contentid
	 *        文章id
	 * @param catid
	 *        栏目id
	 * @return true 如果已经存在，false 不存在
	 */
	public boolean ExistByContentidAndCatid(int contentid, int catid)
	{
		// Both ids must match on the same row; a row with this contentid under a different catid
		// gives false.
		String whereClause = "contentid=?and catid=?";
		String[] whereArgs =
		{ String.valueOf(contentid), String.valueOf(catid) };
		Cursor cursor = db.query("offlineList", null, whereClause,
				whereArgs, null, null, null);
		boolean exist = cursor != null && cursor.moveToNext();
		cursor.close();
		return exist;
	}

	/**
	 * 获取本地离线列表
	 * 
	 * @param cat_id
	 *        栏目id
	 * 
	 * @return List<OfflineDataInfo> 离线数据列表
	 */
	public List<OfflineDataInfo> GetFavListByCatid(int cat_id)
	{
		String whereClause = "catid=?";
		String[] whereArgs =
		{ String.valueOf(cat_id) };
		// An empty limit adds no LIMIT clause, so every row of the category comes back, highest id
		// first.
		return GetOfflineDataListByWhere("",
				whereClause, whereArgs);
	}

	/**
	 * 分页获取本地离线列表
	 * 
	 * @param pageindex
	 *        页码
	 * @param pagesize
	 *        单页大小
	 * @param cat_id
	 *        栏目id
	 * 
	 * @return List<OfflineDataInfo> 离线数据列表
	 */
	public List<OfflineDataInfo> GetFavListByPage(int pageindex, int pagesize,
			int cat_id)
	{
		String whereClause = "catid=?";
		String[] whereArgs =
		{ String.valueOf(cat_id) };
		// pageindex counts from 1: page 3 with pagesize 10 gives start 20, and the limit text
		// "20,10" makes SQLite skip 20 rows and return the next 10.
		int start_id = (pageindex - 1) * pagesize;
		int row_count = pagesize;
		String limit = new StringBuilder(String.valueOf(start_id)).append(",")
				.append(String.valueOf(row_count)).toString();
		return GetOfflineDataListByWhere(limit,
				whereClause, whereArgs);
	}

	/**
	 * 根据文章id获取本地离线数据
	 * 
	 * @param contentid
	 *        文章id
	 * @return OfflineDataInfo，不存在时为null
	 */
	public OfflineDataInfo GetFavEntity(int contentid)
	{
		// With id desc ordering and a limit of 1, the row with the highest id among those carrying
		// this contentid is returned.
		String limit = "1";
		String whereClause = "contentid=?";
		String[] whereArgs =
		{ String.valueOf(contentid) };
		List<OfflineDataInfo> listFav = GetOfflineDataListByWhere(limit,
				whereClause, whereArgs);
		if (listFav.size() > 0)
		{
			return listFav.get(0);
		}
		else
		{
			return null;
		}
	}

	/**
	 * 根据条件获取结果数据集
	 * 
	 * @param limit
	 *        记录条数
	 * @param whereClause
	 *        查询条件
	 * @param whereArgs
	 *        查询条件参数
	 * @return 按id倒序的离线数据列表
	 */
	public List<OfflineDataInfo> GetOfflineDataListByWhere(String limit,
			String whereClause, String[] whereArgs)
	{
		String[] fields = null;// cursor字段全选
		String groupby = null;// 为null，则不分组
		// Descending id order decides which rows each page holds and which row GetFavEntity picks.
		String orderby = "id desc";// 排序
		List<OfflineDataInfo> listFav = new ArrayList<OfflineDataInfo>();
		Cursor cursor = db.query("offlineList", fields, whereClause,
				whereArgs, groupby, null, orderby, limit);
		while (cursor != null && cursor.moveToNext())
		{
			OfflineDataInfo entity = new OfflineDataInfo();
			// Columns are looked up by name, so the table must contain every column read here.
			entity.setCatid(cursor.getInt(cursor
					.getColumnIndex("catid")));
			entity.setCatName(cursor.getString(cursor
					.getColumnIndex("catName")));
			entity.setContentFileId(cursor.getString(cursor
					.getColumnIndex("contentFileId")));
			entity.setContentFilePath(cursor.getString(cursor
					.getColumnIndex("contentFilePath")));
			entity.setJsonListPath(cursor.getString(cursor
					.getColumnIndex("jsonListPath")));
			entity.setJsonSlidePath(cursor.getString(cursor
					.getColumnIndex("jsonSlidePath")));
			entity.setImagePath(cursor.getString(cursor
					.getColumnIndex("imagePath")));
			entity.setZipName(cursor.getString(cursor
					.getColumnIndex("zipName")));
			entity.setZipPath(cursor.getString(cursor
					.getColumnIndex("zipPath")));
			entity.setContentid(cursor.getInt(cursor
					.getColumnIndex("contentid")));
			listFav.add(entity);
		}
		cursor.close();
		return listFav;
	}

	/**
	 * 同步数据
	 * 
	 * @param offlineDataInfo
	 *        离线列表数据对象
	 * @return true 插入成功 false 插入失败
	 */
	public boolean SynchronyData2DB(OfflineDataInfo offlineDataInfo)
	{
		// False is returned both when the same contentid and catid pair is already stored and when
		// an exception is thrown, so false does not by itself mean an error.
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put("catid", offlineDataInfo.getCatid());
		values.put("catName", offlineDataInfo.getCatName());
		values.put("contentid",
				offlineDataInfo.getContentid());
		values.put("contentFileId",
				offlineDataInfo.getContentFileId());
		values.put("contentFilePath",
				offlineDataInfo.getContentFilePath());
		values.put("jsonListPath",
				offlineDataInfo.getJsonListPath());
		values.put("jsonSlidePath",
				offlineDataInfo.getJsonSlidePath());
		values.put("imagePath",
				offlineDataInfo.getImagePath());
		values.put("zipName", offlineDataInfo.getZipName());
		values.put("zipPath", offlineDataInfo.getZipPath());
		// The lock is static, so writes from every instance of this class in the process are
		// serialized, not just writes from this object.
		synchronized (_writeLock)
		{
			db.beginTransaction();
			try
			{
				// The check runs inside the lock and the transaction, so no other SynchronyData2DB
				// call of this class can insert the same pair between the check and the insert.
				boolean isExist = ExistByContentidAndCatid(
						offlineDataInfo.getContentid(),
						offlineDataInfo.getCatid());
				if (isExist)
					return result;
				db.insert("offlineList", null, values);
				db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
				result = true;
			} catch (Exception e)
			{
				Log.e("fav_insert", e.getMessage());
				result = false;
				return result;
			} finally
			{
				db.endTransaction();// 处理完成
			}
		}
		return result;
	}

	/**
	 * 批量插入
	 * 
	 * @param favList
	 *        离线列表数据对象集合
	 * 
	 * @return true 插入成功 false 插入失败
	 */
	public boolean SynchronyData2DB(List<OfflineDataInfo> favList)
	{
		// Unlike the single-item version, this treats an existing contentid as a duplicate
		// whatever its catid. It returns true once the batch commits, even if some or all items
		// were skipped.
		boolean result = false;
		List<ContentValues> listValues = new ArrayList<ContentValues>();
		int count = favList.size();
		for (int i = 0; i < count; i++)
		{
			OfflineDataInfo offlineDataInfo = favList.get(i);
			ContentValues values = new ContentValues();
			values.put("catid", offlineDataInfo.getCatid());
			values.put("catName",
					offlineDataInfo.getCatName());
			values.put("contentid",
					offlineDataInfo.getContentid());
			values.put("contentFileId",
					offlineDataInfo.getContentFileId());
			values.put("contentFilePath",
					offlineDataInfo.getContentFilePath());
			values.put("jsonListPath",
					offlineDataInfo.getJsonListPath());
			values.put("jsonSlidePath",
					offlineDataInfo.getJsonSlidePath());
			values.put("imagePath",
					offlineDataInfo.getImagePath());
			values.put("zipName",
					offlineDataInfo.getZipName());
			values.put("zipPath",
					offlineDataInfo.getZipPath());
			listValues.add(values);
		}
		synchronized (_writeLock)
		{
			db.beginTransaction();
			try
			{
				// listValues was built from favList in the same order, so index i addresses the
				// same item in both lists.
				count = listValues.size();
				for (int i = 0; i < count; i++)
				{
					OfflineDataInfo entity = favList.get(i);
					// Rows inserted earlier in this loop are visible to this query inside the same
					// transaction, so a later item repeating a contentid from the list is skipped
					// as well.
					boolean isExist = ExistByContentid(entity.getContentid());
					if (isExist)
						continue;
					db.insert("offlineList", null, listValues.get(i));
				}
				db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
				result = true;
			} catch (Exception e)
			{
				// Any exception undoes every insert of the batch, since setTransactionSuccessful
				// was never reached.
				Log.e("fav_insert", e.getMessage());
				result = false;
				return result;
			} finally
			{
				db.endTransaction();// 处理完成
			}
		}
		return result;
	}

	/**
	 * 删除本地离线数据
	 * 
	 * @param contentid
	 *        文章id
	 * @return true 成功 false 失败
	 */
	public boolean Delete(int contentid)
	{
		boolean result = false;
		// Checking first makes the result false when no row has this contentid; it is true only
		// when a row existed and delete did not throw.
		boolean isExist = ExistByContentid(contentid);
		if (isExist)
		{
			String whereClause = "contentid=?";
			String[] whereArgs =
			{ String.valueOf(contentid) };
			try
			{
				db.delete("offlineList", whereClause, whereArgs);
				result = true;
			} catch (Exception e)
			{
				Log.e("fav_delete", e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 删除栏目下的本地离线数据
	 * 
	 * @param catId
	 *        栏目id
	 * @return true 成功 false 失败
	 */
	public boolean DeleteByCatid(int catId)
	{
		boolean result = false;
		boolean isExist = ExistByCatid(catId);
		if (isExist)
		{
			String whereClause = "catid=?";
			String[] whereArgs =
			{ String.valueOf(catId) };
			try
			{
				// Removes every row of the category in one statement.
				db.delete("offlineList", whereClause, whereArgs);
				result = true;
			} catch (Exception e)
			{
				Log.e("fav_delete", e.getMessage());
			}
		}
		return result;
	}

	// 写入数据库同步锁
	public static final byte[]	_writeLock	= new byte[0];
}
