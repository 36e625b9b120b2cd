/*
 * Maps Announcement entities to the T_ANNUNCIATE table for greenDAO, keyed by a text uuid.
 * createTable and dropTable manage the schema, and the AbstractDao overrides delegate to the
 * helpers below. bindAnnouncement writes all 17 fields into a statement, and readAnnouncement or
 * readAnnouncementFields read them back. The Properties ordinals, the DDL column order, the
 * 1-based bind positions and the offset-based cursor positions all follow one order, so a column
 * change must be made in all four places. The key is the entity's own uuid field, never the SQLite
 * rowid.
 */
package com.fenvilin.letalk.datebase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fenvilin.letalk.datebase.entity.Announcement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class AnnunciateDao extends AbstractDao<Announcement, String> {

    public static final String TABLENAME = "T_ANNUNCIATE";
    public static class Properties {

        /**
         * Ordinal n is cursor position offset+n and statement position n+1; only uuid carries the
         * primary-key flag. startTime and endTime use the property names start and end.
         */
        public final static Property uuid =new Property(0, String.class, "uuid", true, "UUID");
        public final static Property title =new Property(1,String.class,"title",false,"TITLE");
        public final static Property content =new Property(2,String.class,"content",false,"CONTENT");
        public final static Property startTime =new Property(3,Long.class,"start",false,"START");
        public final static Property endTime =new Property(4,Long.class,"end",false,"END");
        public final static Property type =new Property(5,Integer.class,"type",false,"TYPE");
        public final static Property schoolId =new Property(6,Long.class,"schoolId",false,"SCHOOL_ID");
        public final static Property schoolName =new Property(7,String.class,"schoolName",false,"SCHOOL_NAME");
        /**
         * The columns for lessonId through lessonTeacherName are spelled LESSION_, while the two
         * lesson time columns use LESSON_. Raw SQL against this table needs these exact names.
         */
        public final static Property lessonId =new Property(8,Long.class,"lessonId",false,"LESSION_ID");
        public final static Property lessonName =new Property(9,String.class,"lessonName",false,"LESSION_NAME");
        public final static Property lessonSchoolId =new Property(10,Long.class,"lessonSchoolId",false,"LESSION_SCHOOL_ID");
        public final static Property lessonSchoolName =new Property(11,String.class,"lessonSchoolName",false,"LESSION_SCHOOL_NAME");
        public final static Property lessonTeacherId =new Property(12,Long.class,"lessonTeacherId",false,"LESSION_TEACHER_ID");
        public final static Property lessonTeacherName =new Property(13,String.class,"lessonTeacherName",false,"LESSION_TEACHER_NAME");
        public final static Property isRead =new Property(14,Integer.class,"isRead",false,"IS_READ");
        public final static Property lessonStartTime=new Property(15,Long.class,"lessonStartTime",false,"LESSON_START_TIME");
        public final static Property lessonEndTime=new Property(16,Long.class,"lessonEndTime",false,"LESSON_END_TIME");
    }

    public AnnunciateDao(DaoConfig config, AbstractDaoSession daoSession){
        super(config,daoSession);
    }

    /**
     * With ifNotExists true, IF NOT EXISTS lets this run against a database that already has the
     * table.
     */
    public static void createTable(SQLiteDatabase sqLiteDatabase, boolean ifNotExists) {
        String constraint;
        if(ifNotExists){
            constraint = "IF NOT EXISTS ";
        }else{
            constraint="";
        }
        // Builds one statement. For ifNotExists true it begins CREATE TABLE IF NOT EXISTS
        // 'T_ANNUNCIATE' ('UUID' TEXT NOT NULL,'TITLE' TEXT, and ends with PRIMARY KEY (UUID).
        // UUID and TYPE are NOT NULL, so an insert that leaves either unbound fails with a
        // constraint error, and IS_READ defaults to 0. AnnunciateAnnexDao takes the UUID column
        // name from here.
        sqLiteDatabase.execSQL("CREATE TABLE "+constraint+"'"+TABLENAME+"' ('" +
                Properties.uuid.columnName+"\' TEXT NOT NULL,'"+
                Properties.title.columnName+"\' TEXT,'"+
                Properties.content.columnName+"\' TEXT ,'"+
                Properties.startTime.columnName+"\' INTEGER,'"+
                Properties.endTime.columnName+"\' INTEGER,'"+
                Properties.type.columnName+"\' INTEGER NOT NULL,'"+
                Properties.schoolId.columnName+"\' INTEGER,'"+
                Properties.schoolName.columnName+"\' TEXT,'"+
                Properties.lessonId.columnName+"\' INTEGER,'"+
                Properties.lessonName.columnName+"\' TEXT,'"+
                Properties.lessonSchoolId.columnName+"\' INTEGER,'"+
                Properties.lessonSchoolName.columnName+"\' TEXT,'"+
                Properties.lessonTeacherId.columnName+"\' INTEGER,'"+
                Properties.lessonTeacherName.columnName+"\' TEXT,'"+
                Properties.isRead.columnName+"\' INTEGER default 0,'"+
                Properties.lessonStartTime.columnName+"\' INTEGER,'"+
                Properties.lessonEndTime.columnName + "\' INTEGER," +
                "PRIMARY KEY ("+Properties.uuid.columnName+")"+
                ");");
    }

    /**
     * With ifExists true, a missing table is not an error.
     */
    public static void dropTable(SQLiteDatabase sqLiteDatabase, boolean ifExists) {
        String constraint = "";
        if(ifExists){
            constraint = "IF EXISTS ";
        }
        sqLiteDatabase.execSQL("DROP TABLE "+constraint+"\'"+TABLENAME+"\'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Announcement entity) {
        bindAnnouncement(stmt, entity);
    }

    @Override
    protected String getKey(Announcement entity) {
        return getUuid(entity);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected Announcement readEntity(Cursor cursor, int offset) {
        return readAnnouncement(cursor, offset);
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return readUuid(cursor, offset);
    }

    @Override
    protected void readEntity(Cursor cursor, Announcement entity, int offset) {
        readAnnouncementFields(cursor, entity, offset);
    }

    @Override
    protected String updateKeyAfterInsert(Announcement entity, long rowId) {
        return uuidAfterInsert(entity, rowId);
    }

    /**
     * Reads 17 columns from offset. Nullable numeric columns are checked with isNull and come back
     * as null; TYPE and IS_READ are read without a check.
     */
    protected Announcement readAnnouncement(final Cursor cursor, final int offset) {
        Announcement announcement = new Announcement();

        announcement.uuid = cursor.getString(offset + 0);
        announcement.title = cursor.getString(offset + 1);
        announcement.content = cursor.getString(offset + 2);
        announcement.startTime = cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3);
        announcement.endTime = cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
        // TYPE is NOT NULL in the schema, so a stored row always has a value in this column.
        announcement.type = cursor.getInt(offset + 5);
        announcement.schoolId = cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6);
        announcement.schoolName = cursor.getString(offset + 7);
        announcement.lessonId = cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8);
        announcement.lessonName = cursor.getString(offset + 9);
        announcement.lessonSchoolId = cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10);
        announcement.lessonSchoolName = cursor.getString(offset + 11);
        announcement.lessonTeacherId = cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12);
        announcement.lessonTeacherName = cursor.getString(offset + 13);
        // IS_READ is bound on every write by bindAnnouncement and defaults to 0, so it is read
        // without an isNull check.
        announcement.isRead = cursor.getInt(offset + 14);
        announcement.lessonStartTime=cursor.isNull(offset+15) ? null : cursor.getLong(offset+15);
        announcement.lessonEndTime=cursor.isNull(offset+16) ? null : cursor.getLong(offset+16);
        return announcement;
    }

    /**
     * Unlike the uuid read in readAnnouncement, this checks for NULL explicitly and returns null for it.
     */
    protected String readUuid(final Cursor cursor, final int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * Fills an existing Announcement in place with the same 17-column mapping as readAnnouncement.
     * A change to one must be copied to the other, or refreshed and newly read entities will
     * differ.
     */
    protected void readAnnouncementFields(final Cursor cursor, final Announcement announcement, final int offset) {
        announcement.uuid = cursor.getString(offset + 0);
        announcement.title = cursor.getString(offset + 1);
        announcement.content = cursor.getString(offset + 2);
        announcement.startTime = cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3);
        announcement.endTime = cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
        announcement.type = cursor.getInt(offset + 5);
        announcement.schoolId = cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6);
        announcement.schoolName = cursor.getString(offset + 7);
        announcement.lessonId = cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8);
        announcement.lessonName = cursor.getString(offset + 9);
        announcement.lessonSchoolId = cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10);
        announcement.lessonSchoolName = cursor.getString(offset + 11);
        announcement.lessonTeacherId = cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12);
        announcement.lessonTeacherName = cursor.getString(offset + 13);
        announcement.isRead = cursor.getInt(offset + 14);
        announcement.lessonStartTime=cursor.isNull(offset+15) ? null : cursor.getLong(offset+15);
        announcement.lessonEndTime=cursor.isNull(offset+16) ? null : cursor.getLong(offset+16);
    }


    /**
     * clearBindings first resets all 17 positions to NULL, so each null field skipped below is
     * stored as NULL instead of keeping the previous entity's value on the reused statement.
     * Example: an entity with only uuid, type and isRead set binds positions 1, 6 and 15, and the
     * other fourteen columns are NULL.
     */
    protected void bindAnnouncement(SQLiteStatement stmt, Announcement entity){
        stmt.clearBindings();
        // A null uuid leaves the key column NULL, which the NOT NULL constraint on UUID rejects at
        // insert.
        String uuid=entity.uuid;
        if(uuid!=null){
            stmt.bindString(1,uuid);
        }
        String title=entity.title;
        if(title!=null){
            stmt.bindString(2,title);
        }
        String content=entity.content;
        if(content!=null){
            stmt.bindString(3,content);
        }
        Long startTime=entity.startTime;
        if(startTime!=null){
            stmt.bindLong(4,startTime);
        }
        Long endTime=entity.endTime;
        if(endTime!=null){
            stmt.bindLong(5,endTime);
        }
        // A null type leaves position 6 NULL, which the NOT NULL constraint on TYPE rejects at
        // insert.
        Integer type=entity.type;
        if(type!=null){
            stmt.bindLong(6,type);
        }
        Long schoolId=entity.schoolId;
        if(schoolId!=null){
            stmt.bindLong(7,schoolId);
        }
        String schoolName=entity.schoolName;
        if(schoolName!=null){
            stmt.bindString(8,schoolName);
        }
        Long lessonId=entity.lessonId;
        if(lessonId!=null){
            stmt.bindLong(9,lessonId);
        }
        String lessonName=entity.lessonName;
        if(lessonName!=null){
            stmt.bindString(10,lessonName);
        }
        Long lessonSchoolId=entity.lessonSchoolId;
        if(lessonSchoolId!=null){
            stmt.bindLong(11,lessonSchoolId);
        }
        String lessonSchoolName=entity.lessonSchoolName;
        if(lessonSchoolName!=null){
            stmt.bindString(12,lessonSchoolName);
        }
        Long lessonTeacherId=entity.lessonTeacherId;
        if(lessonTeacherId!=null){
            stmt.bindLong(13,lessonTeacherId);
        }
        String lessonTeacherName=entity.lessonTeacherName;
        if(lessonTeacherName!=null){
            stmt.bindString(14,lessonTeacherName);
        }
        // isRead is bound on every call, so the IS_READ default of 0 only applies to rows inserted
        // by SQL that omits the column.
        stmt.bindLong(15,entity.isRead);
        Long lessonStartTime=entity.lessonStartTime;
        if(lessonStartTime!=null){
            stmt.bindLong(16,lessonStartTime);
        }
        Long lessonEndTime=entity.lessonEndTime;
        if(lessonEndTime!=null){
            stmt.bindLong(17,lessonEndTime);
        }
    }

    /**
     * Returns the uuid already on the entity and ignores rowId, because the key is the UUID text
     * column and not the SQLite rowid. Nothing is written back to the entity.
     */
    protected String uuidAfterInsert(Announcement entity, long rowId) {
        return entity != null?entity.uuid:null;
    }

    /**
     * A null entity yields a null key instead of throwing.
     */
    protected String getUuid(Announcement entity) {
        return entity != null?entity.uuid:null;
    }

}
