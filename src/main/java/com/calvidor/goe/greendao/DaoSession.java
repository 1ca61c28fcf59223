package com.calvidor.goe.greendao;

import java.util.Map;

public class DaoSession extends org.greenrobot.greendao.AbstractDaoSession {

    private final org.greenrobot.greendao.internal.DaoConfig rongUserBeanConfig;
    private final org.greenrobot.greendao.internal.DaoConfig messageBeanConfig;

    private final RongUserBeanDao rongUserBeanDao;
    private final MessageBeanDao messageBeanDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, org.greenrobot.greendao.identityscope.IdentityScopeType identityScopeType, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, org.greenrobot.greendao.internal.DaoConfig>
            daoConfigMap) {
        super(db);

        // The configs are cloned, so setting the identity scope here leaves the master's shared
        // map entries unchanged. A DAO missing from the map throws NullPointerException here.
        rongUserBeanConfig = daoConfigMap.get(RongUserBeanDao.class).clone();
        rongUserBeanConfig.initIdentityScope(identityScopeType);

        messageBeanConfig = daoConfigMap.get(MessageBeanDao.class).clone();
        messageBeanConfig.initIdentityScope(identityScopeType);

        rongUserBeanDao = new RongUserBeanDao(rongUserBeanConfig, this);
        messageBeanDao = new MessageBeanDao(messageBeanConfig, this);

        // Registers each DAO under its entity class so the session can route entity operations to
        // it.
        registerDao(RongUserBean.class, rongUserBeanDao);
        registerDao(MessageBean.class, messageBeanDao);
    }

    public RongUserBeanDao getRongUserBeanDao() {
        return rongUserBeanDao;
    }

    public MessageBeanDao getMessageBeanDao() {
        return messageBeanDao;
    }

}
