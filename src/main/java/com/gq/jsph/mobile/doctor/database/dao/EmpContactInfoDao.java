/*
 * Maps ContactEmployee objects to rows of the EMP_CONTACT table for greenDAO, keyed by the text
 * EmpID column. The Properties ordinals, the column order in createTable, the bind indexes in
 * bindValues (ordinal plus one) and the cursor offsets in readEntity all follow the same
 * nine-column order. A column must therefore be changed in all of them together. loadByPage adds a
 * paged, name-filtered query on top of the inherited DAO methods.
 */
package com.gq.jsph.mobile.doctor.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.gq.jsph.mobile.doctor.bean.contact.ContactEmployee;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * DAO for table "EMP_CONTACT".
*/
public class EmpContactInfoDao extends AbstractDao<ContactEmployee, String> {

    public static final String TABLENAME = "EMP_CONTACT";

    /**
     * Properties of entity ContactEmployee.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and primary key; the last argument is the column name used in SQL and the
         * third is the entity field name.
         */
        public final static Property MEmpID = new Property(0, String.class, "mEmpID", true, "EmpID");
        public final static Property MEmpName = new Property(1, String.class, "mEmpName", false, "EmpName");
        public final static Property MEmpNamePY = new Property(2, String.class, "mEmpNamePY", false, "EmpNamePY");
        public final static Property MEmpOrgName = new Property(3, String.class, "mEmpOrgName", false, "EmpOrgName");
        public final static Property MMobilePhone = new Property(4, String.class, "mMobilePhone", false, "MobilePhone");
        public final static Property MVirtualPhone = new Property(5, String.class, "mVirtualPhone", false, "VirtualPhone");
        public final static Property MMobilePhone2 = new Property(6, String.class, "mMobilePhone2", false, "MobilePhone2");
        public final static Property MFamilyPhone = new Property(7, String.class, "mFamilyPhone", false, "FamilyPhone");
        public final static Property MRemark = new Property(8, String.class, "mRemark", false, "Remark");
    }


    public EmpContactInfoDao(DaoConfig config) {
        super(config);
    }
    
    public EmpContactInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, the CREATE fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\'EMP_CONTACT\' (" + //
                "\'EmpID\' TEXT PRIMARY KEY NOT NULL ," + // 0: mEmpID
                "\'EmpName\' TEXT," + // 1: mEmpName
                "\'EmpNamePY\' TEXT," + // 2: mEmpNamePY
                "\'EmpOrgName\' TEXT," + // 3: mEmpOrgName
                "\'MobilePhone\' TEXT," + // 4: mMobilePhone
                "\'VirtualPhone\' TEXT," + // 5: mVirtualPhone
                "\'MobilePhone2\' TEXT," + // 6: mMobilePhone2
                "\'FamilyPhone\' TEXT," + // 7: mFamilyPhone
                "\'Remark\' TEXT);"); // 8: mRemark
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, the DROP fails if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\'EMP_CONTACT\'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ContactEmployee entity) {
        // Clearing first leaves every null field below unbound, so it is written as NULL instead
        // of a value from an earlier bind.
        stmt.clearBindings();
 
        // EmpID is bound without a null check, so the entity must carry an id; Android's
        // bindString rejects null.
        stmt.bindString(1, entity.getEmpId());
 
        String mEmpName = entity.getEmpName();
        if (mEmpName != null) {
            stmt.bindString(2, mEmpName);
        }
 
        String mEmpNamePY = entity.getEmpNamePy();
        if (mEmpNamePY != null) {
            stmt.bindString(3, mEmpNamePY);
        }
 
        String mEmpOrgName = entity.getEmpOrgName();
        if (mEmpOrgName != null) {
            stmt.bindString(4, mEmpOrgName);
        }
 
        String mMobilePhone = entity.getMobilePhone();
        if (mMobilePhone != null) {
            stmt.bindString(5, mMobilePhone);
        }
 
        String mVirtualPhone = entity.getVirtualPhone();
        if (mVirtualPhone != null) {
            stmt.bindString(6, mVirtualPhone);
        }
 
        String mMobilePhone2 = entity.getMobilePhone2();
        if (mMobilePhone2 != null) {
            stmt.bindString(7, mMobilePhone2);
        }
 
        String mFamilyPhone = entity.getFamilyPhone();
        if (mFamilyPhone != null) {
            stmt.bindString(8, mFamilyPhone);
        }
 
        String mRemark = entity.getRemark();
        if (mRemark != null) {
            stmt.bindString(9, mRemark);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns, which begin at offset in the cursor row.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ContactEmployee readEntity(Cursor cursor, int offset) {
        // Offset lets the entity's columns start at any position in the cursor; each nullable
        // column is checked with isNull so that SQL NULL becomes a null field.
        ContactEmployee entity = new ContactEmployee( //
            cursor.getString(offset + 0), // mEmpID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mEmpName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mEmpNamePY
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mEmpOrgName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mMobilePhone
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mVirtualPhone
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mMobilePhone2
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mFamilyPhone
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // mRemark
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContactEmployee entity, int offset) {
        // Fills an existing object in place, using the same column order as the other readEntity.
        entity.setEmpId(cursor.getString(offset + 0));
        entity.setEmpName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEmpNamePy(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEmpOrgName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMobilePhone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVirtualPhone(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMobilePhone2(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFamilyPhone(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRemark(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ContactEmployee entity, long rowId) {
        // The key is the text id already on the entity; the SQLite row id is not used.
        return entity.getEmpId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ContactEmployee entity) {
        if(entity != null) {
            return entity.getEmpId();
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
     * 联系人分页加载
     *
     * @param filterMap 过滤条件，键"USER_KEY"按姓名或拼音检索
     * @param pageNum 第几页
     * @param pageSize 每页显示多少条信息
     */
    public List<ContactEmployee> loadByPage(Map<String,String> filterMap,int pageNum, int pageSize) {
        // pageNum starts at 0: pageNum 2 with pageSize 20 gives offset 40, so rows 41 to 60 of the
        // sorted result are returned.
        QueryBuilder<ContactEmployee> qb=queryBuilder().limit(pageSize).offset(pageNum * pageSize);
        if (filterMap != null)
        {
            Iterator<Map.Entry<String,String>> it=filterMap.entrySet().iterator();
            String s;
            while (it.hasNext())
            {
                Map.Entry<String,String> mapEntry=it.next();
                s=mapEntry.getValue();
                // Only a non-empty value under USER_KEY adds a filter; other keys are ignored.
                if (!TextUtils.isEmpty(s) && "USER_KEY".equals(mapEntry.getKey()))
                {
                    // The name may contain the value anywhere, while the pinyin must start with it
                    // in upper case: value zh matches an EmpName containing zh or an EmpNamePY
                    // starting with ZH.
                    qb.where(new WhereCondition.StringCondition("EmpName LIKE ? OR EmpNamePY LIKE UPPER(?)",
                            "%" + s + "%", s + "%"));
                }
            }
        }
        // Pages are cut from the result sorted by name, ascending.
        qb.orderAsc(EmpContactInfoDao.Properties.MEmpName);
        // forCurrentThread gives a query instance for the calling thread, and list loads all
        // matching rows of the page at once.
        return qb.build().forCurrentThread().list();
    }

}
