/*
 * Stores phone-book contacts in a table of their own, reusing FriendDao's mapping code. greenDAO's
 * DaoConfig takes the table name from this class, so the inherited bind and read methods work on
 * PhoneFriend_Info as long as its columns keep the order and types those methods expect.
 */
package com.fenvilin.letalk.datebase.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PhoneFriend_Info": contacts found through the phone book, stored as ContactEntity
 * with the same columns as Friend_Info.
 */
public class PhoneFriendDao extends FriendDao {

    /**
     * A static field, so it does not override FriendDao's; greenDAO picks it up through the
     * DaoConfig built for this class.
     */
    public static final String TABLENAME = "PhoneFriend_Info";

    /** The Friend_Info properties; greenDAO reads them from this class by name. */
    public static class Properties {
        /**
         * Each entry is the FriendDao Property object itself, so ordinals and column names are
         * shared, and a query built from these uses the same column positions on this table.
         */
        public final static Property id = FriendDao.Properties.id;
        public final static Property peerId = FriendDao.Properties.peerId;
        public final static Property mainName = FriendDao.Properties.mainName;
        public final static Property avatar = FriendDao.Properties.avatar;
        public final static Property remark = FriendDao.Properties.remark;
        public final static Property ifActive = FriendDao.Properties.ifActive;
        public final static Property varificationText = FriendDao.Properties.varificationText;
        public final static Property realName = FriendDao.Properties.realName;
        public final static Property leId = FriendDao.Properties.leId;
        public final static Property sex = FriendDao.Properties.sex;
        public final static Property status = FriendDao.Properties.status;
        public final static Property created = FriendDao.Properties.created;
        public final static Property updated = FriendDao.Properties.updated;
        public final static Property friendType = FriendDao.Properties.friendType;
        public final static Property isSync = FriendDao.Properties.isSync;
        public final static Property localPath = FriendDao.Properties.localPath;
        public final static Property schoolJson = FriendDao.Properties.schoolJson;
    }

    public PhoneFriendDao(DaoConfig config, DaoSession daoSession) {
        // The config passed in decides the table the inherited statements use, so it must be the
        // one created for PhoneFriendDao.
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table, with the columns of Friend_Info.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PEER_ID is UNIQUE with no conflict clause, so a plain insert of a second contact with
        // the same peer id fails with a constraint error; IS_SYNC gets its default 0 only when an
        // INSERT leaves that column out.
        db.execSQL("CREATE TABLE " + constraint + "'PhoneFriend_Info' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'PEER_ID' INTEGER NOT NULL UNIQUE ,'MAIN_NAME' TEXT ," +
                "'AVATAR' TEXT ,'REMARK' TEXT ,'IF_ACTIVE' INTEGER ,'VARIFICATION_TEXT' TEXT ,'REAL_NAME' TEXT ," +
                "'LE_ID' TEXT ,'SEX' INTEGER ,'STATUS' INTEGER NOT NULL ,'CREATED' INTEGER NOT NULL ," +
                "'UPDATED' INTEGER NOT NULL ,'FRIEND_TYPE' INTEGER NOT NULL ,'IS_SYNC' INTEGER NOT NULL DEFAULT 0 ," +
                "'LOCAL_PATH' TEXT ,'SCHOOL_JSON' TEXT);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PhoneFriend_Info'");
    }
}
