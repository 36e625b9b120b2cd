/*
 * Stores group membership rows in the Group_Memeber table through greenDAO's AbstractDao, keyed by
 * a Long _id. Each row pairs a PEER_ID with a GROUP_ID, plus optional nick and remark text and
 * three nullable int columns. createTable and dropTable manage the schema. bindValues, readKey and
 * both readEntity methods are called by the base class and share one column order, where
 * Properties ordinal n is cursor column offset+n and statement parameter n+1. Empty nick and
 * remark values are written as NULL and read back as null.
 */
package com.fenvilin.letalk.datebase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class GroupMemberDao extends AbstractDao<GroupMemberEntity, Long> {
    public static final String TABLENAME = "Group_Memeber";

    /**
     * Properties of entity GroupMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal order here must match the column order in createTable and in the binds and reads
         * below.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property nick = new Property(1, String.class, "nick", false, "NICK");
        public final static Property remark = new Property(2, String.class, "remark", false, "REMARK");
        public final static Property peerId = new Property(3, long.class, "peerId", false, "PEER_ID");
        public final static Property groupId = new Property(4, long.class, "groupId", false, "GROUP_ID");
        public final static Property groupRole = new Property(5, Integer.class, "groupRole", false, "GROUP_ROLE");
        public final static Property memberOrgId = new Property(6, Integer.class, "groupRole", false, "MEMBER_ORGID");
        public final static Property memberDptId = new Property(7, Integer.class, "groupRole", false, "MEMBER_DPTID");
    }

    public GroupMemberDao(DaoConfig daoConfig, DaoSession daoSession) {
        super(daoConfig, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE " + constraint + "'" + TABLENAME + "' (");
        sb.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT ,");
        sb.append("'NICK' TEXT,");
        sb.append("'REMARK' TEXT,");
        // PEER_ID and GROUP_ID are required but not UNIQUE, alone or together, so the schema
        // itself allows the same peer to appear twice in one group.
        sb.append("'PEER_ID' INTEGER NOT NULL,");
        sb.append("'GROUP_ID' INTEGER NOT NULL,");
        // These three int columns are nullable in the schema, although bindValues binds a number
        // to each.
        sb.append("'GROUP_ROLE' INTEGER,");
        sb.append("'MEMBER_ORGID' INTEGER,");
        sb.append("'MEMBER_DPTID' INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GroupMemberEntity entity) {
        // Clears bindings from the previous use of the reused statement, so skipped parameters
        // become NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound so that SQLite's AUTOINCREMENT picks the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String nick = entity.getNick();
        // Empty or null nick and remark are stored as NULL. For example, nick "" is not bound and
        // later reads back as null.
        if (!TextUtils.isEmpty(nick)) {
            stmt.bindString(2, nick);
        }

        String remark = entity.getRemark();
        if (!TextUtils.isEmpty(remark)) {
            stmt.bindString(3, remark);
        }

        stmt.bindLong(4, entity.getPeerId());
        stmt.bindLong(5, entity.getGroupId());
        // getOrgId and getDptId feed parameters 7 and 8, which are the MEMBER_ORGID and
        // MEMBER_DPTID columns.
        stmt.bindLong(6, entity.getGroupRole());
        stmt.bindLong(7, entity.getOrgId());
        stmt.bindLong(8, entity.getDptId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id from the row's first column; a NULL there yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GroupMemberEntity readEntity(Cursor cursor, int offset) {
        // A NULL _id becomes -1 here, since the local variable is a primitive long.
        long id = cursor.isNull(offset + 0) ? -1 : cursor.getLong(offset + 0);
        String nick = cursor.isNull(offset + 1) ? null : (TextUtils.isEmpty(cursor.getString(offset + 1)) ? null : cursor.getString(offset + 1));
        String remark = cursor.isNull(offset + 2) ? null : (TextUtils.isEmpty(cursor.getString(offset + 2)) ? null : cursor.getString(offset + 2));
        long peerId = cursor.getLong(offset + 3);
        long groupId = cursor.getLong(offset + 4);
        // These nullable columns are read with getInt and no isNull check. Android's cursor
        // windows return 0 for a NULL field, so a NULL role or id comes back as 0.
        int groupRole = cursor.getInt(offset + 5);
        int orgId = cursor.getInt(offset + 6);
        int dptId = cursor.getInt(offset + 7);

        GroupMemberEntity entity = new GroupMemberEntity( //
                id, nick, remark, peerId, groupId, groupRole, orgId, dptId);


        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GroupMemberEntity entity, int offset) {
        // Refreshes an existing entity in place. Unlike the constructor path, a NULL _id is set as
        // null rather than -1.
        entity.setNick(cursor.isNull(offset + 1) ? null : (TextUtils.isEmpty(cursor.getString(offset + 1)) ? null : cursor.getString(offset + 1)));

        entity.setRemark((cursor.isNull(offset + 2) ? null : (TextUtils.isEmpty(cursor.getString(offset + 2)) ? null : cursor.getString(offset + 2))));
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPeerId(cursor.getLong(offset + 3));
        entity.setGroupId(cursor.getLong(offset + 4));
        entity.setGroupRole(cursor.getInt(offset + 5));
        entity.setOrgId(cursor.getInt(offset + 6));
        entity.setDptId(cursor.getInt(offset + 7));

    }

    @Override
    protected Long updateKeyAfterInsert(GroupMemberEntity group, long rowId) {
        // Writes the new row id into the entity, so getKey returns it for later updates and
        // deletes.
        group.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GroupMemberEntity group) {
        // A null entity yields a null key instead of throwing.
        if (group != null) {
            return group.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Lets AbstractDao set the key on the entity, which updateKeyAfterInsert relies on.
        return true;
    }
}
