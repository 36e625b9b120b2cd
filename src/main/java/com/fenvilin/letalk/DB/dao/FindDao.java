/*
 * Maps FindEntity objects to rows of the t_find SQLite table for greenDAO, with an autoincrement
 * _id as the Long key. createTable and dropTable manage the schema and a role_id index. bindValues
 * writes an entity into a prepared statement, and the two readEntity methods rebuild or refill one
 * from a cursor row. Both directions rely on the column order set by the Properties ordinals 0 to
 * 9: the bind position is the ordinal plus one, and the cursor position is offset plus the
 * ordinal. After an insert, updateKeyAfterInsert stores the new row id back into the entity.
 */
package com.fenvilin.letalk.DB.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fenvilin.letalk.DB.entity.FindEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "t_find".
 */
public class FindDao extends AbstractDao<FindEntity, Long> {

    public static final String TABLENAME = "t_find";

    /**
     * Properties of entity FindEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static final class Properties {
        /**
         * These ordinals fix the column order used by createTable, bindValues and readEntity, so
         * adding or reordering a property means changing all three in step.
         */
        public final static Property id = new Property(0, Integer.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "name");   // 名称
        public final static Property title = new Property(2, String.class, "title", false, "title");
        public final static Property type = new Property(3, String.class, "type", false, "type");
        public final static Property url = new Property(4, String.class, "url", false, "url");
        public final static Property img = new Property(5, String.class, "img", false, "img");
        public final static Property roleId = new Property(6, Integer.class, "roleId", false, "role_id");
        /**
         * The order property is stored in the column named sort, so queries should refer to
         * Properties.order.columnName rather than the property name.
         */
        public final static Property order = new Property(7, Integer.class, "order", false, "sort"); // 排序
        public final static Property subType = new Property(8, Integer.class, "subType", false, "sub_type");
        public final static Property head = new Property(9, Integer.class, "head", false, "head");
    }


    public FindDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, both the table statement and the index statement gain IF NOT
        // EXISTS, so calling this against an existing schema does nothing instead of raising an
        // SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The role_id index is created by a second execSQL after the table exists and uses the
        // same IF NOT EXISTS choice, so lookups filtered by roleId can use it.
        db.execSQL("CREATE TABLE " + constraint + "'t_find' (" + //
                "'" + Properties.id.columnName + "' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'" + Properties.name.columnName + "' TEXT" + //
                ",'" + Properties.title.columnName + "' TEXT" + //
                ",'" + Properties.type.columnName + "' TEXT" + //
                ",'" + Properties.url.columnName + "' TEXT" + //
                ",'" + Properties.img.columnName + "' TEXT" + //
                ",'" + Properties.roleId.columnName + "' INTEGER" + //
                ",'" + Properties.order.columnName + "' INTEGER" + //
                ",'" + Properties.subType.columnName + "' INTEGER" + //
                ",'" + Properties.head.columnName + "' INTEGER);");
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_T_FIND_ROLE_ID ON t_find" +
                " (" + Properties.roleId.columnName + ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // This builds the name from TABLENAME, while createTable spells t_find out literally, so a
        // rename must touch both.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FindEntity entity) {
        // Null strings, a null id and a null roleId are skipped because bindString and unboxing
        // reject null; clearing first leaves them NULL. order, subType and head are always bound.
        stmt.clearBindings();
        // Example: an entity with id null and name "x" leaves position 1 unbound, so SQLite
        // assigns the next autoincrement _id, and "x" is bound at position 2.
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        if (entity.name != null) {
            stmt.bindString(2, entity.name);
        }
 
        if (entity.title != null) {
            stmt.bindString(3, entity.title);
        }
 
        if (entity.type != null) {
            stmt.bindString(4, entity.type);
        }
 
        if (entity.url != null) {
            stmt.bindString(5, entity.url);
        }
 
        if (entity.img != null) {
            stmt.bindString(6, entity.img);
        }
 
        if (entity.roleId != null) {
            stmt.bindLong(7, entity.roleId);
        }

        // Positions 8 to 10 fill sort, sub_type and head, which are ordinals 7 to 9.
        stmt.bindLong(8, entity.order);

        stmt.bindLong(9, entity.subType);

        stmt.bindLong(10, entity.head);
    }

    /** @inheritdoc */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // A NULL _id yields a null key, which marks the row as having no id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    protected FindEntity readEntity(Cursor cursor, int offset) {
        FindEntity entity = new FindEntity();
        // Unlike readKey, this reads a NULL _id as 0 rather than null.
        entity.id = cursor.isNull(offset + 0) ? 0L : cursor.getLong(offset + 0); // id
        entity.name = cursor.getString(offset + 1); // name
        entity.title = cursor.getString(offset + 2); // title
        entity.type = cursor.getString(offset + 3); // type
        entity.url = cursor.getString(offset + 4); // url
        entity.img = cursor.getString(offset + 5); // img
        // A NULL role_id stays null, while the three INTEGER columns below fall back to 0.
        entity.roleId = cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6); // roleId
        entity.order = cursor.isNull(offset + 7)? 0:cursor.getInt(offset+7); //order
        entity.subType = cursor.isNull(offset + 8)? 0:cursor.getInt(offset+8); // subType
        entity.head = cursor.isNull(offset + 9)? 0:cursor.getInt(offset+9); //head
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, FindEntity entity, int offset) {
        // Refills an existing entity in place, using the same column mapping and the same defaults
        // as the creating overload; the two must change together.
        entity.id = cursor.isNull(offset + 0) ? 0L : cursor.getLong(offset + 0);
        entity.name = cursor.getString(offset + 1);
        entity.title = cursor.getString(offset + 2);
        entity.type = cursor.getString(offset + 3);
        entity.url = cursor.getString(offset + 4);
        entity.img = cursor.getString(offset + 5);
        entity.roleId = cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6);
        entity.order = cursor.isNull(offset + 7)?0:cursor.getInt(offset + 7);
        entity.subType = cursor.isNull(offset + 8)?0:cursor.getInt(offset + 8);
        entity.head = cursor.isNull(offset + 9)?0:cursor.getInt(offset + 9);

    }
    
    /** @inheritdoc */
    @Override
    protected Long getKey(FindEntity entity) {
        return entity.id;
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FindEntity entity, long rowId) {
        // Writes the SQLite row id returned by the insert into the entity, so getKey returns it
        // for later key-based calls.
        entity.id = rowId;
        return rowId;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
