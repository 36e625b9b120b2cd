/*
 * Maps FindEntity objects to the t_find table for greenDAO, keyed by an autoincrementing _id.
 * createTable builds the table and an index on role_id, bindFindEntity writes an entity into a
 * statement, readFindEntity and readFindEntityFields read one back, and updateIdAfterInsert stores
 * the rowid SQLite assigned. Several Java fields differ from their column names: link is url,
 * imageUrl is img, groupId is role_id, sortOrder is sort and subtype is sub_type. Properties
 * ordinals, the DDL, bind positions 1 to 10 and cursor positions offset+0 to offset+9 share one
 * column order.
 */
package com.fenvilin.letalk.datebase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fenvilin.letalk.datebase.entity.FindEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class FindDao extends AbstractDao<FindEntity,Long>{

    public static final String TABLENAME = "t_find";

    public static final class Properties{
        /**
         * The id Property is declared as Integer, while readId, getId and updateIdAfterInsert
         * handle the key as Long.
         */
        public final static Property id = new Property(0, Integer.class, "id", true, "_id");
        public final static Property name = new Property(1,String.class,"name",false,"name");
        public final static Property title = new Property(2,String.class,"title",false,"title");
        public final static Property type = new Property(3,String.class,"type",false,"type");
        public final static Property url = new Property(4,String.class,"url",false,"url");
        public final static Property img = new Property(5,String.class,"img",false,"img");
        public final static Property roleId = new Property(6,Integer.class,"roleId",false,"role_id");
        public final static Property order = new Property(7,Integer.class,"order",false,"sort");
        public final static Property subType = new Property(8,Integer.class,"subType",false,"sub_type");
        public final static Property head = new Property(9,Integer.class,"head",false,"head");
    }

    public FindDao(DaoConfig paramDaoConfig, AbstractDaoSession paramAbstractDaoSession)
    {
        super(paramDaoConfig, paramAbstractDaoSession);
    }

    /**create table*/
    public static void createTable(SQLiteDatabase db, boolean ifNotExists){
        // For ifNotExists true, both the table and the index statement get the IF NOT EXISTS
        // clause, so the method can run again on an existing database.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'" + Properties.id.columnName + "' INTEGER PRIMARY KEY AUTOINCREMENT ," +// 0: id
                "'" + Properties.name.columnName + "' TEXT," +
                "'" + Properties.title.columnName + "' TEXT," +
                "'" + Properties.type.columnName + "' TEXT," +
                "'" + Properties.url.columnName + "' TEXT," +
                "'" + Properties.img.columnName + "' TEXT," +
                "'" + Properties.roleId.columnName + "' INTEGER," +
                "'" + Properties.order.columnName + "' INTEGER," +
                "'" + Properties.subType.columnName + "' INTEGER," +
                "'" + Properties.head.columnName + "' INTEGER);");
        // Indexes role_id for queries that filter on it; it is not unique, so many rows may share
        // a role_id.
        db.execSQL("CREATE INDEX " + constraint + "IDX_T_FIND_ROLE_ID" + " ON " +
                TABLENAME + " (" +
                Properties.roleId.columnName + ");");


    }
    // drop table
    public static void dropTable(SQLiteDatabase db, boolean ifExists){
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }
    @Override
    protected void bindValues(SQLiteStatement stmt, FindEntity entity) {
        bindFindEntity(stmt, entity);
    }

    @Override
    protected Long getKey(FindEntity entity) {
        return getId(entity);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected FindEntity readEntity(Cursor cursor, int offset) {
        return readFindEntity(cursor, offset);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return readId(cursor, offset);
    }

    @Override
    protected void readEntity(Cursor cursor, FindEntity entity, int offset) {
        readFindEntityFields(cursor,entity,offset);
    }

    @Override
    protected Long updateKeyAfterInsert(FindEntity entity, long rowId) {
        return updateIdAfterInsert(entity,rowId);
    }

    /**
     * A NULL id reads as 0L rather than null, and NULL sort, sub_type and head read as 0. A NULL
     * role_id reads as a null groupId.
     */
    protected FindEntity readFindEntity(Cursor cursor, int offset) {
        int curIndex = offset;
        FindEntity entity = new FindEntity();
        entity.id = cursor.isNull(curIndex + 0) ? 0L : Long.valueOf(cursor.getLong(curIndex + 0));
        entity.name = cursor.getString(curIndex+1);
        entity.title = cursor.getString(curIndex+2);
        entity.type = cursor.getString(curIndex+3);
        entity.link = cursor.getString(curIndex+4);
        entity.imageUrl = cursor.getString(curIndex+5);
        entity.groupId = cursor.isNull(curIndex+6) ? null : cursor.getLong(curIndex+6);
        entity.sortOrder = cursor.isNull(curIndex+7)? 0:cursor.getInt(curIndex+7);
        entity.subtype = cursor.isNull(curIndex+8)?0:cursor.getInt(curIndex+8);
        entity.head = cursor.isNull(curIndex+9)?0:cursor.getInt(curIndex+9);
        return entity;
    }

    /**
     * Unlike readFindEntity, a NULL _id gives a null key here rather than 0L.
     */
    protected Long readId(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
    }

    /**
     * Applies the same mapping as readFindEntity but writes into an existing instance; keep the
     * two in step.
     */
    protected void readFindEntityFields(Cursor cursor, FindEntity entity, int offset){
        int curIndex = offset;
        entity.id = cursor.isNull(curIndex + 0) ? 0L : Long.valueOf(cursor.getLong(curIndex + 0));
        entity.name = cursor.getString(curIndex+1);
        entity.title = cursor.getString(curIndex+2);
        entity.type = cursor.getString(curIndex+3);
        entity.link = cursor.getString(curIndex+4);
        entity.imageUrl = cursor.getString(curIndex+5);
        entity.groupId = cursor.isNull(curIndex+6) ? null : cursor.getLong(curIndex+6);
        entity.sortOrder = cursor.isNull(curIndex+7)? 0:cursor.getInt(curIndex+7);
        entity.subtype = cursor.isNull(curIndex+8)?0:cursor.getInt(curIndex+8);
        entity.head = cursor.isNull(curIndex+9)?0:cursor.getInt(curIndex+9);
    }

    /**
     * clearBindings resets every position to NULL first. If id is null, _id stays NULL and SQLite
     * assigns the key: when the largest _id ever used is 7, the new row gets 8, and
     * updateIdAfterInsert then sets entity.id to 8.
     */
    protected void bindFindEntity(SQLiteStatement stmt, FindEntity entity) {
        stmt.clearBindings();
        Long id = getId(entity);
        if(id!=null) {
            stmt.bindLong(1, id);
        }
        if(entity.name!=null) {
            stmt.bindString(2, entity.name);
        }
        if(entity.title!=null) {
            stmt.bindString(3, entity.title);
        }
        if(entity.type!=null) {
            stmt.bindString(4, entity.type);
        }
        if(entity.link!=null) {
            stmt.bindString(5, entity.link);
        }
        if(entity.imageUrl!=null) {
            stmt.bindString(6, entity.imageUrl);
        }
        // groupId is bound only when non-null, while sortOrder, subtype and head are bound on
        // every call.
        if(entity.groupId!=null) {
            stmt.bindLong(7, entity.groupId);
        }
        stmt.bindLong(8, entity.sortOrder);
        stmt.bindLong(9, entity.subtype);
        stmt.bindLong(10, entity.head);
    }

    /**
     * _id is an INTEGER PRIMARY KEY, so it is the same value as the SQLite rowid. Storing rowId
     * here gives the entity its generated key.
     */
    protected Long updateIdAfterInsert(FindEntity entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }

    /**
     * Reads entity.id with no null check on entity. bindFindEntity also uses this value to decide
     * whether _id is bound.
     */
    protected Long getId(FindEntity entity) {
        return entity.id;
    }
}
