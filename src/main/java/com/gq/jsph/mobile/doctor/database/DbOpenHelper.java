/*
 * Opens the app's local SQLite database and creates the UPDATE_FLAG table that holds app update
 * details; UpdateFlagStore reads and writes that table.
 */
package com.gq.jsph.mobile.doctor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 本地数据库。
 */
public final class DbOpenHelper extends SQLiteOpenHelper {

	public DbOpenHelper(Context context) {
		// Version 2: opening a file created with an older version runs onUpgrade instead of
		// onCreate.
		super(context, "jsphhospital.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建更新信息表
		StringBuilder updateFlagSql = new StringBuilder();
		updateFlagSql.append("CREATE TABLE IF NOT EXISTS ");
		updateFlagSql.append("UPDATE_FLAG");
		updateFlagSql.append(" ( "); 
		updateFlagSql.append("_ID");
		// _ID is the integer key; UpdateFlagStore keeps its one row at _ID 1.
		updateFlagSql.append(" INTEGER PRIMARY KEY UNIQUE, ");
		updateFlagSql.append("IS_FORCE");
		updateFlagSql.append(" VARCHAR(10), ");
		updateFlagSql.append("DOWNLOAD_URL");
		updateFlagSql.append(" VARCHAR(255), ");
		updateFlagSql.append("VERSION_CODE");
		updateFlagSql.append(" VARCHAR(20), ");
		updateFlagSql.append("UPDATE_DESC");
		updateFlagSql.append(" VARCHAR(255) ");
		updateFlagSql.append(" );");
		db.execSQL(updateFlagSql.toString());

		Log.i("DBOpenHelper", "DB onCreate! sql: "+updateFlagSql.toString());
	    
	    
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // Only the rows are removed and the table's columns stay as they were, so after an upgrade
	    // no update info is stored until it is saved again.
	    db.delete("UPDATE_FLAG", null, null);

	    Log.i("DBOpenHelper", "DB onUpgrade! sql: DELETE FROM TABLE");
		
	}
}
