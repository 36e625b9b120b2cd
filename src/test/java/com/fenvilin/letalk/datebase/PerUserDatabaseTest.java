/*
 * Opens per-user database files through DaoMaster.DatabaseUpgradeHelper and checks that each open
 * reaches DaoMaster.SCHEMA_VERSION. One test shows that writing the same message twice with
 * insertOrReplace leaves one row holding the second write's values. The other builds a file by
 * hand at version 25 and checks what the upgrade drops, empties and keeps, and that the friend
 * table gains a school column. Every read after a write goes through open again, so it comes
 * through a new session from the file rather than from the session that wrote it.
 */
package com.fenvilin.letalk.datebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvilin.letalk.datebase.dao.DaoMaster;
import com.fenvilin.letalk.datebase.dao.DaoSession;
import com.fenvilin.letalk.datebase.dao.GroupDao;
import com.fenvilin.letalk.datebase.dao.MessageDao;
import com.fenvilin.letalk.datebase.dao.SessionDao;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The per-user database letalk_<uid>.db: messages stored and read back, and the schema upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PerUserDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * getWritableDatabase creates the file or upgrades it; asserting the version confirms creation
     * or upgrade ran all the way to the current schema.
     */
    private DaoSession open(String name) {
        SQLiteDatabase db = new DaoMaster.DatabaseUpgradeHelper(context, name, null).getWritableDatabase();
        assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
        return new DaoMaster(db).newSession();
    }

    /**
     * The id is null so greenDAO assigns the row key; buildSessionKey fills the session key, under
     * which the query below finds this message as "1_20".
     */
    private static ChatMessage message(int msgId, int status) {
        ChatMessage m = new ChatMessage(null, msgId, 10L, 20L, null, "你好", 1, 1, status, 1700000000, 1700000001);
        m.buildSessionKey(true);
        m.setUuid("u-" + msgId);
        return m;
    }

    @Test
    public void chatMessageIsStoredAndReadBack() {
        MessageDao dao = open("letalk_7.db").getMessageDao();
        // First write, with status 1; the second write of the same message below carries status 3.
        dao.insertOrReplace(message(501, 1));
        // The server's copy of the same message replaces the local row instead of adding one.
        dao.insertOrReplace(message(501, 3));

        // Read through a new session from a second open, so the row is read from the file rather
        // than from the writing session.
        List<ChatMessage> rows = open("letalk_7.db").getMessageDao().queryBuilder()
                .where(MessageDao.Properties.sessionKey.eq("1_20"), MessageDao.Properties.msgId.eq(501))
                .list();
        assertEquals(1, rows.size());
        ChatMessage read = rows.get(0);
        assertEquals(10L, read.getFromId());
        assertEquals(20L, read.getToId());
        assertEquals("你好", read.getContent());
        // Status 3 shows the second write's values replaced those of the first.
        assertEquals(3, read.getStatus());
        assertEquals(1700000001, read.getUpdated());
        assertEquals("u-501", read.getUuid());
    }

    @Test
    public void upgradeFromVersion25KeepsMessagesAndMigratesTables() {
        // Builds a version-25 file by hand: Friend_Info in its old column layout with no school
        // column, one friend row, then the group, session and message tables made from the current
        // DAO definitions.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("letalk_42.db"), null);
        old.execSQL("CREATE TABLE 'Friend_Info' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'PEER_ID' INTEGER NOT NULL UNIQUE ,"
                + "'MAIN_NAME' TEXT ,'AVATAR' TEXT ,'REMARK' TEXT,'IF_ACTIVE' INTEGER,'VARIFICATION_TEXT' TEXT,'REAL_NAME' TEXT,"
                + "'LE_ID' TEXT,'SEX' INTEGER,'STATUS' INTEGER NOT NULL ,'CREATED' INTEGER NOT NULL ,'UPDATED' INTEGER NOT NULL ,"
                + "'FRIEND_TYPE' INTEGER NOT NULL, 'IS_SYNC' INTEGER NOT NULL DEFAULT 0,'LOCAL_PATH' TEXT);");
        old.execSQL("INSERT INTO Friend_Info (PEER_ID, STATUS, CREATED, UPDATED, FRIEND_TYPE) VALUES (5, 0, 1, 1, 0)");
        // The false argument leaves out IF NOT EXISTS; the file is new, so the table cannot exist
        // yet.
        GroupDao.createTable(old, false);
        old.execSQL("INSERT INTO GroupInfo (PEER_ID, GROUP_TYPE, MAIN_NAME, CREATOR_ID, USER_CNT, VERSION, SHIELD_STATUS, CREATED,"
                + " UPDATED, VERIFY_STATUS) VALUES (9, 1, '一班', 5, 2, 1, 0, 1, 1, 0)");
        SessionDao.createTable(old, false);
        MessageDao.createTable(old, false);
        DaoMaster master = new DaoMaster(old);
        DaoSession session = master.newSession();
        // Message 77 is inserted through a DAO over the old file and is the one the upgrade must
        // keep.
        session.getMessageDao().insert(message(77, 3));
        // Two sessions: "205_-1002", which the upgrade must delete, and "1_20", which points at
        // message 77 and must survive.
        old.execSQL("INSERT INTO Session (SESSION_KEY, PEER_ID, PEER_TYPE, LATEST_MSG_TYPE, LATEST_MSG_ID, TALK_ID, CREATED, UPDATED, STATUS)"
                + " VALUES ('205_-1002', -1002, 205, 0, 0, 0, 1, 1, 0), ('1_20', 20, 1, 1, 77, 10, 1, 1, 3)");
        // Stamping version 25 makes the helper's next open run the upgrade from 25 instead of
        // creating a new schema.
        old.setVersion(25);
        // Closed so the helper reopens the file itself and runs the upgrade on it.
        old.close();

        DaoSession upgraded = open("letalk_42.db");
        // V26 removes the old to-do session, V28 empties the groups, V29 empties the friends.
        assertNull(upgraded.getSessionDao().queryBuilder().where(SessionDao.Properties.sessionKeyColumn.eq("205_-1002")).unique());
        assertEquals(1, upgraded.getSessionDao().count());
        assertEquals(0, upgraded.getGroupDao().count());
        assertEquals(0, upgraded.getFriendDao().count());
        assertEquals(1, upgraded.getMessageDao().count());
        // V29 added the school column, so a friend's schools are stored.
        ContactEntity friend = new ContactEntity(null, 6, "老师", null, null, 1, null, "王", "w6", 1, 0, 2, 2, 0, 0);
        friend.setSchoolJson("[{\"schoolId\":3}]");
        upgraded.getFriendDao().insert(friend);
        // Read back through a new open, so the JSON is shown to reach the new column in the file.
        assertEquals("[{\"schoolId\":3}]", open("letalk_42.db").getFriendDao().load(friend.getId()).getSchoolJson());
    }
}
