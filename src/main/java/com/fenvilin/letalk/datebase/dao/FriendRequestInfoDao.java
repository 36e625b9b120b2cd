/*
 * Maps FriendRequestInfo objects to and from rows of a seven-column table for greenDAO's generic
 * insert, update and query code. bindValues writes an entity into a prepared statement by 1-based
 * index, and the readEntity pair rebuilds it from a cursor by 0-based column offset, both in the
 * column order of Properties. After an insert the new row id is copied back into the entity. Every
 * column but _id can be NULL, and a null field is stored and read back as NULL.
 */
package com.fenvilin.letalk.datebase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fenvilin.letalk.datebase.entity.FriendRequestInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FriendRequestInfo": one row per (FROM_ID, TO_ID) request. REQUEST_TYPE holds the
 * request status and READ_STATUS is 0 until the request has been seen.
 */
public class FriendRequestInfoDao extends AbstractDao<FriendRequestInfo, Long> {

    public static final String TABLENAME = "FriendRequestInfo";

    public static class Properties {
        /**
         * The first argument is the 0-based column position: readEntity reads the column at offset
         * plus that number, and bindValues binds it at that number plus 1.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property fromId = new Property(1, Long.class, "fromUserId", false, "FROM_ID");
        public final static Property toId = new Property(2, Long.class, "toUserId", false, "TO_ID");
        public final static Property varifyText = new Property(3, String.class, "varifyText", false, "VARIFY_TEXT");
        public final static Property requestType = new Property(4, Integer.class, "status", false, "REQUEST_TYPE");
        public final static Property readStatus = new Property(5, Integer.class, "isRead", false, "READ_STATUS");
        public final static Property updated = new Property(6, Long.class, "updated", false, "UPDATED");
    }

    public FriendRequestInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ON CONFLICT REPLACE means a plain insert of a second request with the same FROM_ID and
        // TO_ID deletes the old row and adds a new one with a new _id; SQLite treats NULLs as
        // distinct, so rows with a null sender or receiver never conflict.
        db.execSQL("CREATE TABLE " + constraint + "'FriendRequestInfo' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "'FROM_ID' INTEGER ," +
                "'TO_ID' INTEGER ," +
                "'VARIFY_TEXT' TEXT ," +
                "'REQUEST_TYPE' INTEGER ," +
                "'READ_STATUS' INTEGER ," +
                "'UPDATED' INTEGER ," +
                "UNIQUE (FROM_ID, TO_ID) ON CONFLICT REPLACE);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FriendRequestInfo'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FriendRequestInfo entity) {
        // Earlier values must go, because a null field binds nothing and has to leave NULL rather
        // than the previous entity's value.
        stmt.clearBindings();
        // A null id leaves _id NULL, so SQLite assigns the next key.
        bindLong(stmt, 1, entity.getId());
        bindLong(stmt, 2, entity.getFromUserId());
        bindLong(stmt, 3, entity.getToUserId());
        if (entity.getVarifyText() != null) {
            stmt.bindString(4, entity.getVarifyText());
        }
        // Status and isRead are Integer; they are widened to Long, and null stays null.
        bindLong(stmt, 5, entity.getStatus() == null ? null : entity.getStatus().longValue());
        bindLong(stmt, 6, entity.getIsRead() == null ? null : entity.getIsRead().longValue());
        bindLong(stmt, 7, entity.getUpdated());
    }

    private static void bindLong(SQLiteStatement stmt, int index, Long value) {
        if (value != null) {
            stmt.bindLong(index, value);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected FriendRequestInfo readEntity(Cursor cursor, int offset) {
        FriendRequestInfo entity = new FriendRequestInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, FriendRequestInfo entity, int offset) {
        // offset lets the row start later in the cursor, as in a join; with offset 3, FROM_ID is
        // read from column 4.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFromUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setToUserId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setVarifyText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setIsRead(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUpdated(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(FriendRequestInfo entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so the row id SQLite returns is the key itself.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(FriendRequestInfo entity) {
        // A null entity, or one never inserted, gives a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
