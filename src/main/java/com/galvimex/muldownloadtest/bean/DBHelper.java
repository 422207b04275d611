package com.galvimex.muldownloadtest.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载数据库操作类,用于管理下载文件信息。
 * 
 * *** SQL ***
 * CREATE TABLE fileDownloading(
 *   _id INTEGER PRIMARY KEY AUTOINCREMENT,
 *   name VARCHAR(500),
 *   appId VARCHAR(100),
 *   downloadUrl VARCHAR(100),
 *   savePath VARCHAR(100),
 *   fileName VARCHAR(100),
 *   downloadBytes INTEGER,
 *   totalBytes INTEGER,
 *   downloadStatus INTEGER
 * );
 * 
 * 
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Downloads are stored in drarator.db at schema version 1. Raising the version calls
	 * onUpgrade, which leaves existing tables unchanged.
	 */
	public DBHelper(Context context) {
		super(context, "drarator.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Byte counts are stored as INTEGER; DownloadItemView reads them as strings and parses
		// them as doubles.
		String sql = "CREATE TABLE fileDownloading(_id integer primary key autoincrement,"
				+ "name varchar(500),"
				+ "appId varchar(100), "
				+ "downloadUrl varchar(100), "
				+ "savePath varchar(100), "
				+ "fileName varchar(100), "
				+ "downloadBytes INTEGER, "
				+ "totalBytes INTEGER, " + "downloadStatus INTEGER)";
		db.execSQL(sql);
	}

	/**
	 * 数据库需要升级时调用。
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
