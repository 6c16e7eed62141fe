/*
 * Wraps greenDAO access to the employee and organization contact tables: paged and filtered reads,
 * counts, clears, bulk saves, and a bulk import from a separate SQLite file. Every method works
 * through the DAOs of one DaoSession made in the constructor. Saves go through per-DAO async
 * sessions but block until done, so callers see them finished on return. importFromDatabase
 * empties both local tables, then copies the other database's rows across 200 at a time. It runs
 * the DAO's own generated SELECT against that file, so rows come back in the column order
 * readEntity expects.
 */
package com.gq.jsph.mobile.doctor.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.gq.jsph.mobile.doctor.bean.contact.ContactEmployee;
import com.gq.jsph.mobile.doctor.bean.contact.ContactOrganization;
import com.gq.jsph.mobile.doctor.database.dao.DaoSession;
import com.gq.jsph.mobile.doctor.database.dao.EmpContactInfoDao;
import com.gq.jsph.mobile.doctor.database.dao.OrgContactInfoDao;
import com.gq.jsph.mobile.doctor.ui.BaseApplication;
import com.gq.jsph.mobile.doctor.utils.reflection.FieldAccessor;

import de.greenrobot.dao.async.AsyncSession;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ContactDataStore {
    /**
     * Pass indexes for importFromDatabase: the employee table is imported first (0), then the
     * organization table (1), and TABLE_COUNT bounds the loop.
     */
    private static final int CONTACT_EMP_INDEX = 0;
    private static final int CONTACT_ORG_INDEX = 1;
    private static final int TABLE_COUNT = 2;
    /**
     * Rows per import page; a table of 450 rows is read at offsets 0, 200 and 400, and the last
     * page holds 50 rows.
     */
    private static final int SYNC_PAGE_SIZE = 200;

    private DaoSession daoSession;
    private EmpContactInfoDao empContactDao;
    private OrgContactInfoDao orgContactDao;
    private AsyncSession empAsyncSession;
    private AsyncSession orgAsyncSession;

    ContactDataStore() {
        // A fresh session from the application's DaoMaster, so these DAOs and their entity cache
        // belong to this store alone; both async sessions come from this same session.
        daoSession = BaseApplication.getInstance().getDaoMaster().newSession();
        empContactDao = daoSession.getEmpContactInfoDao();
        orgContactDao = daoSession.getOrgContactInfoDao();
        empAsyncSession = empContactDao.getSession().startAsyncSession();
        orgAsyncSession = orgContactDao.getSession().startAsyncSession();
    }

    /** [员工通讯录] 分页获取 */
    final List<ContactEmployee> loadEmpContactsByPage(Map<String, String> params, int page, int count) {
        return empContactDao.loadByPage(params, page, count);
    }

    /** [员工通讯录] 获取数量 */
    final long countEmpContacts() {
        return empContactDao.count();
    }

    /** [员工通讯录] 删除 */
    final void clearEmpContacts() {
        empContactDao.deleteAll();
    }

    /** [员工通讯录] 保存 */
    final void saveEmpContacts(List<ContactEmployee> contacts) {
        // waitForCompletion blocks the caller until the whole list is written in one transaction,
        // so the save is synchronous despite the async session; rows with an existing key are
        // replaced.
        empAsyncSession.insertOrReplaceInTx(ContactEmployee.class, contacts).waitForCompletion();
    }

    /** [组织通讯录] 按条件获取 */
    final List<ContactOrganization> loadOrgContactsByParam(Map<String, String> params) {
        return orgContactDao.loadByParam(params);
    }

    /** [组织通讯录] 删除 */
    final void clearOrgContacts() {
        orgContactDao.deleteAll();
    }

    /** [组织通讯录] 保存 */
    final void saveOrgContacts(List<ContactOrganization> contacts) {
        orgAsyncSession.insertOrReplaceInTx(ContactOrganization.class, contacts).waitForCompletion();
    }

    /** 从SQLite数据库中导入数据 */
    final void importFromDatabase(SQLiteDatabase db) {
        // Counts come from the imported database, not the local one, and decide how many pages
        // each pass reads.
        SQLiteStatement empCountStat = db.compileStatement("select count(1) from EMP_CONTACT");
        SQLiteStatement orgCountStat = db.compileStatement("select count(1) from ORG_CONTACT");

        // 清除原有数据
        empContactDao.deleteAll();
        orgContactDao.deleteAll();

        for (int t = 0; t < TABLE_COUNT; ++t) {
            long count = 0;
            switch (t) {
            case CONTACT_EMP_INDEX:
                count = empCountStat.simpleQueryForLong();
                break;

            case CONTACT_ORG_INDEX:
                count = orgCountStat.simpleQueryForLong();
                break;

            default:
                break;
            }

            QueryBuilder<?> builder = null;
            switch (t) {
            case CONTACT_EMP_INDEX:
                // The builder belongs to the local DAO only to produce the SELECT text; its
                // results are never run against the local database.
                builder = empContactDao.queryBuilder();
                break;
            case CONTACT_ORG_INDEX:
                builder = orgContactDao.queryBuilder();
                break;
            }

            int fetchSize = SYNC_PAGE_SIZE;
            // 只有本页导入成功后才翻页
            for (int offset = 0; offset < count;) {
                builder.offset(offset);
                builder.limit(fetchSize);
                Query<?> q = builder.build();
                Cursor cur = null;
                try {
                    // 使用QueryBuilder查询构建器 构建SQL语句
                    String sql = FieldAccessor.findField("sql", Query.class, String.class).get(q);
                    sql = sql.replaceFirst("LIMIT \\? OFFSET \\?", String.format("LIMIT %d OFFSET %d", fetchSize,
                            offset));
                    // Runs on the imported database, so that file must have the same table and
                    // column names as the local DAO's table.
                    cur = db.rawQuery(sql, null);
                    switch (t) {
                    case CONTACT_EMP_INDEX:
                        EmpContactInfoDao empDao = empContactDao;
                        List<ContactEmployee> empContacts = new ArrayList<ContactEmployee>(cur.getCount());
                        while (cur.moveToNext()) {
                            // readEntity reads columns by position from 0, which holds because the
                            // cursor comes from the DAO's own SELECT.
                            empContacts.add(empDao.readEntity(cur, 0));
                        }
                        // Each page is committed in its own transaction, so pages written before a
                        // later failure stay saved.
                        empDao.insertOrReplaceInTx(empContacts);
                        break;

                    case CONTACT_ORG_INDEX:
                        orgContactDao.insertOrReplaceInTx(readOrgContacts(cur));
                        break;

                    default:
                        break;
                    }
                    offset += fetchSize;
                } catch (NoSuchFieldException e) {
                    // No page of this table can be built then, so its import ends here.
                    e.printStackTrace();
                    break;
                } finally {
                    // The cursor is closed after every page, including when the catch block breaks
                    // out of the loop.
                    if (cur != null) {
                        cur.close();
                        cur = null;
                    }
                }
            }

        }
        empCountStat.close();
        orgCountStat.close();
    }

    private List<ContactOrganization> readOrgContacts(Cursor cursor) {
        // Same reading as the employee branch, for organization rows; the list is presized from
        // the cursor's row count.
        List<ContactOrganization> contacts = new ArrayList<ContactOrganization>(cursor.getCount());
        while (cursor.moveToNext()) {
            contacts.add(orgContactDao.readEntity(cursor, 0));
        }
        return contacts;
    }
}
