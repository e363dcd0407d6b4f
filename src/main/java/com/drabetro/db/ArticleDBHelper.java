/*
 * Offline article cache in the articleList table of the database that DBHelper.DatabaseHelper
 * opens. The constructor opens the database for writing, and Close releases it, so Close ends use
 * of an instance. Reads look rows up by contentid. SynchronyData2DB updates the row if it exists
 * and inserts one if not, inside a transaction and under a lock shared by every instance.
 */
package com.drabetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabetro.model.Article;

/**
 * 文章离线缓存类（articleList表）
 */
public class ArticleDBHelper
{
	/**
	 * Static, so writes made through different helper instances in this process run one at a time.
	 */
	private static final byte[] _writeLock = new byte[0];
	private SQLiteDatabase db;
	private DBHelper.DatabaseHelper dbHelper;

	public ArticleDBHelper(Context context)
	{
		this.dbHelper = new DBHelper.DatabaseHelper(context);
		this.db = this.dbHelper.getWritableDatabase();
	}

	public void Close()
	{
		this.dbHelper.close();
	}

	/**
	 * 验证articleList表中是否存在contentid文章
	 * 
	 * @param contentid
	 *        文章id
	 * @return true 如果已经存在，false 不存在
	 */
	public boolean Exist(int contentid)
	{
		String where = " contentid=?";
		String[] whereValue = { String.valueOf(contentid) };
		// The id is passed as a bound argument, not joined into the SQL.
		Cursor cursor = this.db.query("articleList", null, where, whereValue, null, null, null);
		boolean isExist = false;

		// moveToNext is true only when at least one row matched.
		if ((cursor != null) && (cursor.moveToNext()))
		{
			isExist = true;
		}

		cursor.close();
		return isExist;
	}

	/**
	 * 根据文章id获取离线缓存的文章
	 * 
	 * @param contentid
	 *        文章id
	 * @return Article，不存在时为null
	 */
	public Article GetArticleItemEntity(int contentid)
	{
		String where = " contentid=?";
		String[] whereValue = { String.valueOf(contentid) };
		// Ordered by id descending with limit "1": if several rows share a contentid, the one with
		// the highest id is read.
		Cursor cursor = this.db.query("articleList", null, where, whereValue,
				null, null, "id desc", "1");
		Article model = null;
		if ((cursor != null) && (cursor.moveToNext()))
		{
			model = new Article();
			// Each column name must match the table's; for example, the column "shareUrl" feeds
			// setShareurl.
			model.setContentid(cursor.getInt(cursor.getColumnIndex("contentid")));
			model.setModelid(cursor.getInt(cursor.getColumnIndex("modelid")));
			model.setTopicid(cursor.getInt(cursor.getColumnIndex("topicid")));
			model.setComments(cursor.getInt(cursor.getColumnIndex("comments")));
			model.setPublished(cursor.getString(cursor.getColumnIndex("published")));
			model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			model.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			model.setSource(cursor.getString(cursor.getColumnIndex("source")));
			model.setShareurl(cursor.getString(cursor.getColumnIndex("shareUrl")));
			model.setLocalImagePath(cursor.getString(cursor.getColumnIndex("localImagePath")));
			model.setContent(cursor.getString(cursor.getColumnIndex("content")));
			model.setIsReaded(cursor.getInt(cursor.getColumnIndex("isReaded")));
			model.setIsFull(cursor.getInt(cursor.getColumnIndex("isFull")));
			model.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return model;
	}

	/**
	 * 同步数据：文章已存在时更新，不存在时插入
	 * 
	 * @param article
	 *        文章对象
	 * @return true 成功 false 失败
	 */
	public boolean SynchronyData2DB(Article article)
	{
		// The values are built outside the lock, so only the database work is serialized.
		boolean isSuccess = false;
		ContentValues values = new ContentValues();
		values.put("contentid", article.getContentid());
		values.put("modelid", article.getModelid());
		values.put("topicid", article.getTopicid());
		values.put("comments", article.getComments());
		values.put("published", article.getPublished());
		values.put("title", article.getTitle());
		values.put("description", article.getDescription());
		values.put("source", article.getSource());
		values.put("shareUrl", article.getShareurl());
		values.put("localImagePath", article.getLocalImagePath());
		values.put("content", article.getContent());
		values.put("isReaded", article.getIsReaded());
		values.put("isFull", article.getIsFull());
		values.put("thumb", article.getThumb());

		// The existence check and the write share the lock, so two syncs of the same contentid
		// cannot both see no row and both insert.
		synchronized (_writeLock)
		{
			this.db.beginTransaction();
			try
			{
				// Exist uses the same db, so its query runs inside this transaction.
				if (Exist(article.getContentid()))
				{
					String where = " contentid=?";
					String[] whereValue = { String.valueOf(article.getContentid()) };
					this.db.update("articleList", values, where, whereValue);
				}
				else
				{
					this.db.insert("articleList", null, values);
				}
				// Marked successful only after the write, so endTransaction commits it. If an
				// exception is thrown, endTransaction rolls back and false is returned.
				this.db.setTransactionSuccessful();
				isSuccess = true;
			} catch (Exception e)
			{
				Log.e("article_insert", String.valueOf(e.getMessage()));
			} finally
			{
				this.db.endTransaction();
			}
		}
		return isSuccess;
	}
}
