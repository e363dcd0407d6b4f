/*
 * Keeps a local SQLite database of cached content tables and offers one bulk-replace write path
 * into it. DBHelper holds a DatabaseHelper and, after OpenDB, a writable SQLiteDatabase that
 * Insert uses, so Insert must come after OpenDB and before Close. DatabaseHelper is the
 * SQLiteOpenHelper that builds the schema the first time the database file is opened and rebuilds
 * it when DB_VERSION rises. Its static ClearData empties the cached tables from any Context.
 * Writes through Insert are serialized on a lock shared by every DBHelper instance.
 */
package com.drabetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

/**
 * Wraps one writable connection; callers pair OpenDB with Close around their Insert calls.
 */
public class DBHelper {

	/**
	 * Null until OpenDB runs; Insert dereferences it without a check.
	 */
	private SQLiteDatabase db;
	/**
	 * Set by the constructor and replaced by OpenDB, so Close releases the helper made by the most
	 * recent OpenDB.
	 */
	private DatabaseHelper dbHelper;

	/**
	 * getWritableDatabase runs onCreate or onUpgrade first when the file is new or at an older
	 * version, so the first call can be slow.
	 */
	public void OpenDB(Context context) {
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * dbHelper is used without a null check, relying on the constructor having set it; db is
	 * checked because it stays null when OpenDB was never called.
	 */
	public void Close() {
		dbHelper.close();
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Static, so one lock covers all DBHelper instances in the process; an empty array is enough
	 * because only its monitor is used.
	 */
	public static final byte[] _writeLock = new byte[] { };

	/**
	 * Only prepares the helper; no database is opened until OpenDB.
	 */
	public DBHelper(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Replaces the whole contents of tableName with the rows in cv, one ContentValues per row. For
	 * example, a table holding 5 rows given a list of 3 ends with exactly those 3 rows, and an
	 * empty list leaves it empty. If any step throws, the transaction rolls back and the old rows
	 * stay.
	 */
	public void Insert(List<ContentValues> cv, String tableName) {
		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				// A null where clause deletes every row; inside the transaction the delete only
				// commits together with the inserts.
				db.delete(tableName, null, null);

				// SQLiteDatabase.insert returns -1 for a row it could not add instead of throwing,
				// so such a row is skipped and the rest still commit.
				for (int i = 0, size = cv.size(); i < size; i++) {
					db.insert(tableName, null, cv.get(i));
				}
				// Only marks success; the commit happens in endTransaction, and without this call
				// endTransaction rolls everything back.
				db.setTransactionSuccessful();
			} finally {
				// In finally so the transaction is closed on every path, committing when marked
				// successful and rolling back otherwise, before the lock is released.
				db.endTransaction();
			}
		}
	}

	/**
	 * DatabaseHelper类为辅助管理创建，连接数据库的类
	 * 
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * File name of the database in the app's database directory; changing it opens a new,
		 * empty database rather than renaming the old one.
		 */
		private static final String DB_NAME = "drabetro_db";
		/**
		 * Raising this makes the next open call onUpgrade, which drops and recreates the tables.
		 */
		private static final int DB_VERSION = 1;

		/**
		 * 
		 * @param context
		 */
		public DatabaseHelper(Context context) {
			// A null factory means the default cursor factory is used.
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created, inside a transaction the helper
			// manages, so a failing statement rolls back the whole schema. Every table uses
			// "create table if not exists", which also lets onUpgrade call this again after
			// dropping tables.
			CreateNewsDealInfoTable(db);
			Log.i("CreateSlideDb", "创建CreateNewsDealInfoTable表成功");
			CreateNewsRefreshInfoDb(db);
			Log.i("CreateSlideDb", "创建CreateSlideDb表成功");
			CreateSlideDb(db);
			Log.i("CreateSlideDb", "创建CreateSlideDb表成功");
			CreateOfflineDb(db);
			Log.i("CreateOfflineDb", "创建CreateOfflineDb表成功");
			CreateNewsDb(db);
			Log.i("DBHelper", "创建NewsList表成功");
			CreateGroupPicSingleDb(db);
			Log.i("DBHelper", "创建PicSingle表成功");
			CreateGroupPicsDb(db);
			Log.i("DBHelper", "创建GroupPics表成功");
			CreateGroupPicsListDb(db);
			Log.i("DBHelper", "创建groupPicsList表成功");
			CreateArticleDb(db);
			Log.i("DBHelper", "创建articleList表成功");
			CreateCommentDb(db);
			Log.i("DBHelper", "创建CommentList表成功");
			CreateFavListDb(db);
			Log.i("DBHelper", "创建FavList表成功");
			CreateColumnListDb(db);
			Log.i("DBHelper", "创建ColumnList表成功");
			CreatePicTableDb(db);
			Log.i("DBHelper", "创建picTable表成功");
		}

		/**
		 * 创建newsRefrshInfo表
		 * 
		 * @param db
		 */
		private void CreateNewsRefreshInfoDb(SQLiteDatabase db) {
			final StringBuilder sql = new StringBuilder();
			// Each CreateXxx method builds one CREATE statement and runs it with execSQL; the
			// trailing semicolon is accepted because it is a single statement.
			sql.append("create table if not exists newsRefreshInfoTable(");
			sql.append("id"
					+ " integer primary key autoincrement,");
			// SQLite does not enforce varchar lengths; these columns get TEXT affinity, so longer
			// strings are stored whole.
			sql.append("lastRequestTime varchar(300),");
			sql.append("moreNews  integer,");
			sql.append("currentPage  integer,");
			sql.append("catid  integer,");
			sql.append("lastRefreshTime varchar(300)");
			sql.append(");");

			db.execSQL(sql.toString());
		}

		/**
		 * 创建NewsDealInfo表
		 * 
		 * @param db
		 */
		private void CreateNewsDealInfoTable(SQLiteDatabase db) {
			final StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists newsDealInfoTable(");
			sql.append("id"
					+ " integer primary key autoincrement,");
			sql.append("contentid integer,");
			sql.append("isRead integer,");
			sql.append("dealSuccess integer");
			sql.append(");");

			db.execSQL(sql.toString());
		}

		/**
		 * Maps an image URL to a local file path and a uri string, with an autoincrement id per
		 * row.
		 */
		private void CreatePicTableDb(SQLiteDatabase db) {
			final StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists picTable(");
			sql.append("id"
					+ " integer primary key autoincrement,");
			sql.append("localPath varchar(300),");
			sql.append("imageUrl varchar(300),");
			sql.append("uri varchar(300)");
			sql.append(");");

			db.execSQL(sql.toString());
		}

		/**
		 * 创建SlideDb表
		 * 
		 * @param db
		 */
		private void CreateSlideDb(SQLiteDatabase db) {
			final StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists slideList(");
			sql.append("id"
					+ " integer primary key autoincrement,");
			sql.append("catid integer,");
			sql.append("modelid integer,");
			sql.append("catName varchar(300),");
			sql.append("localImagePath varchar(300),");
			sql.append("contentid integer,");
			sql.append("title varchar(300),");
			sql.append("thumb varchar(300),");
			sql.append("description varchar(300)");
			sql.append(");");

			db.execSQL(sql.toString());
		}

		/**
		 * 创建OfflineDb表
		 * 
		 * @param db
		 */
		private void CreateOfflineDb(SQLiteDatabase db) {
			final StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists offlineList(");
			sql.append("id"
					+ " integer primary key autoincrement,");
			sql.append("catid integer,");
			sql.append("catName varchar(300),");
			sql.append("contentid integer,");
			sql.append("zipName varchar(300),");
			sql.append("zipPath varchar(300),");
			sql.append("imagePath varchar(300),");
			sql.append("jsonSlidePath varchar(300),");
			sql.append("jsonListPath varchar(300),");
			sql.append("contentFileId varchar(300),");
			sql.append("contentFilePath varchar(300)");
			sql.append(");");

			db.execSQL(sql.toString());
		}

		/**
		 * 创建图片单列表
		 * 
		 * @param db
		 */
		private void CreateGroupPicSingleDb(SQLiteDatabase db) {
			final StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists groupSingle(");
			sql.append("id"
					+ " integer primary key autoincrement,");
			sql.append("sort integer,");
			sql.append("fatherId integer,");
			sql.append("localImagePath varchar(300),");
			sql.append("image varchar(300),");
			sql.append("note varchar(300)");
			sql.append(");");

			db.execSQL(sql.toString());
		}

		/**
		 * 创建文章列表
		 * 
		 * @param db
		 */
		private void CreateArticleDb(SQLiteDatabase db) {
			final StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists articleList(");
			sql.append("id"
					+ " integer primary key autoincrement,");
			sql.append("contentid integer,");
			sql.append("modelid integer,");
			sql.append("topicid integer,");
			sql.append("comments integer,");
			sql.append("published varchar(30),");
			sql.append("title varchar(200),");
			sql.append("description varchar(30),");
			sql.append("source varchar(300),");
			sql.append("shareUrl varchar(300),");
			sql.append("localImagePath varchar(300),");
			// TEXT without a length behaves the same in SQLite as the varchar columns around it.
			sql.append("content TEXT,");
			sql.append("isReaded integer,");
			sql.append("isFull integer,");
			sql.append("thumb varchar(300)");
			sql.append(");");

			db.execSQL(sql.toString());
		}

		/**
		 * 创建新闻列表
		 * 
		 * @param db
		 */
		private void CreateNewsDb(SQLiteDatabase db) {
			final StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists newsList(");
			sql.append("id"
					+ " integer primary key autoincrement,");
			sql.append("contentid integer,");
			sql.append("modelid integer,");
			sql.append("title varchar(200),");
			sql.append("thumb varchar(300),");
			sql.append("description varchar(30),");
			sql.append("localImagePath varchar(300),");
			sql.append("sorttime varchar(300),");
			sql.append("comments integer,");
			sql.append("isReaded integer,");
			sql.append("isFull integer,");
			sql.append("catid integer,");
			sql.append("cateName varchar(300)");
			sql.append(");");

			db.execSQL(sql.toString());
		}

		/**
		 * 创建图组
		 * 
		 * @param db
		 */
		private void CreateGroupPicsDb(SQLiteDatabase db) {
			final StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists groupPics(");
			sql.append("id"
					+ " integer primary key autoincrement,");
			sql.append("contentid integer,");
			sql.append("topicid integer,");
			sql.append("comments integer,");
			sql.append("published varchar(300),");
			sql.append("sorttime varchar(300),");
			sql.append("title varchar(200),");
			sql.append("thumb varchar(200),");
			sql.append("localImagePath varchar(300),");
			sql.append("source varchar(200),");
			sql.append("shareurl varchar(200),");
			sql.append("allowcomment integer,");
			sql.append("isReaded integer,");
			sql.append("isFull integer,");
			sql.append("description varchar(300)");
			sql.append(");");

			db.execSQL(sql.toString());
		}

		/**
		 * 组图列表
		 * 
		 * @param db
		 */
		private void CreateGroupPicsListDb(SQLiteDatabase db) {
			final StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists groupPicsList(");
			sql.append("id"
					+ " integer primary key autoincrement,");
			sql.append("contentid integer,");
			sql.append("title varchar(200),");
			sql.append("thumb varchar(300),");
			sql.append("comments integer,");
			sql.append("sorttime varchar(300),");
			sql.append("isReaded integer,");
			sql.append("isFull integer,");
			sql.append("width integer,");
			sql.append("height integer,");
			sql.append("description varchar(300)");
			sql.append(");");

			db.execSQL(sql.toString());
		}

		/**
		 * 评论列表
		 * 
		 * @param db
		 */
		private void CreateCommentDb(SQLiteDatabase db) {
			final StringBuilder sql = new StringBuilder();

			sql.append("create table if not exists commentList(");
			sql.append("id"
					+ " integer primary key autoincrement,");
			sql.append("commentId integer,");
			sql.append("topicid integer,");
			// The trailing spaces inside column definitions are ignored by SQLite.
			sql.append("content varchar(300), ");
			sql.append("followid integer,");
			sql.append("createdby integer,");
			sql.append("createdtime varchar(30),");
			sql.append("date varchar(30),");
			sql.append("nickname varchar(50), ");
			sql.append("status integer, ");
			sql.append("supports  integer, ");
			sql.append("reports  integer, ");
			sql.append("anonymous  integer");
			sql.append(");");

			db.execSQL(sql.toString());
		}

		/**
		 * 收藏列表
		 * 
		 * @param db
		 */
		private void CreateFavListDb(SQLiteDatabase db) {
			final StringBuilder sql = new StringBuilder();

			sql.append("create table if not exists favList(");
			sql.append("id"
					+ " integer primary key autoincrement,");
			sql.append("modelid integer,");
			sql.append("contentid integer,");
			sql.append("comments integer,");
			sql.append("title varchar(30),"); 
			sql.append("thumb varchar(30),");
			sql.append("description varchar(300),");
			sql.append("localImagePath varchar(300),"); 
			sql.append("time varchar(30)");
			sql.append(");");

			db.execSQL(sql.toString());
		}

		/**
		 * 栏目列表
		 * 
		 * @param db
		 */
		private void CreateColumnListDb(SQLiteDatabase db) {
			final StringBuilder sql = new StringBuilder();

			sql.append("create table if not exists columnList(");
			sql.append("id"
					+ " integer primary key autoincrement,");
			sql.append("catid integer,");
			sql.append("catname varchar(50), ");
			sql.append("ico varchar(50), ");
			sql.append("localico varchar(50), ");
			sql.append("sort integer,");
			sql.append("localsort integer,");
			sql.append("ismovable integer,");
			sql.append("isvisiable integer");
			sql.append(");");

			db.execSQL(sql.toString());
		}

		/**
		 * Ignores oldVersion and newVersion, so every version step does the same rebuild and rows
		 * in the dropped tables are lost.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			DropTable(db);

			// Recreates the schema; a table not dropped is left as it is because of "if not
			// exists".
			onCreate(db);

			Log.e("User", "onUpgrade");
		}

		/**
		 * 删除表
		 * 
		 * @param db
		 */
		private void DropTable(SQLiteDatabase db) {
			// Statements are joined with semicolons here and split again below.
			final StringBuilder sql = new StringBuilder();

			sql.append("DROP TABLE IF EXISTS groupPicsList;");
			sql.append("DROP TABLE IF EXISTS groupPics;");
			sql.append("DROP TABLE IF EXISTS groupSingle;");
			sql.append("DROP TABLE IF EXISTS articleList;");
			sql.append("DROP TABLE IF EXISTS newsList;");
			sql.append("DROP TABLE IF EXISTS commentList;");
			sql.append("DROP TABLE IF EXISTS columnList;");
			sql.append("DROP TABLE IF EXISTS picTable;");
			sql.append("DROP TABLE IF EXISTS offlineList;");
			sql.append("DROP TABLE IF EXISTS slideList;");
			sql.append("DROP TABLE IF EXISTS newsRefreshInfoTable;");
			sql.append("DROP TABLE IF EXISTS favList;");

			// execSQL runs only one statement per call
			for (String statement : sql.toString().split(";")) {
				// split drops the trailing empty string after the last semicolon, so "DROP TABLE
				// IF EXISTS a;DROP TABLE IF EXISTS b;" yields two statements and no empty one.
				db.execSQL(statement);
			}
		}

		/**
		 * Opens its own helper on the same database file, so it works without a DBHelper instance,
		 * and it does not take Insert's lock.
		 */
		public static void ClearData(Context context) {
			DatabaseHelper dh = new DatabaseHelper(context);
			SQLiteDatabase db = dh.getWritableDatabase();
			final StringBuilder sql = new StringBuilder();

			// SQLite column names are case-insensitive, so IsFull matches isFull; rows with isFull
			// 0 are deleted, while rows with any other value or NULL are kept, since NULL=0 is not
			// true.
			sql.append("DELETE FROM newsList WHERE IsFull=0;");
			sql.append("DELETE FROM articleList;");
			sql.append("DELETE FROM picTable;");
			sql.append("DELETE FROM groupPicsList;");
			sql.append("DELETE FROM groupPics;");
			sql.append("DELETE FROM groupSingle;");
			sql.append("DELETE FROM commentList;");
			sql.append("DELETE FROM columnList;");
			sql.append("DELETE FROM offlineList;");
			sql.append("DELETE FROM slideList;");
			sql.append("DELETE FROM newsRefreshInfoTable;");
			sql.append("DELETE FROM favList;");
			// execSQL runs only one statement per call
			for (String statement : sql.toString().split(";")) {
				// Each DELETE runs on its own with no enclosing transaction, so a failure partway
				// leaves the earlier tables already emptied.
				db.execSQL(statement);
			}
		}
	}

}
