package com.calvidor.goe.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.Property;

/**
 * Maps MessageBean to MESSAGE_BEAN. Properties, createTable, both bind methods and the cursor
 * reader must keep the same column order: the bind index is ordinal + 1 and the cursor index is
 * offset + ordinal.
 */
public class MessageBeanDao extends org.greenrobot.greendao.AbstractDao<MessageBean, Long> {

    public static final String TABLENAME = "MESSAGE_BEAN";

    /**
     * Properties of entity MessageBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {

        /**
         * The only primary-key property. It maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");

        public final static Property TargetId = new Property(1, String.class, "targetId", false, "targetId");

        public final static Property MsgType = new Property(2, String.class, "msgType", false, "msgType");

        public final static Property IsTop = new Property(3, boolean.class, "isTop", false, "isTop");

        public final static Property IsRead = new Property(4, boolean.class, "isRead", false, "isRead");

        public final static Property ReceivedTime = new Property(5, long.class, "receivedTime", false, "receivedTime");

        public final static Property SentTime = new Property(6, long.class, "sentTime", false, "sentTime");

        public final static Property IsSend = new Property(7, boolean.class, "isSend", false, "isSend");

        public final static Property MessageJson = new Property(8, String.class, "messageJson", false, "messageJson");
    }

    public MessageBeanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Booleans are stored as INTEGER 0/1. The five primitive columns are NOT NULL, while the
        // String columns and _id accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"targetId\" TEXT," + // 1: targetId
                "\"msgType\" TEXT," + // 2: msgType
                "\"isTop\" INTEGER NOT NULL ," + // 3: isTop
                "\"isRead\" INTEGER NOT NULL ," + // 4: isRead
                "\"receivedTime\" INTEGER NOT NULL ," + // 5: receivedTime
                "\"sentTime\" INTEGER NOT NULL ," + // 6: sentTime
                "\"isSend\" INTEGER NOT NULL ," + // 7: isSend
                "\"messageJson\" TEXT);"); // 8: messageJson
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_BEAN\"";
        db.execSQL(sql);
    }

    // Binds the entity's columns to an Android statement.
    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageBean entity) {
        // Null strings are skipped rather than bound. Without clearing, a reused statement would
        // keep the previous entity's value in that slot.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound (NULL), so AUTOINCREMENT assigns it.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(2, targetId);
        }

        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(3, msgType);
        }
        stmt.bindLong(4, entity.isTop() ? 1L : 0L);
        stmt.bindLong(5, entity.isRead() ? 1L : 0L);
        stmt.bindLong(6, entity.getReceivedTime());
        stmt.bindLong(7, entity.getSentTime());
        stmt.bindLong(8, entity.isSend() ? 1L : 0L);

        String messageJson = entity.getMessageJson();
        if (messageJson != null) {
            stmt.bindString(9, messageJson);
        }
    }

    // Binds the entity's columns to a greenDAO statement.
    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, MessageBean entity) {
        // Binds the same values in the same slots as the SQLiteStatement variant, so keep the two
        // in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(2, targetId);
        }

        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(3, msgType);
        }
        stmt.bindLong(4, entity.isTop() ? 1L : 0L);
        stmt.bindLong(5, entity.isRead() ? 1L : 0L);
        stmt.bindLong(6, entity.getReceivedTime());
        stmt.bindLong(7, entity.getSentTime());
        stmt.bindLong(8, entity.isSend() ? 1L : 0L);

        String messageJson = entity.getMessageJson();
        if (messageJson != null) {
            stmt.bindString(9, messageJson);
        }
    }

    // Reads the primary key from the cursor.
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0. A NULL column gives a null Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public MessageBean readEntity(Cursor cursor, int offset) {
        // Any nonzero integer in a boolean column reads back as true. NULL strings come back as
        // null, not as the empty defaults of the no-arg constructor.
        MessageBean entity = new MessageBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // targetId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // msgType
                cursor.getShort(offset + 3) != 0, // isTop
                cursor.getShort(offset + 4) != 0, // isRead
                cursor.getLong(offset + 5), // receivedTime
                cursor.getLong(offset + 6), // sentTime
                cursor.getShort(offset + 7) != 0, // isSend
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // messageJson
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MessageBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTargetId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsgType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTop(cursor.getShort(offset + 3) != 0);
        entity.setRead(cursor.getShort(offset + 4) != 0);
        entity.setReceivedTime(cursor.getLong(offset + 5));
        entity.setSentTime(cursor.getLong(offset + 6));
        entity.setSend(cursor.getShort(offset + 7) != 0);
        entity.setMessageJson(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(MessageBean entity, long rowId) {
        // Writes the row id back into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(MessageBean entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessageBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
