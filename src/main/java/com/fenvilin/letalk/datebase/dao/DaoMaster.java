/*
 * Defines the schema version, creates or drops all eight entity tables, and hands out DAO sessions
 * over one open SQLite database. The constructor registers each DAO class so that newSession can
 * pass the resulting config map to DaoSession, which looks entries up by class. OpenHelper builds
 * a brand-new database at SCHEMA_VERSION through createAllTables. DatabaseUpgradeHelper moves an
 * existing database forward through a chain of per-version steps, each of which catches and logs
 * its own SQLException.
 */
package com.fenvilin.letalk.datebase.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltavel.log.watcher.Debugger;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 29): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to AbstractDaoMaster and to SQLiteOpenHelper. When a stored database reports a
     * lower version, the platform calls onUpgrade with that version, so each increase needs a
     * matching oldVersion < N step in DatabaseUpgradeHelper.
     */
    public static final int SCHEMA_VERSION = 29;

    /**
     * Creates underlying database table using DAOs.
     */
    private static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, as onCreate passes it, an already existing table makes the
        // statement fail. The upgrade steps pass true, so any table that survived is left as it
        // is.
        com.fenvilin.letalk.datebase.dao.GroupDao.createTable(db, ifNotExists);
        com.fenvilin.letalk.datebase.dao.GroupMemberDao.createTable(db, ifNotExists);
        com.fenvilin.letalk.datebase.dao.FriendDao.createTable(db, ifNotExists);
        com.fenvilin.letalk.datebase.dao.MessageDao.createTable(db, ifNotExists);
        com.fenvilin.letalk.datebase.dao.FriendRequestInfoDao.createTable(db, ifNotExists);
        com.fenvilin.letalk.datebase.dao.SessionDao.createTable(db, ifNotExists);
        com.fenvilin.letalk.datebase.dao.DraftsDao.createTable(db, ifNotExists);
        com.fenvilin.letalk.datebase.dao.PhoneFriendDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Drops the same eight tables. In this file it is called only from upgradeToV3, with
        // ifExists true and followed at once by createAllTables, so every stored row in them is
        // lost.
        com.fenvilin.letalk.datebase.dao.GroupDao.dropTable(db, ifExists);
        com.fenvilin.letalk.datebase.dao.GroupMemberDao.dropTable(db, ifExists);
        com.fenvilin.letalk.datebase.dao.FriendDao.dropTable(db, ifExists);
        com.fenvilin.letalk.datebase.dao.MessageDao.dropTable(db, ifExists);
        com.fenvilin.letalk.datebase.dao.FriendRequestInfoDao.dropTable(db, ifExists);
        com.fenvilin.letalk.datebase.dao.SessionDao.dropTable(db, ifExists);
        com.fenvilin.letalk.datebase.dao.DraftsDao.dropTable(db, ifExists);
        com.fenvilin.letalk.datebase.dao.PhoneFriendDao.dropTable(db, ifExists);
    }

    /**
     * Each registerDaoClass call adds a DaoConfig keyed by DAO class to daoConfigMap. DaoSession
     * fetches and clones every one of these by class, so a DAO used there but not registered here
     * gives a null lookup and a NullPointerException.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(com.fenvilin.letalk.datebase.dao.GroupDao.class);
        registerDaoClass(com.fenvilin.letalk.datebase.dao.GroupMemberDao.class);
        registerDaoClass(com.fenvilin.letalk.datebase.dao.FriendDao.class);
        registerDaoClass(com.fenvilin.letalk.datebase.dao.MessageDao.class);
        registerDaoClass(com.fenvilin.letalk.datebase.dao.FriendRequestInfoDao.class);
        registerDaoClass(com.fenvilin.letalk.datebase.dao.SessionDao.class);
        registerDaoClass(com.fenvilin.letalk.datebase.dao.DraftsDao.class);
        registerDaoClass(com.fenvilin.letalk.datebase.dao.PhoneFriendDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With the Session identity scope, loading the same key twice within one DaoSession
        // returns the cached entity object rather than a new one.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the scope, for example IdentityScopeType.None to skip entity
        // caching.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(SQLiteDatabase, boolean)} in {@link #onCreate(SQLiteDatabase)}
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        /**
         * Opens the file given by name at SCHEMA_VERSION. Subclasses must still supply onUpgrade,
         * which SQLiteOpenHelper leaves abstract.
         */
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only for a database file that has no version yet. It builds the current layout
            // directly, so none of the upgrade steps apply to it.
            createAllTables(db, false);
        }
    }

    /**
     * 升级数据库
     */
    public static class DatabaseUpgradeHelper extends OpenHelper {

        public DatabaseUpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // These are independent ifs rather than else-if, so every step above oldVersion runs,
            // in ascending order. For example, oldVersion 26 runs upgradeToV27, V28 and V29, while
            // oldVersion 1 runs the whole chain, including the drop-and-recreate in upgradeToV3.
            // newVersion is not consulted, and the chain always ends at the V29 step. Because each
            // step swallows its own SQLException, a failing step does not stop the later ones.
            if (oldVersion < 2) {
                upgradeToV2(db);
            }

            if (oldVersion < 3) {
                upgradeToV3(db);
            }

            if (oldVersion < 4) {
                upgradeToV4(db);
            }
            if (oldVersion < 5) {
                upgradeToV5(db);
            }
            if (oldVersion < 6) {
                upgradeToV6(db);
            }
            if (oldVersion < 7) {
                upgradeToV7(db);
            }
            if (oldVersion < 8) {
                upgradeToV8(db);
            }
            if (oldVersion < 9) {
                upgradeToV9(db);
            }
            if (oldVersion < 10) {
                upgradeToV10(db);
            }
            if (oldVersion < 11) {
                upgradeToV11(db);
            }
            if (oldVersion < 12) {
                upgradeToV12(db);
            }
            if (oldVersion < 13) {
                upgradeToV13(db);
            }

            // No step is tied to version 14. A database at version 13 or 14 starts here at
            // upgradeToV15.
            if (oldVersion < 15) {
                upgradeToV15(db);
            }
            if (oldVersion < 16) {
                upgradeToV16(db);
            }

            if (oldVersion < 17) {
                upgradeToV17(db);
            }
            if (oldVersion < 18) {
                upgradeToV18(db);
            }
            if (oldVersion < 19) {
                upgradeToV19(db);
            }

            if (oldVersion < 20) {
                upgradeToV20(db);
            }

            if (oldVersion < 21) {
                upgradeToV21(db);
            }
            if (oldVersion < 22) {
                upgradeToV22(db);
            }
            if (oldVersion < 23) {
                upgradeToV23(db);
            }
            if (oldVersion < 24) {
                upgradeToV24(db);
            }
            if (oldVersion < 25) {
                upgradeToV25(db);
            }
            if (oldVersion < 26) {
                upgradeToV26(db);
            }
            if (oldVersion < 27) {
                upgradeToV27(db);
            }
            if (oldVersion < 28) {
                upgradeToV28(db);
            }
            if (oldVersion < 29) {
                upgradeToV29(db);
            }
        }


        /**
         * 清空好友表并新增学校字段
         *
         * @param db
         */
        private void upgradeToV29(SQLiteDatabase db) {
            try {
                // Every stored friend row is deleted before the column is added. Both statements
                // share one try, so if the delete throws, the ALTER is not attempted.
                db.execSQL("DELETE FROM 'Friend_Info'");
                // The column name comes from the DAO property, and the text after it becomes the
                // declared column type.
                db.execSQL("ALTER TABLE 'Friend_Info' ADD '" + FriendDao.Properties.schoolJson.columnName + "' SCHOOL_JSON;");
                Debugger.d("DaoMaster", "onUpdate29 end");
            } catch (SQLException e) {
                Debugger.e("DaoMaster", "onUpdate29 e " + e.getMessage());
            }
        }

        /**
         * 清空群组表及群成员表
         *
         * @param db
         */
        private void upgradeToV28(SQLiteDatabase db) {
            try {
                // Empties both group tables but keeps their structure. 'Group_Memeber' is written
                // exactly as the table name used in the other steps of this file.
                db.execSQL("DELETE FROM 'GroupInfo'");
                db.execSQL("DELETE FROM 'Group_Memeber'");
                Debugger.d("DaoMaster", "onUpdate28 end");
            } catch (SQLException e) {
                Debugger.e("DaoMaster", "onUpdate28 e " + e.getMessage());
            }

        }

        /**
         * 群新增三个字段，群成员新增两个字段
         * @param db
         */
        private void upgradeToV27(SQLiteDatabase db) {
            try {
                // All five ALTERs share one try. If one fails, for instance because its column
                // already exists, the remaining ones are skipped.
                db.execSQL("ALTER TABLE 'GroupInfo' ADD '" + GroupDao.Properties.groupOrgId.columnName + "' " + "GROUP_ORGID;");
                db.execSQL("ALTER TABLE 'GroupInfo' ADD '" + GroupDao.Properties.groupDptId.columnName + "' " + "GROUP_DPTID;");
                db.execSQL("ALTER TABLE 'GroupInfo' ADD '" + GroupDao.Properties.autoGroupType.columnName + "' " + "GROUP_AUTO_TYPE;");

                db.execSQL("ALTER TABLE 'Group_Memeber' ADD '" + GroupMemberDao.Properties.memberOrgId.columnName + "' " + "MEMBER_ORGID;");
                db.execSQL("ALTER TABLE 'Group_Memeber' ADD '" + GroupMemberDao.Properties.memberDptId.columnName + "' " + "MEMBER_DPTID;");
            } catch (SQLException e) {
                Debugger.e("DaoMaster", "onUpdate27 e " + e.getMessage());
            }
        }

        /**
         * 删除会话 205_-1002
         *
         * @param db
         */
        private void upgradeToV26(SQLiteDatabase db) {
            try {
                Debugger.d("DaoMaster", "delete to do message sessionDao of database");
                // String concatenation produces the key literal '205_-1002', and only Session rows
                // whose key column equals it are removed.
                db.execSQL("DELETE FROM 'Session' WHERE  " + SessionDao.Properties.sessionKeyColumn.columnName + "= '205" + "_" + "-1002'");
            } catch (SQLException e) {
                Debugger.e("DaoMaster", "onUpdate23 e " + e.getMessage());
            }
        }

        /**
         * 删除数据库中表
         *
         * @param db
         */
        private void upgradeToV25(SQLiteDatabase db) {
            try {
                // IF EXISTS keeps these drops from failing when the tables were never created.
                db.execSQL("DROP TABLE IF EXISTS 'T_ANNUNCIATE'");
                db.execSQL("DROP TABLE IF EXISTS 'T_ANNUNCIATE_ANNEX'");
            } catch (SQLException e) {
                Debugger.e("DaoMaster", "onUpdate24 e " + e.getMessage());
            }
        }

        /**
         * 删除数据库中表
         *
         * @param db
         */
        private void upgradeToV24(SQLiteDatabase db) {
            try {
                db.execSQL("DROP TABLE IF EXISTS 't_find'");
            } catch (SQLException e) {
                Debugger.e("DaoMaster", "onUpdate24 e " + e.getMessage());
            }
        }

        private void upgradeToV23(SQLiteDatabase db) {
            // Concatenation builds a single WHERE clause that matches either key literal,
            // '7_-1002' or '8_-1003'.
            try {
//直接删除这两个会话
                db.execSQL("DELETE FROM 'Session' WHERE  " + SessionDao.Properties.sessionKeyColumn.columnName + "= '7" + "_" + "-1002' OR " + SessionDao.Properties.sessionKeyColumn.columnName + "= '8" + "_" + "-1003'");
            } catch (SQLException e) {
                Debugger.e("DaoMaster", "onUpdate23 e " + e.getMessage());
            }
        }

        private void upgradeToV22(SQLiteDatabase db) {
            try {
                db.execSQL("DROP TABLE IF EXISTS 'SystemMessage_Info'");
            } catch (SQLException e) {
                Debugger.e("DaoMaster", "onUpdate22 e " + e.getMessage());
            }
        }

        /**
         * 会话表新增三个字段
         *
         * @param db
         */
        private void upgradeToV21(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE 'Session' ADD '" + SessionDao.Properties.typeNameColumn.columnName + "' " + "TYPE_NAME;");
                db.execSQL("ALTER TABLE 'Session' ADD '" + SessionDao.Properties.coverImgColumn.columnName + "' " + "COVER_IMG;");
                db.execSQL("ALTER TABLE 'Session' ADD '" + SessionDao.Properties.switchImgColumn.columnName + "' " + "SWITCH_IMG;");
            } catch (SQLException e) {
                Debugger.e("DaoMaster", "onUpdate21 e " + e.getMessage());
            }
        }

        private void upgradeToV20(SQLiteDatabase db) {
            try {
                // A plain ALTER TABLE ADD has no existence check, so running it against a table
                // that already has the column throws. The exception is only logged.
                db.execSQL("ALTER TABLE 'Group_Memeber' ADD '" + GroupMemberDao.Properties.groupRole.columnName + "' " + "INTEGER;");
            } catch (SQLException e) {
                Debugger.e("DaoMaster", "onUpdate20 e " + e.getMessage());
            }
        }

        private void upgradeToV19(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE 'GroupInfo' ADD '" + GroupDao.Properties.groupStatus.columnName + "' " + "INTEGER;");
            } catch (SQLException e) {
                Debugger.e("DaoMaster", "onUpdate19 e " + e.getMessage());
            }
        }

        private void upgradeToV18(SQLiteDatabase db) {
            try {
                // Without IF NOT EXISTS, an index already named GROUP_ID_INDEX makes this
                // statement throw. The exception is logged and the chain continues.
                db.execSQL("CREATE INDEX GROUP_ID_INDEX  on Group_Memeber(" + GroupMemberDao.Properties.groupId.columnName + ")");
            } catch (SQLException e) {
                Debugger.e("DaoMaster", "onUpdate18 e " + e.getMessage());
            }
        }

        private void upgradeToV17(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE 'GroupInfo' ADD '" + GroupDao.Properties.publisherId.columnName + "' " + "INTEGER;");
                db.execSQL("ALTER TABLE 'GroupInfo' ADD '" + GroupDao.Properties.publishTime.columnName + "' " + "INTEGER;");
                db.execSQL("ALTER TABLE 'GroupInfo' ADD '" + GroupDao.Properties.noticeContent.columnName + "' " + "INTEGER;");
            } catch (SQLException e) {
                Debugger.e("DaoMaster", "onUpdate17 e " + e.getMessage());
            }
        }

        public void upgradeToV16(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE 'Message' ADD '" + MessageDao.Properties.text.columnName + "' TEXT;");
            } catch (SQLException e) {
                Debugger.e("DaoMaster", "onUpdate16 e " + e.getMessage());
            }
        }

        private void upgradeToV15(SQLiteDatabase db) {
            try {
                // The drop and the create sit in separate try blocks, so a failed drop still lets
                // the table be created. Failures here are also posted to CrashReport, unlike the
                // steps that only log.
                GroupDao.dropTable(db, true);
            } catch (SQLException e) {
                CrashReport.postCatchedException(e);
                Debugger.e("DaoMaster", "onUpdate15 e " + e.getMessage());
            }
            try {
                GroupDao.createTable(db, true);
            } catch (SQLException e) {
                CrashReport.postCatchedException(e);
                Debugger.e("DaoMaster", "onUpdate15 e " + e.getMessage());
            }
        }

        private void upgradeToV13(SQLiteDatabase db) {
            // One try covers the whole step, so any failure skips everything after it, including
            // PhoneFriendDao.createTable.
            try {
                db.execSQL("DROP TABLE IF EXISTS 'Friend_Info'");
                FriendDao.createTable(db, true);
                db.execSQL("DROP TABLE IF EXISTS 'T_CHILD'");
                db.execSQL("DROP TABLE IF EXISTS 'T_MANAGER_CLASS'");
                db.execSQL("DROP TABLE IF EXISTS 'T_PARENT'");
                db.execSQL("DROP TABLE IF EXISTS 'Friend_Info1'");
                db.execSQL("DROP TABLE IF EXISTS 'T_ROLE_SCHOOL'");
                db.execSQL("DROP TABLE IF EXISTS 'T_STUDENT_CLASS'");
                db.execSQL("DROP TABLE IF EXISTS 'T_SUBECT'");
                db.execSQL("DROP TABLE IF EXISTS 'T_TEACH_CLASS'");
                // With ifNotExists true, this call does nothing when the createTable call above
                // already built the table.
                FriendDao.createTable(db, true);
                PhoneFriendDao.createTable(db, true);
            } catch (SQLException e) {
                CrashReport.postCatchedException(e);
                Debugger.e("DaoMaster", "onUpdate13 e " + e.getMessage());
            }
        }

        private void upgradeToV12(SQLiteDatabase db) {
            // The first try drops the drafts table and two other tables, then deletes the Session
            // rows keyed '5_-1000' and '6_-1001'. A failure there skips the rest of that block but
            // not the recreate below.
            try {
                DraftsDao.dropTable(db, true);
                db.execSQL("DROP TABLE IF EXISTS 'T_GTASK'");
                db.execSQL("DROP TABLE IF EXISTS 'T_NOTIFY'");
                db.execSQL("DELETE FROM 'Session' WHERE  " + SessionDao.Properties.sessionKeyColumn.columnName + "= '5" + "_" + "-1000' OR " + SessionDao.Properties.sessionKeyColumn.columnName + "= '6" + "_" + "-1001'");
            } catch (SQLException e) {
                CrashReport.postCatchedException(e);
                Debugger.e("DaoMaster", "onUpdate12 dropTable e " + e.getMessage());
            }
            try {
                DraftsDao.createTable(db, true);
            } catch (SQLException e) {
                CrashReport.postCatchedException(e);
                Debugger.e("DaoMaster", "onUpdate12 createTable e " + e.getMessage());
            }
        }

        private void upgradeToV11(SQLiteDatabase db) {
        }

        private void upgradeToV10(SQLiteDatabase db) {
        }

        private void upgradeToV9(SQLiteDatabase db) {
        }

        private void upgradeToV8(SQLiteDatabase db) {
        }

        private void upgradeToV7(SQLiteDatabase db) {
            try {
                // Adds the extra column to the drafts table. On this chain, upgradeToV6 creates
                // that table just before this step runs.
                db.execSQL("ALTER TABLE 'Drafts_Info' ADD '" + DraftsDao.Properties.extra.columnName + "' TEXT;");
            } catch (SQLException e) {
                Debugger.e("DaoMaster", "onUpdateV7  e " + e.getMessage());
            }
        }

        /**
         * 新增草稿箱表及手机好友表
         *
         * @param db
         */
        private void upgradeToV6(SQLiteDatabase db) {
            try {
                // With ifNotExists true, either table is left untouched if it already exists. One
                // try covers both calls, so a failure on the drafts table skips the phone-friend
                // table.
                DraftsDao.createTable(db, true);
                PhoneFriendDao.createTable(db, true);
            } catch (SQLException e) {
                Debugger.e("DaoMaster", "onUpdateV6  e " + e.getMessage());
            }
        }

        /**
         * 直接更新表
         *
         * @param db
         */
        private void upgradeToV2(SQLiteDatabase db) {
            try {
                // Both columns share one try. If LEKEVAL already exists, the EXPVAL ALTER is
                // skipped.
                db.execSQL("ALTER TABLE 'Friend_Info' ADD 'LEKEVAL' INTEGER;");
                db.execSQL("ALTER TABLE 'Friend_Info' ADD 'EXPVAL' INTEGER;");
            } catch (SQLException e) {
                Debugger.e("DaoMaster", "onUpgradeV2  e " + e.getMessage());
            }
        }

        /**
         * 删除并重建所有表
         *
         * @param db
         */
        private void upgradeToV3(SQLiteDatabase db) {
            try {
                // Discards every row in the eight tables, and a failed drop also skips the
                // recreate. Later steps then alter these new tables. If a column they add is
                // already present, that step's SQLException is logged and the chain moves on.
                DaoMaster.dropAllTables(db, true);
                DaoMaster.createAllTables(db, true);
            } catch (SQLException e) {
                Debugger.e("DaoMaster", "onUpgradeV3  e " + e.getMessage());
            }
        }

        /**
         * 新增好友认证邮箱字段
         *
         * @param db
         */
        public void upgradeToV4(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE 'Friend_Info' ADD if not exists 'UN_AUTH_EMAIL' TEXT;");
            } catch (SQLException e) {
                Debugger.e("DaoMaster", "onUpdateV4  e " + e.getMessage());
            }
        }

        public void upgradeToV5(SQLiteDatabase db) {
        }
    }
}
