/*
 * Reads and writes the app update details held in one row (_ID 1) of the UPDATE_FLAG table. open
 * must be called before any query or save, because it creates the helper and the database handle
 * they use. close releases that handle.
 */
package com.gq.jsph.mobile.doctor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * 检查更新标志存储
 */
public final class UpdateFlagStore {
    private Context context;
    
	private SQLiteDatabase database;
	/**
	 * 数据库帮助类
	 */
	private DbOpenHelper dbHelper;
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public UpdateFlagStore(Context context) {
		this.context = context;
	}
	
	/**
	 * 打开
	 */
	public void open() {
		dbHelper = new DbOpenHelper(context);
		try {
			// If the writable database cannot be opened, a read-only handle is taken instead, and
			// writes through it cannot succeed.
			database = dbHelper.getWritableDatabase();
		} catch (Exception ex) {
			database = dbHelper.getReadableDatabase();
		}
	}

	/**
	 * 关闭
	 */
	public void close() {
		database.close();
	}
	
	/**
	 * 查询最新版本信息
	 */
    public Cursor queryUpdateFlags() {
        // Returns a cursor already moved to the row; if nothing has been saved, the cursor is
        // empty and the caller must check before reading.
        Cursor eCursor = database.query(
                "UPDATE_FLAG",
                new String[] {
                        "IS_FORCE",
                        "DOWNLOAD_URL",
                        "VERSION_CODE",
                        "UPDATE_DESC"},
                "_ID=1", null, null, null,
                null);
        if (eCursor != null)
            eCursor.moveToFirst();
        return eCursor;
    }

    /**
     * 查询最新版本信息中的指定列
     */
    public Cursor queryUpdateFlagColumn(String columnName) throws SQLException {
        // Distinct query for the one named column of row 1; columnName must be an existing column.
        Cursor eCursor = database.query(true,
                "UPDATE_FLAG",
                new String[] { columnName },
                "_ID=1", null, null, null,
                null, null);
        if (eCursor != null)
            eCursor.moveToFirst();
        return eCursor;
    }
	
	/**
     * 保存版本更新信息
     * 
     * @param isForce
     * @param downloadUrl
     * @param versionCode
     * @param updateDesc
     */
    public long saveUpdateFlag(String isForce, String downloadUrl, String versionCode, String updateDesc) {
        ContentValues initialValues = new ContentValues();
        // The fixed _ID 1 together with replace means each save overwrites the one row; the result
        // is the row id, or -1 on error.
        initialValues.put("_ID", 1);
        initialValues.put("IS_FORCE", isForce);
        initialValues.put("DOWNLOAD_URL", downloadUrl);
        initialValues.put("VERSION_CODE", versionCode);
        initialValues.put("UPDATE_DESC", updateDesc);
        return database.replace("UPDATE_FLAG", null, initialValues);
    }
	
}
