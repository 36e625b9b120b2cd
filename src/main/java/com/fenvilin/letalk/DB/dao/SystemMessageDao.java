/*
 * Maps system message records between the SystemMessage_Info SQLite table and SystemMessageDetail
 * objects through greenDAO's AbstractDao. The Properties ordinals, the column order in
 * createTable, the parameter indexes in bindDetail and the cursor offsets in fillDetail all
 * describe the same fourteen columns, so they must stay aligned. Writes go from bindValues to
 * bindDetail. Reads go from readEntity to readDetail or fillDetail. Keys come from the text ID
 * column. The flags isRead, isFavorite and isFinished are stored inverted: true is written as 0,
 * and a 0 is read back as true.
 */
package com.fenvilin.letalk.DB.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.fenvilin.letalk.DB.entity.SystemMessageDetail;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class SystemMessageDao extends AbstractDao<SystemMessageDetail, String> {

    public static final String TABLENAME = "SystemMessage_Info";

    /**
     * Properties of entity SystemMessageDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 13 match the cursor offsets used in fillDetail, and the last argument is
         * the column name that queries use.
         */
        public final static Property idProperty =    new Property(0, String.class, "id", false, "ID");
        public final static Property typeIdProperty = new Property(1, Long.class, "typeId", false, "TYPEID");
        public final static Property titleProperty = new Property(2, String.class, "title", false, "TITLE");
        public final static Property contentProperty = new Property(3, String.class, "content", false, "CONTENT");
        /**
         * The column name here is CREATEON, and closedTime below maps to CLOSETIME, matching
         * createTable, so queries must use these spellings rather than the field names.
         */
        public final static Property createdOnProperty = new Property(4, Long.class, "createdOn", false, "CREATEON");
        public final static Property startTimeProperty = new Property(5, Long.class, "startTime", false, "STARTTIME");
        public final static Property closedTimeProperty = new Property(6, Long.class, "closedTime", false, "CLOSETIME");
        public final static Property isReadProperty = new Property(7, Integer.class, "isRead", false, "ISREAD");
        public final static Property isFavoriteProperty = new Property(8, Integer.class, "isFavorite", false, "ISFAVORITE");

        public final static Property categoryProperty = new Property(9, Integer.class, "category", false, "CATEGORY");
        public final static Property isFinishedProperty = new Property(10, Integer.class, "isFinished", false, "ISFINISHED");
        public final static Property todoTypeProperty = new Property(11, Integer.class, "todoType", false, "TODOTYPE");

        public final static Property hrefProperty = new Property(12,String.class,"href",false,"HREF");
        public final static Property mobileHrefProperty = new Property(13,String.class,"mobileHref",false,"MOBILEHREF");
    }


    public SystemMessageDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS
        // 'SystemMessage_Info' (...), so running it against an existing table does nothing instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is a NOT NULL text primary key, and every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' TEXT NOT NULL ," + // 0: id
                "'TypeId' INTEGER ," + // 1: typeId
                "'TITLE' TEXT ," + // 2: title
                "'CONTENT' TEXT ," + // 3: content
                "'CREATEON' INTEGER ," + // 4: createdOn
                "'STARTTIME' INTEGER ," + // 5: startTime
                "'CLOSETIME' INTEGER ," + // 6: closedTime
                "'ISREAD' INTEGER ," + // 7: isRead
                "'ISFAVORITE' INTEGER ," +// 8: isFavorite
                "'CATEGORY' INTEGER ," +// 9: category
                "'ISFINISHED' INTEGER ," +// 10: isFinished
                "'TODOTYPE' INTEGER ," +// 11: todoType
                "'HREF' TEXT ," +//12: href
                "'MOBILEHREF' TEXT ," +//13: mobileHref
                "PRIMARY KEY(ID));");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does nothing instead of raising
        // an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SystemMessageDetail entity) {
        bindDetail(stmt, entity);
    }

    /** @inheritdoc */
    @Override
    protected String getKey(SystemMessageDetail entity) {
        // A null entity yields a null key instead of throwing.
        return idOf(entity);
    }    

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected SystemMessageDetail readEntity(Cursor cursor, int offset) {
        return readDetail(cursor, offset);
    }

    @Override
    protected void readEntity(Cursor cursor, SystemMessageDetail entity, int offset) {
        fillDetail(cursor, entity, offset);
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // The key is the ID column at the row's starting offset.
        return readKey5(cursor, offset);
    }    

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(SystemMessageDetail entity, long rowId) {
        // Always returns null: the rowId that SQLite assigns is ignored, because the key is the
        // text ID column.
        return keyAfterInsert(entity, rowId);
    }

    /**
     * Builds a fresh entity and fills it through the same column layout that readEntity uses for
     * an existing object.
     */
    protected SystemMessageDetail readDetail(Cursor cative, int offset) {
        SystemMessageDetail entity = new SystemMessageDetail();
        fillDetail(cative, entity, offset);
        return entity;
    }

    protected String idOf(SystemMessageDetail entity){
        return entity != null ? entity.id:null;
    }

    protected String keyAfterInsert(SystemMessageDetail entity, long rowId){
        return null;
    }

    protected void bindDetail(SQLiteStatement stmt, SystemMessageDetail entity){
        // Statement parameters are one-based, so cursor offset n in fillDetail corresponds to
        // parameter n + 1 here; for example, CATEGORY at offset 9 is parameter 10.
        stmt.bindString(1,entity.id);
        stmt.bindLong(2,entity.typeId);

        // Nullable text and time fields are bound only when present, and are otherwise left
        // unbound.
        String title = entity.title;
        if (title != null) {
            stmt.bindString(3, title);
        }

        String content = entity.content;
        if (content != null) {
            stmt.bindString(4, content);
        }

        Long createOn = entity.createdOn;
        if (createOn != null) {
            stmt.bindLong(5, createOn);
        }
        Long startTime = entity.startTime;
        if (startTime != null) {
            stmt.bindLong(6, startTime);
        }
        Long closeTime = entity.closedTime;
        if (closeTime != null) {
            stmt.bindLong(7, closeTime);
        }
        // Inverted encoding: isRead true binds 0 and false binds 1, and fillDetail reverses this
        // by treating 0 as true. isFavorite follows the same rule.
        stmt.bindLong(8,entity.isRead?0:1);
        stmt.bindLong(9,entity.isFavorite?0:1);


        stmt.bindLong(10,entity.category);
        // ISFINISHED carries a value only for category 1. Any other category binds NULL even when
        // isFinished is set. For category 1, a false isFinished stores 1 and a true one stores 0.
        if(entity.category == 1){
            if(entity.isFinished != null){
                stmt.bindLong(11, !entity.isFinished ? 1 : 0);
            }else {
                stmt.bindNull(11);
            }
        }else{
            stmt.bindNull(11);
        }
        stmt.bindLong(12, entity.todoType);

        // TextUtils.isEmpty treats both null and an empty string as empty, so in either case HREF
        // is not bound; MOBILEHREF below works the same way.
        if(!TextUtils.isEmpty(entity.href))
            stmt.bindString(13,entity.href);


        if(!TextUtils.isEmpty(entity.mobileHref))
            stmt.bindString(14,entity.mobileHref);

    }

    protected void fillDetail(Cursor cursor,SystemMessageDetail outEntity,int offset){
        // Every read is relative to offset, so the entity's columns can start anywhere in a wider
        // cursor row.
        outEntity.id = cursor.getString(offset + 0);
        outEntity.typeId = cursor.getLong(offset + 1);
        outEntity.title = cursor.getString(offset + 2);
        outEntity.content = cursor.getString(offset + 3);
        // Each nullable INTEGER column is checked with isNull first, so a NULL stays null instead
        // of being read as a number.
        outEntity.createdOn = cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
        outEntity.startTime = cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5);
        outEntity.closedTime = cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6);
        // A stored 0 reads as true, matching the inverted writes in bindDetail.
        outEntity.isRead = cursor.getInt(offset + 7) == 0? true: false;
        outEntity.isFavorite = cursor.getInt(offset + 8) == 0 ? true : false;

        outEntity.category = cursor.getInt(offset + 9);
        // isFinished stays null unless category is 1 and the column holds a value; for example,
        // category 2 with ISFINISHED 0 still yields null.
        if(outEntity.category == 1 && !cursor.isNull(offset + 10)) {
            outEntity.isFinished = cursor.getInt(offset + 10) == 0 ? true : false;
        } else {
            outEntity.isFinished = null;
        }

        outEntity.todoType = cursor.getInt(offset + 11);

        // When HREF or MOBILEHREF is NULL, the field keeps whatever value outEntity already had,
        // which matters when readEntity refreshes an existing object.
        if(!cursor.isNull(offset+12))
            outEntity.href = cursor.getString(offset+12);

        if(!cursor.isNull(offset+13))
            outEntity.mobileHref = cursor.getString(offset+13);

    }

    protected String readKey5(Cursor cursor,int offset){
        // A NULL ID column yields a null key.
        return cursor.isNull(offset+ 0) ? null : cursor.getString(offset + 0);
    }
}
