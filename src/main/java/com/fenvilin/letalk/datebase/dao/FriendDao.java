/*
 * Maps ContactEntity objects to the Friend_Info table for greenDAO. Rows are keyed by an
 * autoincrement _id, and PEER_ID is kept unique and indexed. createTable and dropTable manage the
 * schema. bindValues writes an entity into a prepared statement through its getters, and the two
 * readEntity methods rebuild one through its constructor or refill one through its setters. Most
 * optional text fields are normalised so that empty strings are stored as NULL and NULL or empty
 * values are read back as null, while mainName and schoolJson keep empty strings. The bind
 * position is each Properties ordinal plus one and the cursor offset is the ordinal itself, so all
 * three must keep the same column order.
 */
package com.fenvilin.letalk.datebase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.fenvilin.letalk.datebase.entity.ContactEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "Friend_Info".
 */
public class FriendDao extends AbstractDao<ContactEntity, Long> {

    public static final String TABLENAME = "Friend_Info";

    /**
     * Properties of entity ContactEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only id is flagged as the primary key; ordinals 0 to 16 fix the shared column order.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property peerId = new Property(1, long.class, "peerId", false, "PEER_ID");
        public final static Property mainName = new Property(2, String.class, "mainName", false, "MAIN_NAME");
        public final static Property avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property remark = new Property(4, String.class, "remark", false, "REMARK");
        public final static Property ifActive = new Property(5, Long.class, "ifActive", false, "IF_ACTIVE");
        public final static Property varificationText = new Property(6, String.class, "varificationText", false, "VARIFICATION_TEXT");
        public final static Property realName = new Property(7, String.class, "realName", false, "REAL_NAME");
        public final static Property leId = new Property(8, String.class, "leId", false, "LE_ID");
        public final static Property sex = new Property(9, Integer.class, "sex", false, "SEX");

        /**
         * Ordinals 10 to 14 are primitive ints, matching NOT NULL columns that bindValues always
         * binds.
         */
        public final static Property status = new Property(10, int.class, "status", false, "STATUS");
        public final static Property created = new Property(11, int.class, "created", false, "CREATED");
        public final static Property updated = new Property(12, int.class, "updated", false, "UPDATED");
        public final static Property friendType = new Property(13, int.class, "friendType", false, "FRIEND_TYPE");
        public final static Property isSync = new Property(14, int.class, "isSync", false, "IS_SYNC");
        public final static Property localPath = new Property(15, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property schoolJson = new Property(16, String.class, "schoolJson", false, "SCHOOL_JSON");
    }


    public FriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, both the table and the PEER_ID index are created only when
        // absent, so repeated calls raise no error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PEER_ID is NOT NULL and UNIQUE, so inserting a second row with the same peerId fails.
        // The IS_SYNC default of 0 applies only when a statement leaves that column out.
        db.execSQL("CREATE TABLE " + constraint + "'Friend_Info' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'PEER_ID' INTEGER NOT NULL UNIQUE ," + // 1: peerId
                "'MAIN_NAME' TEXT ," + // 2: mainName
                "'AVATAR' TEXT ," + // 3: avatar
                "'REMARK' TEXT" + // 4: remark
                ",'IF_ACTIVE' INTEGER" + // 5: ifActive
                ",'VARIFICATION_TEXT' TEXT" + // 6: varificationText
                ",'REAL_NAME' TEXT" + // 7: realName
                ",'LE_ID' TEXT" + // 8: leId
                ",'SEX' INTEGER" + // 9: sex

                ",'STATUS' INTEGER NOT NULL " + ",'CREATED' INTEGER NOT NULL " +
                ",'UPDATED' INTEGER NOT NULL " + ",'FRIEND_TYPE' INTEGER NOT NULL" +
                ", 'IS_SYNC' INTEGER NOT NULL DEFAULT 0" + ",'LOCAL_PATH' TEXT" + ",'SCHOOL_JSON' TEXT);");
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_Friend_Info_PEER_ID" +
                " ON Friend_Info" + " (PEER_ID);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Friend_Info'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, ContactEntity entity) {
        // Clearing first makes every skipped position NULL instead of keeping a value bound for an
        // earlier entity on the same statement.
        stmt.clearBindings();

        // A null id leaves _id NULL, so SQLite assigns the next autoincrement value.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // peerId is always bound because PEER_ID is NOT NULL.
        stmt.bindLong(2, entity.getPeerId());

        // mainName is only null-checked, so an empty name is stored as an empty string.
        if (entity.getMainName() != null) {
            stmt.bindString(3, entity.getMainName());
        }

        // TextUtils.isEmpty skips both null and "", so an avatar of "" is stored as NULL. Remark,
        // varificationText, realName, leId and localPath are handled the same way.
        String avatar = entity.getAvatar();
        if (!TextUtils.isEmpty(avatar)) {
            stmt.bindString(4, avatar);
        }
        String remark = entity.getRemark();
        if (!TextUtils.isEmpty(remark)) {
            stmt.bindString(5, remark);
        }
        stmt.bindLong(6, entity.getIfActive());

        String varificationText = entity.getVarificationText();
        if (!TextUtils.isEmpty(varificationText)) {
            stmt.bindString(7, varificationText);
        }

