/*
 * Converts SessionEntity2 objects to and from rows of the Session table for greenDAO. bindValues
 * writes each field at its Properties ordinal plus 1, and readEntity builds a new entity from the
 * cursor through the all-fields constructor in the same column order. The in-place readEntity
 * reuses that result and copies it field by field. Primitive fields map to NOT NULL columns, and
 * String fields other than SESSION_KEY may be NULL. After an insert the new row id is stored back
 * as the entity's id.
 */
package com.fenvilin.letalk.datebase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fenvilin.letalk.datebase.entity.SessionEntity2;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "Session", one row per recent session. SESSION_KEY is unique, so insertOrReplace
 * of a session whose key is stored replaces that row.
 */
public class SessionDao extends AbstractDao<SessionEntity2, Long> {

    public static final String TABLENAME = "Session";

    /**
     * Properties of entity SessionEntity2. TYPE_NAME, COVER_IMG and SWITCH_IMG came with schema 21.
     */
    public static class Properties {
        /**
         * Ordinal equals column position: latestMsgData, ordinal 6, is bound at index 7 and read
         * at offset plus 6.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property sessionKeyColumn = new Property(1, String.class, "sessionKey", false, "SESSION_KEY");
        /**
         * Primitive-typed properties are the NOT NULL columns and are read without null checks.
         */
        public final static Property peerId = new Property(2, long.class, "peerId", false, "PEER_ID");
        public final static Property peerType = new Property(3, int.class, "peerType", false, "PEER_TYPE");
        public final static Property latestMsgType = new Property(4, int.class, "latestMsgType", false, "LATEST_MSG_TYPE");
        public final static Property latestMsgId = new Property(5, int.class, "latestMsgId", false, "LATEST_MSG_ID");
        public final static Property latestMsgData = new Property(6, String.class, "latestMsgData", false, "LATEST_MSG_DATA");
        public final static Property talkId = new Property(7, long.class, "talkId", false, "TALK_ID");
        public final static Property created = new Property(8, int.class, "created", false, "CREATED");
        public final static Property updatedColumn = new Property(9, int.class, "updated", false, "UPDATED");
        public final static Property status = new Property(10, int.class, "status", false, "STATUS");
        public final static Property title = new Property(11, String.class, "title", false, "TITLE");
        public final static Property icon = new Property(12, String.class, "icon", false, "ICON");
        public final static Property summary = new Property(13, String.class, "summary", false, "SUMMARY");
        public final static Property typeNameColumn = new Property(14, String.class, "typeName", false, "TYPE_NAME");
        public final static Property coverImgColumn = new Property(15, String.class, "coverImg", false, "COVER_IMG");
        public final static Property switchImgColumn = new Property(16, String.class, "switchImg", false, "SWITCH_IMG");
    }

    public SessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SESSION_KEY is UNIQUE without a conflict clause, so a plain insert of a key that is
        // already stored fails with a constraint error instead of replacing the row.
        db.execSQL("CREATE TABLE " + constraint + "'Session' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "'SESSION_KEY' TEXT NOT NULL UNIQUE ," +
                "'PEER_ID' INTEGER NOT NULL ," +
                "'PEER_TYPE' INTEGER NOT NULL ," +
                "'LATEST_MSG_TYPE' INTEGER NOT NULL ," +
                "'LATEST_MSG_ID' INTEGER NOT NULL ," +
                "'LATEST_MSG_DATA' TEXT ," +
                "'TALK_ID' INTEGER NOT NULL ," +
                "'CREATED' INTEGER NOT NULL ," +
                "'UPDATED' INTEGER NOT NULL ," +
                "'STATUS' INTEGER NOT NULL ," +
                "'TITLE' TEXT ," +
                "'ICON' TEXT ," +
                "'SUMMARY' TEXT ," +
                "'TYPE_NAME' TEXT ," +
                "'COVER_IMG' TEXT ," +
                "'SWITCH_IMG' TEXT);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Session'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SessionEntity2 entity) {
        // Drops the previous entity's values, so a null String below is stored as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite assigns one.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // SESSION_KEY is NOT NULL and bindString rejects null, so every session needs a key before
        // it is stored.
        stmt.bindString(2, entity.getSessionKey());
        stmt.bindLong(3, entity.getPeerId());
        stmt.bindLong(4, entity.getPeerType());
        stmt.bindLong(5, entity.getLatestMsgType());
        stmt.bindLong(6, entity.getLatestMsgId());
        // Nullable text columns go through bindText, which leaves NULL in place of null.
        bindText(stmt, 7, entity.getLatestMsgData());
        stmt.bindLong(8, entity.getTalkId());
        stmt.bindLong(9, entity.getCreated());
        stmt.bindLong(10, entity.getUpdated());
        stmt.bindLong(11, entity.getStatus());
        bindText(stmt, 12, entity.getTitle());
        bindText(stmt, 13, entity.getIcon());
        bindText(stmt, 14, entity.getSummary());
        bindText(stmt, 15, entity.getTypeName());
        bindText(stmt, 16, entity.getCoverImg());
        bindText(stmt, 17, entity.getSwitchImg());
    }

    /**
     * Binds nothing for null and relies on clearBindings having reset the index.
     */
    private static void bindText(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected SessionEntity2 readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order exactly, so adding or moving a column means changing
        // this call, bindValues and Properties together. With offset 4, the session key is read
        // from column 5. Nullable text columns use getString, which gives null for NULL.
        return new SessionEntity2(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getString(offset + 1),
                cursor.getLong(offset + 2),
                cursor.getInt(offset + 3),
                cursor.getInt(offset + 4),
                cursor.getInt(offset + 5),
                cursor.getString(offset + 6),
                cursor.getLong(offset + 7),
                cursor.getInt(offset + 8),
                cursor.getInt(offset + 9),
                cursor.getInt(offset + 10),
                cursor.getString(offset + 11),
                cursor.getString(offset + 12),
                cursor.getString(offset + 13),
                cursor.getString(offset + 14),
                cursor.getString(offset + 15),
                cursor.getString(offset + 16));
    }

    @Override
    protected void readEntity(Cursor cursor, SessionEntity2 entity, int offset) {
        // Builds a temporary entity, then copies all 17 fields into the one passed in, so the
        // caller's object is refreshed in place and keeps its identity.
        SessionEntity2 read = readEntity(cursor, offset);
        entity.setId(read.getId());
        entity.setSessionKey(read.getSessionKey());
        entity.setPeerId(read.getPeerId());
        entity.setPeerType(read.getPeerType());
        entity.setLatestMsgType(read.getLatestMsgType());
        entity.setLatestMsgId(read.getLatestMsgId());
        entity.setLatestMsgData(read.getLatestMsgData());
        entity.setTalkId(read.getTalkId());
        entity.setCreated(read.getCreated());
        entity.setUpdated(read.getUpdated());
        entity.setStatus(read.getStatus());
        entity.setTitle(read.getTitle());
        entity.setIcon(read.getIcon());
        entity.setSummary(read.getSummary());
        entity.setTypeName(read.getTypeName());
        entity.setCoverImg(read.getCoverImg());
        entity.setSwitchImg(read.getSwitchImg());
    }

    @Override
    protected Long updateKeyAfterInsert(SessionEntity2 entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so the row id is the key; it is written into the entity
        // so later updates find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(SessionEntity2 entity) {
        // A null entity, or one not yet inserted, gives a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
