package com.calvidor.goe.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.Property;

/**
 * Maps RongUserBean to RONG_USER_BEAN. Property names (rUserId, rUserName, rUserIcon, rTimeMills)
 * differ from the column names (userId, userName, userIcon, timeMills). Raw SQL must use the
 * column names.
 */
public class RongUserBeanDao extends org.greenrobot.greendao.AbstractDao<RongUserBean, Long> {

    public static final String TABLENAME = "RONG_USER_BEAN";

    /**
     * Properties of entity RongUserBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {

        public final static Property Id = new Property(0, Long.class, "id", true, "_id");

        public final static Property RUserId = new Property(1, String.class, "rUserId", false, "userId");

        public final static Property RUserName = new Property(2, String.class, "rUserName", false, "userName");

        public final static Property RUserIcon = new Property(3, String.class, "rUserIcon", false, "userIcon");

        public final static Property RTimeMills = new Property(4, long.class, "rTimeMills", false, "timeMills");
    }

    public RongUserBeanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only timeMills is NOT NULL. The three text columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"RONG_USER_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"userId\" TEXT," + // 1: rUserId
                "\"userName\" TEXT," + // 2: rUserName
                "\"userIcon\" TEXT," + // 3: rUserIcon
                "\"timeMills\" INTEGER NOT NULL );"); // 4: rTimeMills
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RONG_USER_BEAN\"";
        db.execSQL(sql);
    }

    // Binds the entity's columns to an Android statement.
    @Override
    protected final void bindValues(SQLiteStatement stmt, RongUserBean entity) {
        // Null strings are skipped, so clearing stops a reused statement from carrying the
        // previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays NULL, so AUTOINCREMENT assigns it.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String rUserId = entity.getUserId();
        if (rUserId != null) {
            stmt.bindString(2, rUserId);
        }

        String rUserName = entity.getUserName();
        if (rUserName != null) {
            stmt.bindString(3, rUserName);
        }

        String rUserIcon = entity.getUserIcon();
        if (rUserIcon != null) {
            stmt.bindString(4, rUserIcon);
        }
        // timeMills is a primitive, so it is always bound.
        stmt.bindLong(5, entity.getTimeMills());
    }

    // Binds the entity's columns to a greenDAO statement.
    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, RongUserBean entity) {
        // Must bind exactly as the SQLiteStatement variant does.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String rUserId = entity.getUserId();
        if (rUserId != null) {
            stmt.bindString(2, rUserId);
        }

        String rUserName = entity.getUserName();
        if (rUserName != null) {
            stmt.bindString(3, rUserName);
        }

        String rUserIcon = entity.getUserIcon();
        if (rUserIcon != null) {
            stmt.bindString(4, rUserIcon);
        }
        stmt.bindLong(5, entity.getTimeMills());
    }

    // Reads the primary key from the cursor.
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public RongUserBean readEntity(Cursor cursor, int offset) {
        // Argument order follows the CREATE TABLE column order. NULL text columns come back as
        // null.
        RongUserBean entity = new RongUserBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // rUserId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // rUserName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // rUserIcon
                cursor.getLong(offset + 4) // rTimeMills
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RongUserBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimeMills(cursor.getLong(offset + 4));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(RongUserBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(RongUserBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RongUserBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
