/*
 * Holds one instance each of the employee and organization contact DAOs, built from per-session
 * copies of the configs that DaoMaster registered. It also maps each entity class to its DAO, so
 * generic session calls find the right one.
 */
package com.gq.jsph.mobile.doctor.database.dao;

import android.database.sqlite.SQLiteDatabase;

import com.gq.jsph.mobile.doctor.bean.contact.ContactEmployee;
import com.gq.jsph.mobile.doctor.bean.contact.ContactOrganization;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 用来管理所有的dao实例，dao类和数据库实体数据表相关联。
 * 可以通过DaoSession定位相应的DAO对象，然后你可以使用其中的方法来操作数据库。
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig empContactInfoDaoConfig;
    private final DaoConfig orgContactInfoDaoConfig;

    private final EmpContactInfoDao empContactInfoDao;
    private final OrgContactInfoDao orgContactInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so this session's identity scope stays separate from other sessions
        // created from the same map.
        empContactInfoDaoConfig = daoConfigMap.get(EmpContactInfoDao.class).clone();
        empContactInfoDaoConfig.initIdentityScope(type);

        orgContactInfoDaoConfig = daoConfigMap.get(OrgContactInfoDao.class).clone();
        orgContactInfoDaoConfig.initIdentityScope(type);

        empContactInfoDao = new EmpContactInfoDao(empContactInfoDaoConfig, this);
        orgContactInfoDao = new OrgContactInfoDao(orgContactInfoDaoConfig, this);

        // Maps the entity class to its DAO for the session's generic insert, load and delete
        // calls.
        registerDao(ContactEmployee.class, empContactInfoDao);
        registerDao(ContactOrganization.class, orgContactInfoDao);
    }

   //清除各Dao的identity scope中缓存的实体
    public void clear() {
        // Afterwards, loads go back to the database instead of returning cached objects.
        empContactInfoDaoConfig.getIdentityScope().clear();
        orgContactInfoDaoConfig.getIdentityScope().clear();
    }

    public EmpContactInfoDao getEmpContactInfoDao() {
        return empContactInfoDao;
    }

    public OrgContactInfoDao getOrgContactInfoDao() {
        return orgContactInfoDao;
    }

}
