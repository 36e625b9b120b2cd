/*
 * Stores Annex attachment records in the T_ANNUNCIATE_ANNEX table through greenDAO: createTable
 * and dropTable manage the schema, bindAnnex fills an insert or update statement from an entity,
 * and readAnnex or readAnnexFields rebuild one from a cursor row. The table has no primary key, so
 * the key type is Void and every key hook returns null. The five columns keep one order
 * everywhere: Properties ordinals 0 to 4, statement positions 1 to 5, and cursor positions
 * offset+0 to offset+4. Adding or moving a column means changing all three together.
 */
package com.fenvilin.letalk.datebase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.fenvilin.letalk.datebase.entity.Annex;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class AnnunciateAnnexDao extends AbstractDao<Annex, Void> {

    public static final String TABLENAME = "T_ANNUNCIATE_ANNEX";

    /**
     * Each Property takes ordinal, Java type, property name, primary-key flag and column name.
     * None is flagged as a key, and size and fileType map to the columns file_size and type.
     */
    public static class Properties {
        public final static Property name = new Property(0, String.class, "name", false, "name");
        public final static Property url = new Property(1,String.class,"url",false, "url");
        public final static Property size = new Property(2,Long.class,"size",false,"file_size");
        public final static Property fileType = new Property(3,String.class,"fileType",false,"type");
        public final static Property annunciateUuid = new Property(4,String.class,"annunciateUuid",false,"annunicate_uuid");
    }

    public AnnunciateAnnexDao(DaoConfig paramDaoConfig,DaoSession daoSession){super(paramDaoConfig,daoSession);}

    /**
     * When ifNotExists is true, IF NOT EXISTS is added to both the table and the index, so the call does not
     * throw on a database that already has them.
     */
    public static void createTable(SQLiteDatabase sqLiteDatabase, boolean ifNotExists) {
        String constraint;
        if(ifNotExists){
            constraint="IF NOT EXISTS ";
        }else{
            constraint="";
        }
        // Column names are taken from Properties, so renaming one there also changes this DDL;
        // with ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS
        // 'T_ANNUNCIATE_ANNEX'.
        sqLiteDatabase.execSQL("CREATE TABLE "+constraint+"'"+TABLENAME+"' ("+
                "\'"+Properties.name.columnName+"\' TEXT ,"+//String
                "\'"+Properties.url.columnName+"\' TEXT ,"+//String
                "\'"+Properties.size.columnName+"\' INTEGER,"+//Long
                "\'"+Properties.fileType.columnName+"\' TEXT,"+//String
                "\'"+Properties.annunciateUuid.columnName+"\' TEXT,"+//String
                "foreign key (" + Properties.annunciateUuid.columnName +  ") references "+ TABLENAME +"("+ AnnunciateDao.Properties.uuid.columnName+")"+
                ");");
        // Indexes annunicate_uuid for queries that filter on it, with no unique constraint, so
        // many attachment rows may share one value.
        sqLiteDatabase.execSQL("CREATE INDEX "+constraint+"IDX_ANNUNCIATE_ANNEX ON "+TABLENAME+" ("+Properties.annunciateUuid.columnName+");");
    }

    public static void dropTable(SQLiteDatabase sqLiteDatabase, boolean ifExists) {
        String constraint;
        if(ifExists) {
            constraint = "IF EXISTS ";
        }else{
            constraint = "";
        }
        sqLiteDatabase.execSQL("DROP TABLE "+constraint+"'"+TABLENAME+"'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Annex entity) {
        bindAnnex(stmt,entity);
    }

    @Override
    public Void getKey(Annex entity) {
        return getKeyNull(entity);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return readNullKey(cursor,offset);
    }

    @Override
    public Annex readEntity(Cursor cursor, int offset) {
        return readAnnex(cursor, offset);
    }

    @Override
    public void readEntity(Cursor cursor, Annex entity, int offset) {
        readAnnexFields(cursor,entity,offset);
    }

    @Override
    protected Void updateKeyAfterInsert(Annex entity, long rowId) {
        return updateKeyNull(entity,rowId);
    }


    /**
     * clearBindings runs first, so any position skipped below is NULL rather than a value left
     * over from the previous entity bound to the reused statement. TextUtils.isEmpty is true for
     * null and for an empty string, so an empty name, url, fileType or uuid is stored as NULL and
     * reads back as null, not as an empty string.
     */
    protected void bindAnnex(SQLiteStatement stmt, Annex annex){
        stmt.clearBindings();
        String name=annex.name;
        if(!TextUtils.isEmpty(name)){
            stmt.bindString(1,name);
        }
        String url=annex.url;
        if(!TextUtils.isEmpty(url)){
            stmt.bindString(2,url);
        }
        // size is bound on every call, unlike the four string columns.
        stmt.bindLong(3,annex.size);
        String fileType=annex.fileType;
        if(!TextUtils.isEmpty(fileType)){
            stmt.bindString(4,fileType);
        }
        String annunciateId=annex.annunciateUuid;
        if(!TextUtils.isEmpty(annunciateId)){
            stmt.bindString(5,annunciateId);
        }
    }

    /**
     * With no key column, getKey, readKey and updateKeyAfterInsert all go through these helpers,
     * which return null, so the inserted rowId is never stored on the entity.
     */
    public Void getKeyNull(Annex annex) {
        return null;
    }

    public Void readNullKey(Cursor cursor, int offset) {
        return null;
    }

    /**
     * Reads five columns starting at offset, so the columns may begin later in a wider row. The
     * text columns are checked with isNull, but file_size is read with getLong directly.
     */
    public Annex readAnnex(Cursor cursor, int offset) {
        Annex annex=new Annex();
        int index=offset;
        annex.name=cursor.isNull(index)?null:cursor.getString(index);
        annex.url=cursor.isNull(index+1)?null:cursor.getString(index+1);
        annex.size=cursor.getLong(index+2);
        annex.fileType=cursor.isNull(index+3)?null:cursor.getString(index+3);
        annex.annunciateUuid=cursor.isNull(index+4)?null:cursor.getString(index+4);
        return annex;
    }

    /**
     * Applies the same mapping as readAnnex but writes into an existing instance; keep the two in
     * step when the column list changes.
     */
    public void readAnnexFields(Cursor cursor, Annex annex, int offset){
        int index=offset;
        annex.name=cursor.isNull(index)?null:cursor.getString(index);
        annex.url=cursor.isNull(index+1)?null:cursor.getString(index+1);
        annex.size=cursor.getLong(index+2);
        annex.fileType=cursor.isNull(index+3)?null:cursor.getString(index+3);
        annex.annunciateUuid=cursor.isNull(index+4)?null:cursor.getString(index+4);
    }


    protected Void updateKeyNull(Annex annex, long rowId) {
        return null;
    }


}
