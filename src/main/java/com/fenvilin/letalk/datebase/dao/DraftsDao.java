/*
 * Maps DraftEntity objects to the Drafts_Info table for greenDAO. A row is identified by a
 * compound primary key over FROM_ID, TO_ID and SESSION_TYPE, so the table holds at most one draft
 * for each combination of fromId, toId and sessiontype. The DAO's key type is Void, and every key
 * method returns null. bindValues and both readEntity methods share the column order given by the
 * Properties ordinals 0 to 6.
 */
package com.fenvilin.letalk.datebase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fenvilin.letalk.datebase.entity.DraftEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "Drafts_Info".
 */
public class DraftsDao extends AbstractDao<DraftEntity, Void> {

    public static final String TABLENAME = "Drafts_Info";

    /**
     * Properties of entity DraftEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * No property is flagged as the primary key because the key spans three columns; each
         * ordinal plus one is its bind position.
         */
        public final static Property fromId = new Property(0, Long.class, "fromId", false, "FROM_ID");
        public final static Property toId = new Property(1, Long.class, "toId", false, "TO_ID");
        public final static Property type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property createtime = new Property(4, Integer.class, "createtime", false, "CREATETIME");
        public final static Property extra = new Property(5, String.class, "extra", false, "EXTRA");
        public final static Property sessiontype = new Property(6, Integer.class, "sessiontype", false, "SESSION_TYPE");
    }


    public DraftsDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except CONTENT and EXTRA is NOT NULL, and CONTENT has no declared type.
        // Inserting a second row with the same fromId, toId and sessiontype breaks the PRIMARY KEY
        // constraint.
        db.execSQL("CREATE TABLE " + constraint + "'Drafts_Info' (" + //
                "'FROM_ID' INTEGER NOT NULL ," + // 0: fromId
                "'TO_ID' INTEGER NOT NULL ," + // 1: toId
                "'TYPE' INTEGER NOT NULL ," + // 2: type
                "'CONTENT' ," + // 3: content
                "'CREATETIME' INTEGER NOT NULL ," + // 4: createtime
                "'EXTRA' TEXT ," + // 5: extra
                "'SESSION_TYPE' INTEGER NOT NULL ," + // 6: sessiontype
                "PRIMARY KEY(FROM_ID,TO_ID,SESSION_TYPE));"); // used for compound key
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Drafts_Info'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, DraftEntity entity) {
        // The NOT NULL columns are bound unconditionally. content must be non-null, because
        // SQLiteStatement.bindString rejects null.
        stmt.bindLong(1, entity.fromId);
        stmt.bindLong(2, entity.toId);
        stmt.bindLong(3, entity.type);
        stmt.bindString(4, entity.content);
        stmt.bindLong(5, entity.createtime);
 
        // extra is the only nullable value and is bound only when present.
        String extra = entity.extra;
        if (extra != null) {
            stmt.bindString(6, extra);
        }
        stmt.bindLong(7, entity.sessiontype);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Void readKey(Cursor cursor, int offset) {
        // Nothing is read from the row as a key, so the DAO keeps no identity for drafts.
        return null;
    }    

    /**
     * @inheritdoc
     */
    @Override
    protected DraftEntity readEntity(Cursor cursor, int offset) {
        // sessiontype at offset 6 is passed to the constructor ahead of extra at offset 5. extra
        // is not a constructor parameter, so it is set afterwards.
        DraftEntity entity = new DraftEntity( //
            cursor.getLong(offset + 0), // fromId
            cursor.getLong(offset + 1), // toId
            cursor.getInt(offset + 2), // type
            cursor.getString(offset + 3), // content
            cursor.getInt(offset + 4), // createtime
            cursor.getInt(offset + 6) // sessiontype
        );
        entity.extra = cursor.getString(offset + 5); // extra
        return entity;
    }
     
    /**
     * @inheritdoc
     */
    @Override
    protected void readEntity(Cursor cursor, DraftEntity entity, int offset) {
        // Refills an existing entity in place, using the same column mapping as the creating
        // overload.
        entity.fromId = cursor.getLong(offset + 0); // fromId
        entity.toId = cursor.getLong(offset + 1); // toId
        entity.type = cursor.getInt(offset + 2); // type
        entity.content = cursor.getString(offset + 3); // content
        entity.createtime = cursor.getInt(offset + 4); // createtime
        entity.extra = cursor.getString(offset + 5); // extra
        entity.sessiontype = cursor.getInt(offset + 6); // sessiontype
     }
    
    /**
     * @inheritdoc
     */
    @Override
    protected Void updateKeyAfterInsert(DraftEntity entity, long rowId) {
        // The row id from the insert is dropped, because the entity has no single-column key to
        // hold it.
        return null;
    }
    
    /**
     * @inheritdoc
     */
    @Override
    protected Void getKey(DraftEntity entity) {
        // Returns null for every entity, so no key is derived from fromId, toId or sessiontype
        // here.
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
