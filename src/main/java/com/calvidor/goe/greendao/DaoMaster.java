package com.calvidor.goe.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Master of DAO (schema version 7): knows all DAOs.
 */
public class DaoMaster extends j.a.a.b_2 {

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(j.a.a.h.a db, boolean ifNotExists) {
        RongUserBeanDao.createTable(db, ifNotExists);
        MessageBeanDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(j.a.a.h.a db, boolean ifExists) {
        RongUserBeanDao.dropTable(db, ifExists);
        MessageBeanDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new j.a.a.h.d_2(db));
    }

    public DaoMaster(j.a.a.h.a db) {
        // Version 7 here and in OpenHelper must change together.
        super(db, 7);
        // Each DAO must be registered here, or DaoSession fails when it looks up its config.
        a(RongUserBeanDao.class);
        a(MessageBeanDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(a_4, j.a.a.i.d_2.Session, b);
    }

    /**
     * Creates all tables when the database is first created.
     */
    public abstract static class OpenHelper extends j.a.a.h.b_2 {
        public OpenHelper(Context context, String name) {
            super(context, name, 7);
        }

        @Override
        public void a(j.a.a.h.a db) {
            Log.i("greenDAO", "Creating tables for schema version 7");
            createAllTables(db, false);
        }
    }

    /**
     * WARNING: Drops all table on Upgrade!
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void a(j.a.a.h.a db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every stored message and cached user is lost on upgrade. The tables are dropped and
            // then recreated through a(db).
            dropAllTables(db, true);
            a(db);
        }
    }

}
