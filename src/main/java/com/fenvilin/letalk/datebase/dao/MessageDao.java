/*
 * Converts ChatMessage objects to and from rows of the Message table for greenDAO. bindValues
 * fills a prepared statement in Properties order, starting at index 1, and readEntity reads the
 * same order from a cursor starting at the given offset. After an insert the row id becomes the
 * entity's id. Columns backed by primitive fields are NOT NULL and are bound and read without null
 * checks, while _id, CONTENT and UUID may be NULL.
 */
package com.fenvilin.letalk.datebase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fenvilin.letalk.datebase.entity.ChatMessage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "Message". A message is unique per (MSG_ID, SESSION_KEY), so insertOrReplace of a
 * message that is already stored replaces its row. Rows are read back as plain ChatMessage; the
 * caller turns them into the message class of their displayType.
 */
public class MessageDao extends AbstractDao<ChatMessage, Long> {

    public static final String TABLENAME = "Message";

    /**
     * Properties of entity ChatMessage. The ordinal is the column index; TEXT (added in schema 16)
     * has no field in the entity and is left NULL.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Properties with primitive types are the NOT NULL columns of createTable.
         */
        public final static Property msgId = new Property(1, int.class, "msgId", false, "MSG_ID");
        public final static Property fromId = new Property(2, long.class, "fromId", false, "FROM_ID");
        public final static Property toId = new Property(3, long.class, "toId", false, "TO_ID");
        public final static Property sessionKey = new Property(4, String.class, "sessionKey", false, "SESSION_KEY");
        public final static Property content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property msgType = new Property(6, int.class, "msgType", false, "MSG_TYPE");
        public final static Property displayType = new Property(7, int.class, "displayType", false, "DISPLAY_TYPE");
        public final static Property status = new Property(8, int.class, "status", false, "STATUS");
        public final static Property created = new Property(9, int.class, "created", false, "CREATED");
        public final static Property updated = new Property(10, int.class, "updated", false, "UPDATED");
        public final static Property uuid = new Property(11, String.class, "uuid", false, "UUID");
        public final static Property text = new Property(12, String.class, "text", false, "TEXT");
    }

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'Message' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "'MSG_ID' INTEGER NOT NULL ," +
                "'FROM_ID' INTEGER NOT NULL ," +
                "'TO_ID' INTEGER NOT NULL ," +
                "'SESSION_KEY' TEXT NOT NULL ," +
                "'CONTENT' TEXT ," +
                "'MSG_TYPE' INTEGER NOT NULL ," +
                "'DISPLAY_TYPE' INTEGER NOT NULL ," +
                "'STATUS' INTEGER NOT NULL ," +
                "'CREATED' INTEGER NOT NULL ," +
                "'UPDATED' INTEGER NOT NULL ," +
                "'UUID' TEXT ," +
                "'TEXT' TEXT);");
        // The index gets the same IF NOT EXISTS prefix as the table, so createTable(db, true) on a
        // database that already has both changes nothing.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_Message_MSG_ID_SESSION_KEY ON Message (MSG_ID, SESSION_KEY);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Message'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ChatMessage entity) {
        // Clears values from the previous entity, so every field skipped below is stored as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id NULL and SQLite picks a new one; a set id makes the statement
        // target that row.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMsgId());
        stmt.bindLong(3, entity.getFromId());
        stmt.bindLong(4, entity.getToId());
        // SESSION_KEY is NOT NULL and SQLiteStatement.bindString rejects null, so a message needs
        // a session key before it is stored.
        stmt.bindString(5, entity.getSessionKey());
        // Subclasses keep their parsed payload in content too, so getContent() is what is stored.
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
        stmt.bindLong(7, entity.getMsgType());
        stmt.bindLong(8, entity.getDisplayType());
        stmt.bindLong(9, entity.getStatus());
        // created and updated are read back with getInt, so they round-trip only while they fit in
        // an int.
        stmt.bindLong(10, entity.getCreated());
        stmt.bindLong(11, entity.getUpdated());
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(12, uuid);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected ChatMessage readEntity(Cursor cursor, int offset) {
        ChatMessage entity = new ChatMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, ChatMessage entity, int offset) {
        // A row begins at offset, so with offset 2, MSG_ID is column 3 and UUID is column 13.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // NOT NULL columns are read straight into primitives; only _id, CONTENT and UUID check for
        // NULL.
        entity.setMsgId(cursor.getInt(offset + 1));
        entity.setFromId(cursor.getLong(offset + 2));
        entity.setToId(cursor.getLong(offset + 3));
        entity.setSessionKey(cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMsgType(cursor.getInt(offset + 6));
        entity.setDisplayType(cursor.getInt(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setCreated(cursor.getInt(offset + 9));
        entity.setUpdated(cursor.getInt(offset + 10));
        entity.setUuid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected Long updateKeyAfterInsert(ChatMessage entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so the returned row id is the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(ChatMessage entity) {
        // A null entity, or one not yet inserted, yields a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
