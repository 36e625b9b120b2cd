/*
 * Maps GroupEntity objects to rows of the GroupInfo SQLite table through greenDAO's AbstractDao,
 * keyed by the auto-incremented _id column. The static createTable and dropTable build and remove
 * the schema. The base class calls bindValues to write an entity into an insert or update
 * statement, and calls readKey and the two readEntity methods to turn a cursor row back into an
 * entity. All of these share one column order: Properties ordinal n is cursor column offset+n and
 * statement parameter n+1. The DDL string, the bind calls and the reads must therefore list
 * columns in the same sequence.
 */
package com.fenvilin.letalk.datebase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.fenvilin.letalk.datebase.entity.GroupEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class GroupDao extends AbstractDao<GroupEntity, Long> {

    /**
     * Table name spliced into the CREATE and DROP statements below; changing it makes the code
     * address a different table from the one already on the device.
     */
    public static final String TABLENAME = "GroupInfo";

    /**
     * Properties of entity Group.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first constructor argument is the column ordinal and must match the column's place
         * in createTable, because readEntity reads offset+ordinal and bindValues binds ordinal+1.
         * Only id is flagged as primary key, mapped to _id.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property peerId = new Property(1, long.class, "peerId", false, "PEER_ID");
        public final static Property groupType = new Property(2, int.class, "groupType", false, "GROUP_TYPE");
        public final static Property mainName = new Property(3, String.class, "mainName", false, "MAIN_NAME");
        public final static Property avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property creatorId = new Property(5, long.class, "creatorId", false, "CREATOR_ID");
        public final static Property userCnt = new Property(6, int.class, "userCnt", false, "USER_CNT");
        public final static Property version = new Property(7, int.class, "version", false, "VERSION");
        public final static Property shieldStatus = new Property(8, int.class, "shiledStatus", false, "SHIELD_STATUS");
        public final static Property created = new Property(9, int.class, "created", false, "CREATED");
        public final static Property updated = new Property(10, int.class, "updated", false, "UPDATED");
        public final static Property verifyStatus = new Property(11, int.class, "verifyStatus", false, "VERIFY_STATUS");
        /**
         * Ordinals 12 to 18 are declared in createTable without NOT NULL, so stored rows may hold
         * NULL in these columns.
         */
        public static final Property publisherId = new Property(12, Long.class, "publisherId", false, "PUBLISHER_ID");
        public static final Property publishTime = new Property(13, Integer.class, "publishTime", false, "PUBLISH_TIME");
        public static final Property noticeContent = new Property(14, String.class, "noticeContent", false, "NOTICE_CONTENT");
        public static final Property groupStatus = new Property(15, Integer.class, "groupStatus", false, "GROUP_STATUS");
        public static final Property groupOrgId = new Property(16, Integer.class, "groupOrgId", false, "GROUP_ORGID");
        public static final Property groupDptId = new Property(17, Integer.class, "groupDptId", false, "GROUP_DPTID");
        public static final Property autoGroupType = new Property(18, Integer.class, "autoGroupType", false, "GROUP_AUTO_TYPE");
    }


    public GroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'GroupInfo' (...).
        // Calling it on a database that already has the table is then a no-op instead of an SQL
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE " + constraint + "'" + TABLENAME + "' (");
        sb.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT ,");
        // PEER_ID is UNIQUE, so inserting a second row with the same peerId fails with a
        // constraint error instead of adding a duplicate group.
        sb.append("'PEER_ID' INTEGER NOT NULL UNIQUE ,");
        sb.append("'GROUP_TYPE' INTEGER NOT NULL ,");
        sb.append("'MAIN_NAME' TEXT NOT NULL ,");
        sb.append("'AVATAR' TEXT,");
        sb.append("'CREATOR_ID' INTEGER NOT NULL ,");
        sb.append("'USER_CNT' INTEGER NOT NULL ,");
        sb.append("'VERSION' INTEGER NOT NULL ,");
        sb.append("'SHIELD_STATUS' INTEGER NOT NULL ,");
        sb.append("'CREATED' INTEGER NOT NULL ,");
        sb.append("'UPDATED' INTEGER NOT NULL ,");
        sb.append("'VERIFY_STATUS' INTEGER NOT NULL,");
        // These later column names come from Properties, so the DDL and the property definitions
        // cannot drift apart for them.
        sb.append("'" + GroupDao.Properties.publisherId.columnName + "' INTEGER,");
        sb.append("'" + GroupDao.Properties.publishTime.columnName + "' INTEGER,");
        sb.append("'" + GroupDao.Properties.noticeContent.columnName + "' TEXT,");
        sb.append("'" + GroupDao.Properties.groupStatus.columnName + "' INTEGER,");
        sb.append("'" + GroupDao.Properties.groupOrgId.columnName + "' INTEGER,");
        sb.append("'" + GroupDao.Properties.groupDptId.columnName + "' INTEGER,");
        // The last column has no trailing comma because the closing parenthesis follows.
        sb.append("'" + GroupDao.Properties.autoGroupType.columnName + "' INTEGER");
        sb.append(" );");
        db.execSQL(sb.toString());
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true this gives DROP TABLE IF EXISTS 'GroupInfo', which does nothing when
        // the table is absent. With false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupEntity entity) {
        // The statement is reused between entities, so old bindings are cleared first. Any
        // parameter skipped below is then NULL rather than a value left over from the previous
        // entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so _id receives NULL and SQLite assigns the next
        // AUTOINCREMENT row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPeerId());
        stmt.bindLong(3, entity.getGroupType());
        // Android's bindString rejects null, so mainName must be non-null here; this matches the
        // NOT NULL constraint on MAIN_NAME.
        stmt.bindString(4, entity.getMainName());

        // Empty and null avatars are both left unbound and stored as NULL. readEntity turns NULL
        // back into null, so an entity saved with avatar "" reads back with avatar null.
        if (!TextUtils.isEmpty(entity.getAvatar())) {
            stmt.bindString(5, entity.getAvatar());
        }
        stmt.bindLong(6, entity.getCreatorId());
        stmt.bindLong(7, entity.getUserCnt());
        stmt.bindLong(8, entity.getVersion());
        stmt.bindLong(9, entity.getShieldStatus());
        stmt.bindLong(10, entity.getCreated());
        stmt.bindLong(11, entity.getUpdated());
        stmt.bindLong(12, entity.getVerifyStatus());
        // A null publisherId or publishTime leaves parameter 13 or 14 unbound, so that column is
        // stored as NULL.
        Long publisherId = entity.getPublisherId();
        if (publisherId != null) {
            stmt.bindLong(13, publisherId);
        }
        Integer publishTime = entity.getPublishTime();
        if (publishTime != null) {
            stmt.bindLong(14, publishTime);
        }
        // Same rule as avatar: an empty or null notice is stored as NULL.
        if (!TextUtils.isEmpty(entity.getNoticeContent())) {
            stmt.bindString(15, entity.getNoticeContent());
        }
        // Parameters 16 to 19 are bound unconditionally, although their columns are nullable in
        // the schema.
        stmt.bindLong(16, entity.getGroupStatus());
        stmt.bindLong(17, entity.getGroupOrgId());
        stmt.bindLong(18, entity.getGroupDptId());
        stmt.bindLong(19, entity.getAutoGroupType());
    }

    /**
     * Defers straight to AbstractDao and adds no behaviour of its own.
     */
    @Override
    protected void attachEntity(GroupEntity entity) {
        super.attachEntity(entity);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 (_id) of the row that starts at offset; a NULL there yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public GroupEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the row at offset, in Properties order. NULLs are mapped
        // differently per column. avatar and noticeContent become null for NULL or empty text,
        // publisherId and publishTime become -1, and the last four ints become 0. For example, a
        // row with PUBLISH_TIME NULL and GROUP_STATUS NULL yields publishTime -1 and groupStatus
        // 0.
        GroupEntity entity = new GroupEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // peerId
                cursor.getInt(offset + 2), // groupType
                cursor.getString(offset + 3), // mainName
                cursor.isNull(offset + 4) ? null : (TextUtils.isEmpty(cursor.getString(offset + 4)) ? null : cursor.getString(offset + 4)), // avatar
                cursor.getLong(offset + 5), // creatorId
                cursor.getInt(offset + 6), // userCnt
                cursor.getInt(offset + 7), // version
                cursor.getInt(offset + 8), // shiledStatus
                cursor.getInt(offset + 9), // created
                cursor.getInt(offset + 10), // updated
                cursor.getInt(offset + 11), // verifyStatus
                cursor.isNull(offset + 12) ? -1L : cursor.getLong(offset + 12), // publisherId
                cursor.isNull(offset + 13) ? -1 : cursor.getInt(offset + 13), // publishTime
                cursor.isNull(offset + 14) ? null : (TextUtils.isEmpty(cursor.getString(offset + 14)) ? null : cursor.getString(offset + 14)), // noticeContent
                cursor.isNull(offset + 15) ? 0 : cursor.getInt(offset + 15), // groupStatus
                cursor.isNull(offset + 16) ? 0 : cursor.getInt(offset + 16), // groupOrgId
                cursor.isNull(offset + 17) ? 0 : cursor.getInt(offset + 17), // groupDptId
                cursor.isNull(offset + 18) ? 0 : cursor.getInt(offset + 18) // autoGroupType
        );
        return entity;
    }


    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, GroupEntity entity, int offset) {
        // Refreshes an existing entity in place from the row. Unlike the constructor path above, a
        // NULL _id becomes -1, and NULL publisherId and publishTime become null rather than -1.
        entity.setId(cursor.isNull(offset + 0) ? -1L : cursor.getLong(offset + 0));
        entity.setPeerId(cursor.getLong(offset + 1));
        entity.setGroupType(cursor.getInt(offset + 2));
        entity.setMainName(cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : (TextUtils.isEmpty(cursor.getString(offset + 4)) ? null : cursor.getString(offset + 4)));
        entity.setCreatorId(cursor.getLong(offset + 5));
        entity.setUserCnt(cursor.getInt(offset + 6));
        entity.setVersion(cursor.getInt(offset + 7));
        entity.setShieldStatus(cursor.getInt(offset + 8));
        entity.setCreated(cursor.getInt(offset + 9));
        entity.setUpdated(cursor.getInt(offset + 10));
        entity.setVerifyStatus(cursor.getInt(offset + 11));
        entity.setPublisherId(cursor.isNull(offset + 12) ? null : Long.valueOf(cursor.getLong(offset + 12)));
        entity.setPublishTime(cursor.isNull(offset + 13) ? null : Integer.valueOf(cursor.getInt(offset + 13)));
        entity.setNoticeContent(cursor.isNull(offset + 14) ? null : (TextUtils.isEmpty(cursor.getString(offset + 14)) ? null : cursor.getString(offset + 14)));

        // NULL in the last four columns reads as 0, the same as in the constructor path.
        entity.setGroupStatus(cursor.isNull(offset + 15) ? 0 : cursor.getInt(offset + 15));
        entity.setGroupOrgId(cursor.isNull(offset + 16) ? 0 : cursor.getInt(offset + 16));
        entity.setGroupDptId(cursor.isNull(offset + 17) ? 0 : cursor.getInt(offset + 17));
        entity.setAutoGroupType(cursor.isNull(offset + 18) ? 0 : cursor.getInt(offset + 18));

    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(GroupEntity entity, long rowId) {
        // After an insert the new SQLite row id is written back into the entity. An entity
        // inserted with a null id (see bindValues) thereby gets its key, and getKey returns it for
        // later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(GroupEntity entity) {
        // A null entity yields a null key instead of throwing. Otherwise the method returns the
        // id, which may still be null for an entity that has not been inserted.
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
        // Tells AbstractDao that the entity's key can be set, which updateKeyAfterInsert relies on
        // to store the row id.
        return true;
    }

}
