package com.calvidor.goe.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public class DbManager {

    private static DaoSession daoSession;
    private static DaoMaster daoMaster;

    /**
     * getSession returns null until this runs. DevOpenHelper drops all tables on a schema upgrade.
     */
    public static void init(Context mContext) {
        SQLiteOpenHelper mHelper = new DaoMaster.DevOpenHelper(mContext, "meet.db");
        daoMaster = new DaoMaster(mHelper.getWritableDatabase());
        daoSession = daoMaster.newSession();
    }

    public static DaoSession getSession() {
        return daoSession;
    }


}
