/*
 * Maps Annex objects to and from rows of T_ANNUNCIATE_ANNEX for greenDAO's AbstractDao, which
 * calls bindValues when writing and readEntity when loading. Column positions follow the
 * Properties ordinals: a value is bound at ordinal + 1 and read from cursor column offset +
 * ordinal. The table has no primary key, so the key type is Void and each key hook returns null.
 * Each row points to an announcement through the annunicate_uuid column, which gets an index.
 */
package com.fenvilin.letalk.DB.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.fenvilin.letalk.DB.entity.Annex;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class AnnunciateAnnexDao extends AbstractDao<Annex, Void> {

    public static final String TABLENAME = "T_ANNUNCIATE_ANNEX";

    /**
     * Properties of entity Annex.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 set both the statement slot and the cursor column, so createTable,
         * bindAnnex and both read methods must keep this same column order.
         */
        public final static Property name = new Property(0, java.lang.String.class, "name", false, "name");
        public final static Property url = new Property(1, java.lang.String.class, "url", false, "url");
        /**
         * The Java name and the column name differ here and on the next two properties, so SQL
         * must use columnName (file_size, type, annunicate_uuid), not the field name.
         */
        public final static Property size = new Property(2, java.lang.Long.class, "size", false, "file_size");
        public final static Property fileType = new Property(3, java.lang.String.class, "fileType", false, "type");
        public final static Property annunciateUuid = new Property(4, java.lang.String.class, "annunciateUuid", false, "annunicate_uuid");
    }

    public AnnunciateAnnexDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, both the table and the index statements get IF NOT EXISTS, so
        // running this on an existing schema does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'" + Properties.name.columnName + "' TEXT ," +
                "'" + Properties.url.columnName + "' TEXT ," +
                "'" + Properties.size.columnName + "' INTEGER," +
                "'" + Properties.fileType.columnName + "' TEXT," +
                "'" + Properties.annunciateUuid.columnName + "' TEXT," +
                "foreign key (" + Properties.annunciateUuid.columnName + ") references " +
                TABLENAME + "(" + AnnunciateDao.Properties.uuid.columnName + "));");
        // 添加索引
        db.execSQL("CREATE INDEX " + constraint + "IDX_ANNUNCIATE_ANNEX" +
                " ON " + TABLENAME + " (" + Properties.annunciateUuid.columnName + ");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Annex entity) {
        bindAnnex(stmt, entity);
    }

    protected void bindAnnex(SQLiteStatement stmt, Annex entity) {
        // The statement is reused across rows, so clearing it comes first: without it, a slot
        // skipped below would keep the previous row's value instead of becoming NULL.
        stmt.clearBindings();
        String name = entity.name;
        // TextUtils.isEmpty treats null and empty text alike, so an empty name is stored as NULL
        // and reads back as null; url, fileType and annunciateUuid behave the same way.
        if (!TextUtils.isEmpty(name)) {
            stmt.bindString(1, name);
        }

        String url = entity.url;
        if (!TextUtils.isEmpty(url)) {
            stmt.bindString(2, url);
        }
        // size has no emptiness check and is always bound, so its column always gets a number.
        stmt.bindLong(3, entity.size);
        String fileType = entity.fileType;
        if (!TextUtils.isEmpty(fileType)) {
            stmt.bindString(4, fileType);
        }
        String uuid = entity.annunciateUuid;
        if (!TextUtils.isEmpty(uuid)) {
            stmt.bindString(5, uuid);
        }
    }

    /* @inheritdoc */
    @Override
    public Annex readEntity(Cursor cursor, int offset) {
        return readAnnex(cursor, offset);
    }

    public Annex readAnnex(Cursor cursor, int offset) {
        Annex entity = new Annex();
        // offset is where this entity's columns start in the cursor row; with offset 3, name comes
        // from column 3 and annunciateUuid from column 7.
        entity.name = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.url = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.size = cursor.getLong(offset + 2);
        entity.fileType = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.annunciateUuid = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        return entity;
    }

    /* @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Annex entity, int offset) {
        readInto(cursor, entity, offset);
    }

    /**
     * Fills an existing Annex in place with the same column mapping as readAnnex, so the two must
     * be changed together.
     */
    public void readInto(Cursor cursor, Annex entity, int offset) {
        entity.name = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.url = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.size = cursor.getLong(offset + 2);
        entity.fileType = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.annunciateUuid = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    }

    @Override
    protected Void updateKeyAfterInsert(Annex entity, long rowId) {
        return keyAfterInsert(entity, rowId);
    }

    /**
     * There is no key column, so rowId is ignored and nothing is written back to the entity.
     */
    protected Void keyAfterInsert(Annex entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    /* @inheritdoc */
    @Override
    public Void getKey(Annex entity) {
        return keyOf(entity);
    }

    public Void keyOf(Annex entity) {
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /* @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return readNullKey(cursor, offset);
    }

    /**
     * There is no key column to read, so the cursor is never touched.
     */
    public Void readNullKey(Cursor cursor, int offset) {
        return null;
    }

}