        String realName = entity.getRealName();
        if (!TextUtils.isEmpty(realName)) {
            stmt.bindString(8, realName);
        }

        String leId = entity.getLeId();
        if (!TextUtils.isEmpty(leId)) {
            stmt.bindString(9, leId);
        }

        // A null sex is stored as NULL, which both readEntity methods turn into 3.
        Integer sex = entity.getSex();
        if (sex != null) {
            stmt.bindLong(10, sex);
        }
        // Positions 11 to 15 fill the NOT NULL integer columns and are bound without checks.
        stmt.bindLong(11, entity.getStatus());

        stmt.bindLong(12, entity.getCreated());
        stmt.bindLong(13, entity.getUpdated());
        stmt.bindLong(14, entity.getFriendType());
        stmt.bindLong(15, entity.getIsSync());
        String localPath = entity.getLocalPath();
        if (!TextUtils.isEmpty(localPath)) {
            stmt.bindString(16, localPath);
        }
        String schoolJson = entity.getSchoolJson();
        // schoolJson is only null-checked, so an empty string is stored and read back unchanged.
        if (schoolJson != null) {
            stmt.bindString(17, schoolJson);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public ContactEntity readEntity(Cursor cursor, int offset) {
        // Each normalised text column comes back as null when it is NULL or empty, matching what
        // bindValues skipped; a stored avatar of "" is returned as null. A NULL SEX becomes 3.
        ContactEntity entity = new ContactEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // peerId
                cursor.getString(offset + 2), // mainName
                cursor.isNull(offset + 3) ? null : TextUtils.isEmpty(cursor.getString(offset + 3)) ? null : cursor.getString(offset + 3), // avatar
                cursor.isNull(offset + 4) ? null : TextUtils.isEmpty(cursor.getString(offset + 4)) ? null : cursor.getString(offset + 4), // remark
                cursor.getInt(offset + 5), // ifActive
                cursor.isNull(offset + 6) ? null : TextUtils.isEmpty(cursor.getString(offset + 6)) ? null : cursor.getString(offset + 6), // varificationText
                cursor.isNull(offset + 7) ? null : TextUtils.isEmpty(cursor.getString(offset + 7)) ? null : cursor.getString(offset + 7), // realName
                cursor.isNull(offset + 8) ? null : TextUtils.isEmpty(cursor.getString(offset + 8)) ? null : cursor.getString(offset + 8), // leId
                cursor.isNull(offset + 9) ? 3 : cursor.getInt(offset + 9), // sex
                cursor.getInt(offset + 10), //status
                cursor.getInt(offset + 11), // created
                cursor.getInt(offset + 12), // updated
                cursor.getInt(offset + 13), // type
                cursor.getInt(offset + 14),// isSync
                cursor.isNull(offset + 15) ? null : TextUtils.isEmpty(cursor.getString(offset + 15)) ? null : cursor.getString(offset + 15) // localPath
        );
        // schoolJson is not a constructor argument, so it is set afterwards, and an empty value is
        // kept rather than turned into null.
        entity.setSchoolJson(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, ContactEntity o, int offset) {
        // The cast throws ClassCastException if anything other than a ContactEntity is passed in.
        ContactEntity entity = (ContactEntity) o;
        // Refills the given entity in place, column by column, with the same null and empty-string
        // handling and the same sex default of 3 as the creating overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPeerId(cursor.getLong(offset + 1));
        entity.setMainName(cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : TextUtils.isEmpty(cursor.getString(offset + 3)) ? null : cursor.getString(offset + 3));
        entity.setRemark(cursor.isNull(offset + 4) ? null : TextUtils.isEmpty(cursor.getString(offset + 4)) ? null : cursor.getString(offset + 4));
        entity.setIfActive(cursor.getInt(offset + 5));
        entity.setVarificationText(cursor.isNull(offset + 6) ? null : TextUtils.isEmpty(cursor.getString(offset + 6)) ? null : cursor.getString(offset + 6));
        entity.setRealName(cursor.isNull(offset + 7) ? null : TextUtils.isEmpty(cursor.getString(offset + 7)) ? null : cursor.getString(offset + 7));
        entity.setLeId(cursor.isNull(offset + 8) ? null : TextUtils.isEmpty(cursor.getString(offset + 8)) ? null : cursor.getString(offset + 8));
        entity.setSex(cursor.isNull(offset + 9) ? 3 : cursor.getInt(offset + 9));
        entity.setStatus(cursor.getInt(offset + 10));
        entity.setCreated(cursor.getInt(offset + 11));
        entity.setUpdated(cursor.getInt(offset + 12));
        entity.setFriendType(cursor.getInt(offset + 13));
        entity.setIsSync(cursor.getInt(offset + 14));
        entity.setLocalPath(cursor.isNull(offset + 15) ? null : TextUtils.isEmpty(cursor.getString(offset + 15)) ? null : cursor.getString(offset + 15));
        entity.setSchoolJson(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(ContactEntity o, long rowId) {
        ContactEntity entity = (ContactEntity) o;
        // Stores the row id from the insert as the entity's id, so getKey returns it for later
        // key-based updates and deletes.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(ContactEntity o) {
        // Returns null for a null entity instead of throwing.
        ContactEntity entity = (ContactEntity) o;
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
