/*
 * Ties the greenDAO schema to the tables of EmpContactInfoDao and OrgContactInfoDao. The static
 * methods create and drop both tables, and the nested helpers call them when the database is
 * created or upgraded. An instance registers both DAO classes so that newSession can hand out
 * DaoSession objects built from their configurations.
 */
package com.gq.jsph.mobile.doctor.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * 此类用来管理创建和升级数据库，创建和管理数据库（表），创建会话的工作类。
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * 数据库版本号，升级数据库时使用。
     */
	public static final int SCHEMA_VERSION = 1;

	/**
	 * 创建数据库表
     * @param db
     * @param ifNotExists
     */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		EmpContactInfoDao.createTable(db, ifNotExists);
		OrgContactInfoDao.createTable(db, ifNotExists);
	}
	
	/**
     * 表的删除操作;
     * @param db
     * @param ifExists
     */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        EmpContactInfoDao.dropTable(db, ifExists);
        OrgContactInfoDao.dropTable(db, ifExists);
    }

	/**
     * 创建数据库时建立所有表的帮助类。
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {
    	
		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// Passes false because a newly created database has no tables yet, so no IF NOT EXISTS
			// clause is used.
			createAllTables(db, false);
		}
	}

	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every contact row is lost on an upgrade; the tables are rebuilt empty at the new
            // schema.
            dropAllTables(db, true);
            onCreate(db);
        }
	}

	/**
     * 创建一个Dao
     * @param db
     */
	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		// Each DAO class registered here gets an entry in daoConfigMap, which DaoSession reads; a
		// DAO left out would be missing from that map.
		registerDaoClass(EmpContactInfoDao.class);
        registerDaoClass(OrgContactInfoDao.class);
	}

    @Override
    public DaoSession newSession() {
        // Session scope: entities loaded in the session are cached and reused by key until
        // cleared.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /*
        以指定的 identity scope 类型创建会话
     */
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
