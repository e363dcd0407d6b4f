/*
 * Caches the link between a remote image URL, a local file path and a content Uri in the picTable
 * table. Reads go through GetImageInfoListByWhere, which rebuilds each row as an ImageInfo and
 * parses the stored uri text back with Uri.parse. The single-entity getters pass it a one-row
 * limit. Inserts take the class-wide _writeLock, open a transaction and look for an existing row
 * before writing, by imageUrl or else by localPath. Deletes by local path or URL check existence
 * first and report whether a matching row was removed.
 */
package com.drabetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.drabetro.model.ImageInfo;
import com.drabetro.tool.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片缓存类
 */
public class PicDBHelper
{
	private DBHelper.DatabaseHelper	dbHelper;
	private SQLiteDatabase	db;

	/**
	 * Opens the writable database once per instance; Close releases this instance's helper.
	 */
	public PicDBHelper(Context context)
	{
		dbHelper = new DBHelper.DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	public void Close()
	{
		dbHelper.close();
	}

	/**
	 * 验证picTable表中是否存在localPath数据
	 * 
	 * @param localPath
	 *        本地图片路径
	 * @return true 如果localPath已经缓存过，false 未缓存
	 */
	public boolean ExistByLocalPath(String localPath)
	{
		String whereClause = "localPath=?";
		// String.valueOf turns a null path into the text "null", so a null argument is compared
		// against that text, not against SQL NULL.
		String[] whereArgs =
		{ String.valueOf(localPath) };
		Cursor cursor = db.query("picTable", null, whereClause,
				whereArgs, null, null, null);
		// True for one or more matching rows.
		boolean exist = cursor != null && cursor.moveToNext();
		cursor.close();
		return exist;
	}

	/**
	 * 验证picTable表中是否存在imageUrl数据
	 * 
	 * @param imageUrl
	 *        网络图片路径
	 * @return true 如果imageUrl已经缓存过，false 未缓存
	 */
	public boolean ExistByImageUrl(String imageUrl)
	{
		String whereClause = "imageUrl=?";
		String[] whereArgs =
		{ String.valueOf(imageUrl) };
		Cursor cursor = db.query("picTable", null, whereClause,
				whereArgs, null, null, null);
		boolean exist = cursor != null && cursor.moveToNext();
		cursor.close();
		return exist;
	}

	/**
	 * 验证picTable表中是否存在Uri数据
	 * 
	 * @param uri
	 *        Uri
	 * @return true 如果Uri已经缓存过，false 未缓存
	 */
	public boolean ExistByUri(String uri)
	{
		String whereClause = "uri=?";
		String[] whereArgs =
		{ String.valueOf(uri) };
		Cursor cursor = db.query("picTable", null, whereClause,
				whereArgs, null, null, null);
		boolean exist = cursor != null && cursor.moveToNext();
		cursor.close();
		return exist;
	}

	/**
	 * 根据网络图片路径获取本地图片缓存数据
	 * 
	 * @param imageUrl
	 *        图片路径
	 * @return ImageInfo，不存在时为null
	 */
	public ImageInfo GetImageInfoEntityByImageUri(String imageUrl)
	{
		// The same imageUrl can appear in several rows; with limit 1 and id desc ordering, the one
		// with the highest id is returned.
		String limit = "1";
		String whereClause = "imageUrl=?";
		String[] whereArgs =
		{ String.valueOf(imageUrl) };
		List<ImageInfo> listImageInfo = GetImageInfoListByWhere(limit,
				whereClause, whereArgs);
		if (listImageInfo.size() > 0)
		{
			return listImageInfo.get(0);
		}
		else
		{
			return null;
		}
	}

	/**
	 * 根据本地文件路径获取本地图片缓存数据
	 * 
	 * @param localPath
	 *        本地文件路径
	 * @return ImageInfo，不存在时为null
	 */
	public ImageInfo GetImageInfoEntityByLocalPath(String localPath)
	{
		String limit = "1";
		String whereClause = "localPath=?";
		String[] whereArgs =
		{ String.valueOf(localPath) };
		List<ImageInfo> listImageInfo = GetImageInfoListByWhere(limit,
				whereClause, whereArgs);
		if (listImageInfo.size() > 0)
		{
			return listImageInfo.get(0);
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
	 * @return 按id倒序的图片数据列表
	 */
	public List<ImageInfo> GetImageInfoListByWhere(String limit,
			String whereClause, String[] whereArgs)
	{
		String[] fields = null;// cursor字段全选
		String groupby = null;// 为null，则不分组
		// Highest id first, which decides the row that each single-entity getter returns.
		String orderby = "id desc";// 排序
		List<ImageInfo> listImageInfo = new ArrayList<ImageInfo>();
		Cursor cursor = db.query("picTable", fields, whereClause,
				whereArgs, groupby, null, orderby, limit);
		while (cursor != null && cursor.moveToNext())
		{
			ImageInfo entity = new ImageInfo();
			entity.setImageUrl(cursor.getString(cursor
					.getColumnIndex("imageUrl")));
			entity.setLocalPath(cursor.getString(cursor
					.getColumnIndex("localPath")));
			// The uri column holds Uri.toString() text, so parsing it gives back a Uri for the
			// entity.
			entity.setUri(Uri.parse(cursor.getString(cursor
					.getColumnIndex("uri"))));
			listImageInfo.add(entity);
		}
		cursor.close();
		return listImageInfo;
	}

	/**
	 * 同步数据
	 * 
	 * @param imageInfo
	 *        本地图片数据对象
	 * @return true 插入成功 false 插入失败
	 */
	public boolean SynchronyData2DB(ImageInfo imageInfo)
	{
		// False is returned both for an image already cached and for an exception.
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put("imageUrl", imageInfo.getImageUrl());
		values.put("localPath", imageInfo.getLocalPath());
		// getUri() is dereferenced here, before the lock is taken, so every ImageInfo passed in
		// needs a Uri.
		values.put("uri", imageInfo.getUri().toString());
		synchronized (_writeLock)
		{
			db.beginTransaction();
			try
			{
				boolean isExist = false;
				// The URL is the preferred key; localPath is checked only when
				// Tool.isStringDataNull flags the URL. If it flags both, no check runs and the row
				// is always inserted.
				if (!Tool.isStringDataNull(imageInfo.getImageUrl()))
				{
					isExist = ExistByImageUrl(imageInfo.getImageUrl());
				}
				else if (!Tool.isStringDataNull(imageInfo.getLocalPath()))
				{
					isExist = ExistByLocalPath(imageInfo.getLocalPath());
				}
				// Returning inside the try still runs endTransaction, which, without
				// setTransactionSuccessful, ends the transaction uncommitted.
				if (isExist)
					return result;
				db.insert("picTable", null, values);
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
	 * @param imageList
	 *        图片数据对象集合
	 * 
	 * @return true 插入成功 false 插入失败
	 */
	public boolean SynchronyData2DB(List<ImageInfo> imageList)
	{
		// Skipped duplicates still count as success: true means the batch transaction was
		// committed, not that every image was inserted.
		boolean result = false;
		List<ContentValues> listValues = new ArrayList<ContentValues>();
		int count = imageList.size();
		for (int i = 0; i < count; i++)
		{
			ImageInfo imageInfo = imageList.get(i);
			ContentValues values = new ContentValues();
			values.put("imageUrl", imageInfo.getImageUrl());
			values.put("localPath", imageInfo.getLocalPath());
			// As in the single-item version, each ImageInfo must carry a Uri.
			values.put("uri", imageInfo.getUri().toString());
			listValues.add(values);
		}
		synchronized (_writeLock)
		{
			db.beginTransaction();
			try
			{
				count = listValues.size();
				for (int i = 0; i < count; i++)
				{
					boolean isExist = false;
					// Each item is keyed the same way as in the single-item version. Earlier
					// inserts of this loop are visible to the check, so repeats within the list
					// are skipped.
					if (!Tool.isStringDataNull(imageList.get(i).getImageUrl()))
					{
						isExist = ExistByImageUrl(imageList.get(i)
								.getImageUrl());
					}
					else if (!Tool.isStringDataNull(imageList.get(i)
							.getLocalPath()))
					{
						isExist = ExistByLocalPath(imageList.get(i)
								.getLocalPath());
					}
					if (isExist)
						continue;
					db.insert("picTable", null, listValues.get(i));
				}
				db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
				result = true;
			} catch (Exception e)
			{
				// An exception undoes the whole batch, because the transaction is never marked
				// successful.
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
	 * 删除本地图片缓存数据
	 * 
	 * @param localPath
	 *        本地图片路径
	 * @return true 成功 false 失败
	 */
	public boolean Delete(String localPath)
	{
		boolean result = false;
		// The result is true only if a row with this localPath existed and delete returned without
		// throwing.
		boolean isExist = ExistByLocalPath(localPath);
		if (isExist)
		{
			String whereClause = "localPath=?";
			String[] whereArgs =
			{ String.valueOf(localPath) };
			try
			{
				db.delete("picTable", whereClause, whereArgs);
				result = true;
			} catch (Exception e)
			{
				Log.e("fav_delete", e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 根据网络图片路径删除本地图片缓存数据
	 * 
	 * @param imageUrl
	 *        网络图片路径
	 * @return true 成功 false 失败
	 */
	public boolean DeleteByImageUrl(String imageUrl)
	{
		boolean result = false;
		// A URL with no cached row gives false and runs no delete.
		boolean isExist = ExistByImageUrl(imageUrl);
		if (isExist)
		{
			String whereClause = "imageUrl=?";
			String[] whereArgs =
			{ String.valueOf(imageUrl) };
			try
			{
				db.delete("picTable", whereClause, whereArgs);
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
