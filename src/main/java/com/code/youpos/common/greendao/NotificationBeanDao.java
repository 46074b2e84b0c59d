/*
 * Maps NotificationBean to one SQLite table and back. The column order in createTable, the
 * Property ordinals, the bind positions (ordinal + 1) and the cursor offsets (offset + ordinal)
 * must all agree, so changing one field means changing all four. A table already on a device
 * changes only when DaoMaster's schema version rises, since DbOpenHelper then drops and rebuilds
 * it.
 */
package com.code.youpos.common.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.code.youpos.common.bean.NotificationBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NOTIFICATION_BEAN" (the received push notices), written as greenDAO's generator
 * writes it for the entity NotificationBean.
 */
public class NotificationBeanDao extends AbstractDao<NotificationBean, Long> {

    public static final String TABLENAME = "NOTIFICATION_BEAN";

    /**
     * Properties of entity NotificationBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 follow the table's column order; Id is the only primary-key property.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Title = new Property(1, String.class, "title", false, "TITLE");
        public static final Property MsgContent = new Property(2, String.class, "msgContent", false, "MSG_CONTENT");
        public static final Property PushMsgType = new Property(3, String.class, "pushMsgType", false, "PUSH_MSG_TYPE");
        public static final Property PushTime = new Property(4, String.class, "pushTime", false, "PUSH_TIME");
        public static final Property PushAlias = new Property(5, String.class, "pushAlias", false, "PUSH_ALIAS");
        public static final Property Read = new Property(6, Boolean.class, "read", false, "READ");
        public static final Property MsgNotice = new Property(7, String.class, "msgNotice", false, "MSG_NOTICE");
    }

    public NotificationBeanDao(DaoConfig config) {
        super(config);
    }

    public NotificationBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes _id the SQLite row id, so a row inserted with no id gets one,
        // normally the largest existing id plus one: 5 when the largest is 4.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATION_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"MSG_CONTENT\" TEXT," + // 2: msgContent
                "\"PUSH_MSG_TYPE\" TEXT," + // 3: pushMsgType
                "\"PUSH_TIME\" TEXT," + // 4: pushTime
                "\"PUSH_ALIAS\" TEXT," + // 5: pushAlias
                "\"READ\" INTEGER," + // 6: read
                "\"MSG_NOTICE\" TEXT);"); // 7: msgNotice
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS keeps the drop in DbOpenHelper.onUpgrade from failing when the table is
        // missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATION_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NotificationBean entity) {
        // Statements are reused across entities and a null field is simply not bound, so old
        // values must be cleared first; otherwise a null title would keep the previous entity's
        // title instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Positions start at 1, one above the property ordinal; with a null id the key column
            // stays NULL and SQLite picks the id.
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String msgContent = entity.getMsgContent();
        if (msgContent != null) {
            stmt.bindString(3, msgContent);
        }

        String pushMsgType = entity.getPushMsgType();
        if (pushMsgType != null) {
            stmt.bindString(4, pushMsgType);
        }

        String pushTime = entity.getPushTime();
        if (pushTime != null) {
            stmt.bindString(5, pushTime);
        }

        String pushAlias = entity.getPushAlias();
        if (pushAlias != null) {
            stmt.bindString(6, pushAlias);
        }

        Boolean read = entity.getRead();
        if (read != null) {
            // Stored as 1 or 0; a null Boolean stays NULL, so the column keeps three states.
            stmt.bindLong(7, read ? 1L : 0L);
        }

        String msgNotice = entity.getMsgNotice();
        if (msgNotice != null) {
            stmt.bindString(8, msgNotice);
        }
    }

    /**
     * Same binding for the platform SQLiteStatement; the two overloads must stay identical so a
     * row is written the same way on either path.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NotificationBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String msgContent = entity.getMsgContent();
        if (msgContent != null) {
            stmt.bindString(3, msgContent);
        }

        String pushMsgType = entity.getPushMsgType();
        if (pushMsgType != null) {
            stmt.bindString(4, pushMsgType);
        }

        String pushTime = entity.getPushTime();
        if (pushTime != null) {
            stmt.bindString(5, pushTime);
        }

        String pushAlias = entity.getPushAlias();
        if (pushAlias != null) {
            stmt.bindString(6, pushAlias);
        }

        Boolean read = entity.getRead();
        if (read != null) {
            stmt.bindLong(7, read ? 1L : 0L);
        }

        String msgNotice = entity.getMsgNotice();
        if (msgNotice != null) {
            stmt.bindString(8, msgNotice);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of the entity's slice, offset + 0; NULL becomes a null
        // Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NotificationBean readEntity(Cursor cursor, int offset) {
        // Offset is where this entity's columns start in the cursor row, so the same code reads a
        // plain query (offset 0) or a row whose columns start later; each NULL becomes null, and a
        // READ of 0 or 1 becomes false or true.
        NotificationBean entity = new NotificationBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // msgContent
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pushMsgType
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pushTime
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // pushAlias
                cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // read
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // msgNotice
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NotificationBean entity, int offset) {
        // Overwrites the fields of an existing instance instead of making a new one, so a cached
        // entity can be refreshed from the database in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsgContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPushMsgType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPushTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPushAlias(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRead(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setMsgNotice(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(NotificationBean entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity, so a later update or delete
        // finds the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NotificationBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NotificationBean entity) {
        // A null id means the entity has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True allows update calls on this entity; the row is matched by its id.
        return true;
    }
}
