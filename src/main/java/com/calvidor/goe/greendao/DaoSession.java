package com.calvidor.goe.greendao;

import java.util.Map;

public class DaoSession extends j.a.a.c_2 {

    private final j.a.a.j.a rongUserBeanConfig;
    private final j.a.a.j.a messageBeanConfig;

    private final RongUserBeanDao rongUserBeanDao;
    private final MessageBeanDao messageBeanDao;

    public DaoSession(j.a.a.h.a db, j.a.a.i.d_2 identityScopeType, Map<Class<? extends j.a.a.a<?, ?>>, j.a.a.j.a>
            daoConfigMap) {
        super(db);

        // The configs are cloned, so setting the identity scope here leaves the master's shared
        // map entries unchanged. A DAO missing from the map throws NullPointerException here.
        rongUserBeanConfig = daoConfigMap.get(RongUserBeanDao.class).clone();
        rongUserBeanConfig.a(identityScopeType);

        messageBeanConfig = daoConfigMap.get(MessageBeanDao.class).clone();
        messageBeanConfig.a(identityScopeType);

        rongUserBeanDao = new RongUserBeanDao(rongUserBeanConfig, this);
        messageBeanDao = new MessageBeanDao(messageBeanConfig, this);

        // Registers each DAO under its entity class so the session can route entity operations to
        // it.
        a(RongUserBean.class, rongUserBeanDao);
        a(MessageBean.class, messageBeanDao);
    }

    public RongUserBeanDao getRongUserBeanDao() {
        return rongUserBeanDao;
    }

    public MessageBeanDao getMessageBeanDao() {
        return messageBeanDao;
    }

}
