/*
 * Persists SlidePic records in the slideList table, identified by contentid and catid, for reading
 * back per category, by page or by contentid. GetSlidePicDataListByWhere does all reading, mapping
 * rows to SlidePic objects in descending id order; the other getters only supply its where clause
 * and limit. Both insert methods lock the class-wide _writeLock, open a transaction and skip any
 * item whose contentid and catid pair is already stored, including pairs inserted earlier in the
 * same batch. Deletes by contentid or by catid check existence first, so their boolean shows
 * whether rows matched.
 */
package com.drabetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabetro.model.SlidePic;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动图片缓存类
 */
public class SlideDbHelper
{
	private DBHelper.DatabaseHelper	dbHelper;
	private SQLiteDatabase	db;

	/**
	 * Opens the writable database at construction; each instance holds its own helper until Close
	 * is called.
	 */
	public SlideDbHelper(Context context)
	{
		dbHelper = new DBHelper.DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	public void Close()
	{
		dbHelper.close();
	}

	/**
	 * 验证slideList表中是否存在catid栏目数据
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
		Cursor cursor = db.query("slideList", null, whereClause,
				whereArgs, null, null, null);
		// moveToNext succeeds only if the query returned at least one row, so this is true for any
		// number of matches above zero.
		boolean exist = cursor != null && cursor.moveToNext();
		cursor.close();
		return exist;
	}

	/**
	 * 验证slideList表中是否存在contentid文章id数据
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
		Cursor cursor = db.query("slideList", null, whereClause,
				whereArgs, null, null, null);
		boolean exist = cursor != null && cursor.moveToNext();
		cursor.close();
		return exist;
	}

	/**
	 * 验证slideList表中文章id是否存在catid栏目数据
	 * 
	 * @param contentid
	 *        文章id
	 * @param catid
	 *        栏目id
	 * @return true 如果已经存在，false 不存在
	 */
	public boolean ExistByContentidAndCatid(int contentid, int catid)
	{
		// Both values must match on one row; the same contentid stored under another catid gives
		// false.
		String whereClause = "contentid=?and catid=?";
		String[] whereArgs =
		{ String.valueOf(contentid), String.valueOf(catid) };
		Cursor cursor = db.query("slideList", null, whereClause,
				whereArgs, null, null, null);
		boolean exist = cursor != null && cursor.moveToNext();
		cursor.close();
		return exist;
	}

	/**
	 * 获取本地滚动图片列表
	 * 
	 * @param cat_id
	 *        栏目id
	 * 
	 * @return List<SlidePic> 滚动图片数据列表
	 */
	public List<SlidePic> GetFavListByCatid(int cat_id)
	{
		String whereClause = "catid=?";
		String[] whereArgs =
		{ String.valueOf(cat_id) };
		// The empty limit adds no LIMIT clause, so the whole category is returned, highest id
		// first.
		return GetSlidePicDataListByWhere("", whereClause,
				whereArgs);
	}

	/**
	 * 分页获取本地滚动图片列表
	 * 
	 * @param pageindex
	 *        页码
	 * @param pagesize
	 *        单页大小
	 * @param cat_id
	 *        栏目id
	 * 
	 * @return List<SlidePic> 滚动图片数据列表
	 */
	public List<SlidePic> GetFavListByPage(int pageindex, int pagesize,
			int cat_id)
	{
		String whereClause = "catid=?";
		String[] whereArgs =
		{ String.valueOf(cat_id) };
		// Pages count from 1: page 2 with pagesize 5 gives start 5 and the limit text "5,5",
		// meaning skip 5 rows and return the next 5.
		int start_id = (pageindex - 1) * pagesize;
		int row_count = pagesize;
		String limit = new StringBuilder(String.valueOf(start_id)).append(",")
				.append(String.valueOf(row_count)).toString();
		return GetSlidePicDataListByWhere(limit, whereClause,
				whereArgs);
	}

	/**
	 * 根据文章id获取本地滚动图片数据
	 * 
	 * @param contentid
	 *        文章id
	 * @return SlidePic，不存在时为null
	 */
	public SlidePic GetFavEntity(int contentid)
	{
		// Limit 1 with id desc ordering returns the highest-id row among those with this
		// contentid.
		String limit = "1";
		String whereClause = "contentid=?";
		String[] whereArgs =
		{ String.valueOf(contentid) };
		List<SlidePic> listFav = GetSlidePicDataListByWhere(limit, whereClause,
				whereArgs);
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
	 * @return 按id倒序的滚动图片数据列表
	 */
	public List<SlidePic> GetSlidePicDataListByWhere(String limit,
			String whereClause, String[] whereArgs)
	{
		String[] fields = null;// cursor字段全选
		String groupby = null;// 为null，则不分组
		// Descending id order fixes the content of each page and the row GetFavEntity returns.
		String orderby = "id desc";// 排序
		List<SlidePic> listFav = new ArrayList<SlidePic>();
		Cursor cursor = db.query("slideList", fields, whereClause,
				whereArgs, groupby, null, orderby, limit);
		while (cursor != null && cursor.moveToNext())
		{
			SlidePic entity = new SlidePic();
			// Columns are located by name, so slideList must contain every column read here;
			// catid, contentid and modelid are read as integers.
			entity.setCatid(cursor.getInt(cursor
					.getColumnIndex("catid")));
			entity.setCatName(cursor.getString(cursor
					.getColumnIndex("catName")));
			entity.setContentid(cursor.getInt(cursor
					.getColumnIndex("contentid")));
			entity.setDescription(cursor.getString(cursor
					.getColumnIndex("description")));
			entity.setModelid(cursor.getInt(cursor
					.getColumnIndex("modelid")));
			entity.setThumb(cursor.getString(cursor
					.getColumnIndex("thumb")));
			entity.setTitle(cursor.getString(cursor
					.getColumnIndex("title")));
			entity.setLocalImagePath(cursor.getString(cursor
					.getColumnIndex("localImagePath")));
			listFav.add(entity);
		}
		cursor.close();
		return listFav;
	}

	/**
	 * 同步数据
	 * 
	 * @param slidePic
	 *        滚动图片数据对象
	 * @return true 插入成功 false 插入失败
	 */
	public boolean SynchronyData2DB(SlidePic slidePic)
	{
		// Returns false when the contentid and catid pair already exists and also when an
		// exception is thrown.
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put("catid", slidePic.getCatid());
		values.put("catName", slidePic.getCatName());
		values.put("contentid", slidePic.getContentid());
		values.put("description", slidePic.getDescription());
		values.put("modelid", slidePic.getModelid());
		values.put("thumb", slidePic.getThumb());
		values.put("title", slidePic.getTitle());
		values.put("localImagePath",
				slidePic.getLocalImagePath());
		// The lock is static, so inserts from all instances of this class are serialized, not only
		// inserts through this object.
		synchronized (_writeLock)
		{
			db.beginTransaction();
			try
			{
				// Checking inside the lock and the transaction keeps another insert from this
				// class from storing the same pair between the check and the insert.
				boolean isExist = ExistByContentidAndCatid(
						slidePic.getContentid(), slidePic.getCatid());
				// Leaving here skips setTransactionSuccessful, so endTransaction ends the
				// transaction without commit; nothing had been inserted.
				if (isExist)
					return result;
				db.insert("slideList", null, values);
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
	 *        滚动图片数据对象集合
	 * 
	 * @return true 插入成功 false 插入失败
	 */
	public boolean SynchronyData2DB(List<SlidePic> favList)
	{
		// Returns true once the batch commits, even when every item was skipped as a duplicate;
		// false only after an exception.
		boolean result = false;
		List<ContentValues> listValues = new ArrayList<ContentValues>();
		int count = favList.size();
		for (int i = 0; i < count; i++)
		{
			SlidePic slidePic = favList.get(i);
			ContentValues values = new ContentValues();
			values.put("catid", slidePic.getCatid());
			values.put("catName", slidePic.getCatName());
			values.put("contentid", slidePic.getContentid());
			values.put("description",
					slidePic.getDescription());
			values.put("modelid", slidePic.getModelid());
			values.put("thumb", slidePic.getThumb());
			values.put("title", slidePic.getTitle());
			values.put("localImagePath",
					slidePic.getLocalImagePath());
			listValues.add(values);
		}
		synchronized (_writeLock)
		{
			db.beginTransaction();
			try
			{
				// listValues and favList were filled in the same order, so index i refers to the
				// same slide in both.
				count = listValues.size();
				for (int i = 0; i < count; i++)
				{
					SlidePic entity = favList.get(i);
					// The pair check is the same one the single-item insert uses, and inserts made
					// earlier in this loop are visible to it inside the same transaction, so pairs
					// repeated within the list are stored once.
					boolean isExist = ExistByContentidAndCatid(
							entity.getContentid(), entity.getCatid());
					if (isExist)
						continue;
					db.insert("slideList", null, listValues.get(i));
				}
				db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
				result = true;
			} catch (Exception e)
			{
				// An exception rolls back the whole batch, because setTransactionSuccessful was
				// not reached.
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
	 * 删除本地滚动图片数据
	 * 
	 * @param contentid
	 *        文章id
	 * @return true 成功 false 失败
	 */
	public boolean Delete(int contentid)
	{
		boolean result = false;
		// The existence check makes the result false when nothing has this contentid; true means a
		// row existed and delete did not throw.
		boolean isExist = ExistByContentid(contentid);
		if (isExist)
		{
			String whereClause = "contentid=?";
			String[] whereArgs =
			{ String.valueOf(contentid) };
			try
			{
				db.delete("slideList", whereClause, whereArgs);
				result = true;
			} catch (Exception e)
			{
				Log.e("fav_delete", e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 删除栏目下的本地滚动图片数据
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
				// Removes every slide of the category in one statement.
				db.delete("slideList", whereClause, whereArgs);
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
