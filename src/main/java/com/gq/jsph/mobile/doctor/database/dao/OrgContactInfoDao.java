/*
 * Maps ContactOrganization entities to the ORG_CONTACT SQLite table for greenDAO, keyed by the
 * OrgID text column. The Properties ordinals, the column order in createTable, the 1-based bind
 * indexes in bindValues and the 0-based cursor offsets in both readEntity methods all follow the
 * same sequence. Adding or reordering a column therefore means changing every one of them
 * together. loadByParam builds a filtered, name-sorted query on the inherited query builder.
 */
package com.gq.jsph.mobile.doctor.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.gq.jsph.mobile.doctor.bean.contact.ContactOrganization;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;
import java.util.Map;

/** 
 * DAO for table "ORG_CONTACT".
*/ 
public class OrgContactInfoDao extends AbstractDao<ContactOrganization, String>{
	
    public static final String TABLENAME = "ORG_CONTACT";

    
    /**
     * Properties of entity ContactOrganization.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */ 
    public static class Properties{ 
        
    	/**
    	 * Ordinal 0 and the primary-key flag make OrgID the key column; each ordinal here must
    	 * equal that column's position in the table and in cursor reads.
    	 */
    	public final static Property MOrgID = new Property(0, String.class, "mOrgID", true, "OrgID"); 
        public final static Property MOrgName = new Property(1, String.class, "mOrgName", false, "OrgName"); 
        public final static Property MPhone = new Property(2, String.class, "mPhone", false, "Phone"); 
        public final static Property MOrgNamePY = new Property(3, String.class, "mOrgNamePY", false, "OrgNamePY"); 
        public final static Property MPID = new Property(4, String.class, "mPID", false, "PID");
        public final static Property MIsLeaf = new Property(5, String.class, "mIsLeaf", false, "IsLeaf");
    }; 


    public OrgContactInfoDao(DaoConfig config) {
    	super(config);
    }
    
    public OrgContactInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
    	// With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS 'ORG_CONTACT', so
    	// calling it on a database that already has the table does not fail.
    	String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'OrgID' TEXT PRIMARY KEY NOT NULL ," + // 0: mOrgID
                "'OrgName' TEXT," + // 1: mOrgName
                "'Phone' TEXT," + // 2: mPhone
                "'OrgNamePY' TEXT," + // 3: mOrgNamePY
                "'PID' TEXT," + // 4: mPID
                "'IsLeaf' TEXT);"); // 5: mIsLeaf
    }


    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }


    @Override
    protected void bindValues(SQLiteStatement stmt, ContactOrganization entity) {
        // Clearing first matters because a null field is skipped rather than bound, so a reused
        // statement would otherwise keep the previous entity's value for that column instead of
        // NULL.
        stmt.clearBindings();
 
        // OrgID is bound without a null check, matching its NOT NULL primary-key column; bind
        // indexes start at 1 while the cursor offsets below start at 0.
        stmt.bindString(1, entity.getOrgId());
 
        String mOrgName = entity.getOrgName();
        if (mOrgName != null) {
            stmt.bindString(2, mOrgName);
        }
 
        String mPhone = entity.getPhone();
        if (mPhone != null) {
            stmt.bindString(3, mPhone);
        }
 
        String mOrgNamePY = entity.getOrgNamePy();
        if (mOrgNamePY != null) {
            stmt.bindString(4, mOrgNamePY);
        }
 
        String mPID = entity.getPid();
        if (mPID != null) {
            stmt.bindString(5, mPID);
        }
 
        String mIsLeaf = entity.getIsLeaf();
        if (mIsLeaf != null) {
            stmt.bindString(6, mIsLeaf);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the key is always the
        // first of them.
        return cursor.getString(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public ContactOrganization readEntity(Cursor cursor, int offset) {
        // The key column is read without a null check since the table forbids NULL there; every
        // other column maps SQL NULL back to a null field.
        ContactOrganization entity = new ContactOrganization( //
        		cursor.getString(offset + 0), // mOrgID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mOrgName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mPhone
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mOrgNamePY
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mPID
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // mIsLeaf
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContactOrganization entity, int offset) {
        // Overwrites every field of an existing entity, in the same column order as the
        // constructor call above.
        entity.setOrgId(cursor.getString(offset + 0));
        entity.setOrgName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOrgNamePy(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsLeaf(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ContactOrganization entity, long rowId) {
        // The key is the entity's own OrgID string, so the SQLite rowId from the insert is not
        // used.
        return entity.getOrgId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ContactOrganization entity) {
        if(entity != null) {
            return entity.getOrgId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * 根据参数查询ContactOrganization
     * @param params 查询参数
     * @return 机构联系人列表
     */
    public List<ContactOrganization> loadByParam(Map<String, String> params){
    	// With null params no condition is added and the call returns every row ordered by
    	// OrgName.
    	QueryBuilder<ContactOrganization> builder = queryBuilder();
    	if(params != null){
    		// A missing name becomes an empty string, which turns both LIKE patterns into
    		// match-all; for name zh, OrgName must contain zh anywhere, while OrgNamePY is matched
    		// against the prefix pattern ZH% because UPPER is applied to zh%. PID must also equal
    		// the pid entry.
    		String name = params.get("name") == null ? "" : params.get("name");
        	builder.where(new WhereCondition.StringCondition(
        				"(OrgName LIKE ? OR OrgNamePY LIKE UPPER(?)) AND PID=?",
        				"%" + name + "%", name + "%", String.valueOf(params.get("pid"))));
    	}
    	builder.orderAsc(Properties.MOrgName);
    	// forCurrentThread returns a query instance for the calling thread, and list() loads all
    	// matching rows at once.
    	return builder.build().forCurrentThread().list();
    }
    
}
