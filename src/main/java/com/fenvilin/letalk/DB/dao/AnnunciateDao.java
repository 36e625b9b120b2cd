/*
 * Maps Annunciate objects to rows of T_ANNUNCIATE for greenDAO's AbstractDao, keyed by the text
 * UUID column. Writes go from bindValues into bindAnnunciate, which fills seventeen statement
 * slots in Properties order. Loads go from readEntity into readAnnunciate or readInto, which read
 * the same order starting at a cursor offset. The key is the uuid the entity already carries
 * before insert, so the key hooks return that field rather than anything from SQLite. createTable,
 * the Properties ordinals and the bind and read methods must all list columns in the same order.
 */
package com.fenvilin.letalk.DB.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fenvilin.letalk.DB.entity.Annunciate;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class AnnunciateDao extends AbstractDao<Annunciate, String> {

    public static final String TABLENAME = "T_ANNUNCIATE";

    /**
     * Properties of entity Annunciate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * uuid is the only property flagged as primary key; ordinal 0 means it is bound at slot 1
         * and read from offset + 0.
         */
        public final static Property uuid = new Property(0, String.class, "uuid", true, "UUID");
        public final static Property title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property start = new Property(3, Long.class, "start", false, "START");
        public final static Property end = new Property(4, Long.class, "end", false, "END");
        /**
         * TYPE is declared NOT NULL, so an entity whose type is null leaves slot 6 unbound and its
         * insert fails with a constraint error.
         */
        public final static Property type = new Property(5, Integer.class, "type", false, "TYPE");
        public final static Property schoolId = new Property(6, Long.class, "schoolId", false, "SCHOOL_ID");
        public final static Property schoolName = new Property(7, String.class, "schoolName", false, "SCHOOL_NAME");
        public final static Property lessionId = new Property(8, Long.class, "lessionId", false, "LESSION_ID");
        public final static Property lessionName = new Property(9, String.class, "lessionName", false, "LESSION_NAME");
        public final static Property lessionSchoolId = new Property(10, Long.class, "lessionSchoolId", false, "LESSION_SCHOOL_ID");
        public final static Property lessionSchoolName = new Property(11, String.class, "lessionSchoolName", false, "LESSION_SCHOOL_NAME");
        public final static Property lessionTeacherId = new Property(12, Long.class, "lessionTeacherId", false, "LESSION_TEACHER_ID");
        public final static Property lessionTeacherName = new Property(13, String.class, "lessionTeacherName", false, "LESSION_TEACHER_NAME");
        public final static Property isRead = new Property(14, Integer.class, "isRead", false, "IS_READ");
        public final static Property lessonStartTime = new Property(15, Long.class, "lessonStartTime", false, "LESSON_START_TIME");
        public final static Property lessonEndTime = new Property(16, Long.class, "lessonEndTime", false, "LESSON_END_TIME");
    }

    public AnnunciateDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PRIMARY KEY (UUID) makes a second plain insert with the same uuid fail. IS_READ defaults
        // to 0, but bindAnnunciate always binds isRead, so that default applies only to rows
        // inserted without the column.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'UUID' TEXT NOT NULL," +
                "'TITLE' TEXT," +
                "'CONTENT' TEXT ," +
                "'START' INTEGER," +
                "'END' INTEGER," +
                "'TYPE' INTEGER NOT NULL," +
                "'SCHOOL_ID' INTEGER," +
                "'SCHOOL_NAME' TEXT," +
                "'LESSION_ID' INTEGER," +
                "'LESSION_NAME' TEXT," +
                "'LESSION_SCHOOL_ID' INTEGER," +
                "'LESSION_SCHOOL_NAME' TEXT," +
                "'LESSION_TEACHER_ID' INTEGER," +
                "'LESSION_TEACHER_NAME' TEXT," +
                "'IS_READ' INTEGER default 0," +
                "'LESSON_START_TIME' INTEGER," +
                "'LESSON_END_TIME' INTEGER," +
                "PRIMARY KEY (UUID));");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Annunciate entity) {
        bindAnnunciate(stmt, entity);
    }

    protected void bindAnnunciate(SQLiteStatement stmt, Annunciate entity) {
        // After clearing, all seventeen slots are NULL. Each null field below is skipped rather
        // than bound, which is how it is stored as NULL.
        stmt.clearBindings();

        String uuid = entity.uuid;
        // A null uuid leaves slot 1 NULL, which the NOT NULL key column rejects on insert.
        if (uuid != null) {
            stmt.bindString(1, uuid);
        }

        String title = entity.title;
        if (title != null) {
            stmt.bindString(2, title);
        }

        String content = entity.content;
        if (content != null) {
            stmt.bindString(3, content);
        }

        Long start = entity.start;
        if (start != null) {
            stmt.bindLong(4, start);
        }

        Long end = entity.end;
        if (end != null) {
            stmt.bindLong(5, end);
        }

        Integer type = entity.type;
        if (type != null) {
            // The Integer is widened to long because SQLiteStatement has only bindLong for whole
            // numbers.
            stmt.bindLong(6, type);
        }

        Long schoolId = entity.schoolId;
        if (schoolId != null) {
            stmt.bindLong(7, schoolId);
        }

        String schoolName = entity.schoolName;
        if (schoolName != null) {
            stmt.bindString(8, schoolName);
        }

        Long lessionId = entity.lessionId;
        if (lessionId != null) {
            stmt.bindLong(9, lessionId);
        }

        String lessionName = entity.lessionName;
        if (lessionName != null) {
            stmt.bindString(10, lessionName);
        }

        Long lessionSchoolId = entity.lessionSchoolId;
        if (lessionSchoolId != null) {
            stmt.bindLong(11, lessionSchoolId);
        }

        String lessionSchoolName = entity.lessionSchoolName;
        if (lessionSchoolName != null) {
            stmt.bindString(12, lessionSchoolName);
        }

        Long lessionTeacherId = entity.lessionTeacherId;
        if (lessionTeacherId != null) {
            stmt.bindLong(13, lessionTeacherId);
        }

        String lessionTeacherName = entity.lessionTeacherName;
        if (lessionTeacherName != null) {
            stmt.bindString(14, lessionTeacherName);
        }

        // isRead is bound without a null check, so every row written here has an explicit IS_READ
        // value.
        stmt.bindLong(15, entity.isRead);

        Long lessonStartTime = entity.lessonStartTime;
        if (lessonStartTime != null) {
            stmt.bindLong(16, lessonStartTime);
        }

        Long lessonEndTime = entity.lessonEndTime;
        if (lessonEndTime != null) {
            stmt.bindLong(17, lessonEndTime);
        }
    }

    /* @inheritdoc */
    @Override
    protected String readKey(Cursor cursor, int offset) {
        return readUuid(cursor, offset);
    }

    protected String readUuid(Cursor cursor, int offset) {
        // Returns null for a NULL UUID column; otherwise it returns the text uuid that serves as
        // the key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /* @inheritdoc */
    @Override
    protected Annunciate readEntity(Cursor cursor, int offset) {
        return readAnnunciate(cursor, offset);
    }

    /**
     * Column k of this entity is read from offset + k. With offset 0, uuid is column 0 and
     * lessonEndTime is column 16; with offset 5, they are columns 5 and 21.
     */
    protected Annunciate readAnnunciate(Cursor cursor, int offset) {
        Annunciate entity = new Annunciate();
        entity.uuid = cursor.getString(offset + 0);
        entity.title = cursor.getString(offset + 1);
        entity.content = cursor.getString(offset + 2);
        // The isNull check turns a NULL column into a null Long instead of relying on what getLong
        // returns for NULL; every Long field here uses the same pattern.
        entity.start = cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3);
        entity.end = cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
        // type and isRead are read with getInt and have no null branch, unlike the Long fields.
        entity.type = cursor.getInt(offset + 5);
        entity.schoolId = cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6);
        entity.schoolName = cursor.getString(offset + 7);
        entity.lessionId = cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8);
        entity.lessionName = cursor.getString(offset + 9);
        entity.lessionSchoolId = cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10);
        entity.lessionSchoolName = cursor.getString(offset + 11);
        entity.lessionTeacherId = cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12);
        entity.lessionTeacherName = cursor.getString(offset + 13);
        entity.isRead = cursor.getInt(offset + 14);
        entity.lessonStartTime = cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15);
        entity.lessonEndTime = cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16);
        return entity;
    }

    /* @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, Annunciate entity, int offset) {
        readInto(cursor, entity, offset);
    }

    /**
     * Refills an existing Annunciate with exactly the mapping of readAnnunciate, so a column
     * change must be made in both methods.
     */
    protected void readInto(Cursor cursor, Annunciate entity, int offset) {
        entity.uuid = cursor.getString(offset + 0);
        entity.title = cursor.getString(offset + 1);
        entity.content = cursor.getString(offset + 2);
        entity.start = cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3);
        entity.end = cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
        entity.type = cursor.getInt(offset + 5);
        entity.schoolId = cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6);
        entity.schoolName = cursor.getString(offset + 7);
        entity.lessionId = cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8);
        entity.lessionName = cursor.getString(offset + 9);
        entity.lessionSchoolId = cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10);
        entity.lessionSchoolName = cursor.getString(offset + 11);
        entity.lessionTeacherId = cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12);
        entity.lessionTeacherName = cursor.getString(offset + 13);
        entity.isRead = cursor.getInt(offset + 14);
        entity.lessonStartTime = cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15);
        entity.lessonEndTime = cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16);
    }

    /* @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Annunciate entity, long rowId) {
        // SQLite's rowId is not used, because the table's key is the UUID text column, not the row
        // id.
        return keyAfterInsert(entity, rowId);
    }

    /* @inheritdoc */
    @Override
    protected String getKey(Annunciate entity) {
        return keyOf(entity);
    }

    protected String keyOf(Annunciate entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.uuid : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    protected String keyAfterInsert(Annunciate entity, long rowId) {
        // Returns the same value as keyOf: the uuid set by the caller before insert, so no field
        // is assigned here.
        return entity != null ? entity.uuid : null;
    }
}
