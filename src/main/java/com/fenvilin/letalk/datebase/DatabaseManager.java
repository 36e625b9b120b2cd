/*
 * Keeps one user's chat data in a local SQLite database through greenDAO: friends, groups and
 * their members, sessions, messages, friend requests and drafts. The single shared instance is
 * bound to one database file per logged-in user by init. Until then isInitialized is false, and
 * most methods return null, 0 or an empty list, or do nothing. Each call opens a fresh DaoSession
 * over the helper's database, so no entity cache is shared between calls. Writes use either DAO
 * insertOrReplace or hand-built ContentValues inside explicit transactions that merge with
 * existing rows. Stored message rows are mapped by display type to typed message objects before
 * they are returned.
 */
package com.fenvilin.letalk.datebase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.datebase.dao.DaoMaster;
import com.fenvilin.letalk.datebase.dao.DaoSession;
import com.fenvilin.letalk.datebase.dao.DraftsDao;
import com.fenvilin.letalk.datebase.dao.FriendDao;
import com.fenvilin.letalk.datebase.dao.FriendRequestInfoDao;
import com.fenvilin.letalk.datebase.dao.GroupDao;
import com.fenvilin.letalk.datebase.dao.GroupMemberDao;
import com.fenvilin.letalk.datebase.dao.MessageDao;
import com.fenvilin.letalk.datebase.dao.SessionDao;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.DraftEntity;
import com.fenvilin.letalk.datebase.entity.FriendRequestInfo;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.datebase.entity.SessionEntity2;
import com.fenvilin.letalk.http.entity.setting.RemarkInfo;
import com.fenvilin.letalk.imservice.entity.ApplyJoinGroupMessage;
import com.fenvilin.letalk.imservice.entity.AtMessage;
import com.fenvilin.letalk.imservice.entity.AudioMessage;
import com.fenvilin.letalk.imservice.entity.ChatRecordMessage;
import com.fenvilin.letalk.imservice.entity.GroupManagerChangeMessage;
import com.fenvilin.letalk.imservice.entity.ImageMessage;
import com.fenvilin.letalk.imservice.entity.InviteMessage;
import com.fenvilin.letalk.imservice.entity.NoticeMessage;
import com.fenvilin.letalk.imservice.entity.NotFriendTipMessage;
import com.fenvilin.letalk.imservice.entity.RemindMessage;
import com.fenvilin.letalk.imservice.entity.ShareMessage;
import com.fenvilin.letalk.imservice.entity.TextMessage;
import com.fenvilin.letalk.imservice.entity.TextMessage2;
import com.fenvilin.letalk.imservice.entity.TextMessage3;
import com.fenvilin.letalk.imservice.entity.VerifyMemberMessage;
import com.fenvilin.letalk.imservice.entity.VideoMessage;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.support.MessageIdGenerator;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class DatabaseManager {
    private static final String TAG = "DBInterface";

    /**
     * context and loginUserId record which database the helper was opened for. init compares
     * against them to decide whether to reopen, and closeHelper resets them to null and 0.
     */
    private Context context = null;
    private long loginUserId = 0;
    /**
     * A null helper means no database is open. isInitialized and both session getters rely on
     * this.
     */
    private DaoMaster.DatabaseUpgradeHelper dbHelper;
    /**
     * Monitor shared by closeHelper, saveMessages and getMessageByUuid. A batch save or uuid
     * lookup cannot overlap the helper being closed. This is a separate monitor from the instance
     * monitor used by the synchronized friend and group methods.
     */
    private static final Object lock = new Object();

    /**
     * volatile so that the double-checked locking in getInstance never hands out a reference to an
     * instance that is only partly built.
     */
    private static volatile DatabaseManager instance = null;

    /**
     * Lazily creates the instance. The second null check inside the class lock stops two threads
     * that both passed the first check from each creating an instance.
     */
    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    private DatabaseManager() {
    }

    /**
     * Closes the helper and clears the user binding under lock. Afterwards isInitialized is false
     * until init opens a new helper. The only shown caller is init.
     */
    private void closeHelper() {
        Debugger.d(TAG, "close, mOpenHelper is " + dbHelper);
        synchronized (lock) {
            if (dbHelper != null) {
                dbHelper.close();
                dbHelper = null;
                context = null;
                loginUserId = 0;
            }
        }
    }

    /**
     * A null context or a user id of 0 or less throws instead of opening a database. A repeat call
     * with the same context and user keeps the existing helper. Switching either one closes the
     * old helper first.
     */
    public void init(Context context, long loginUserId) {
        if (context == null || loginUserId <= 0L) {
            throw new RuntimeException("#DBInterface# init DB exception!");
        }
        Debugger.d(TAG, "initDbHelp, mLoginUserId is " + this.loginUserId + ", loginId is " + loginUserId);
        if (this.context != context || this.loginUserId != loginUserId) {
            closeHelper();
            this.context = context;
            this.loginUserId = loginUserId;

            // One database file per user id: user 42 gets letalk_42.db. Switching users therefore
            // never mixes their data.
            String databaseName = "letalk_" + loginUserId + ".db";
            dbHelper = new DaoMaster.DatabaseUpgradeHelper(context, databaseName, null);
        }
    }

    /**
     * Copies the field to a local before checking it, so the null test and the use see the same
     * helper even if another thread clears the field in between. Each call builds a new DaoMaster
     * and session.
     */
    private DaoSession getReadableSession() {
        DaoMaster.DatabaseUpgradeHelper helper = dbHelper;
        if (helper == null) throw new RuntimeException("Database is not initialized! ");
        SQLiteDatabase db = helper.getReadableDatabase();
        DaoMaster master = new DaoMaster(db);
        return master.newSession();
    }

    /**
     * Same as getReadableSession but over the writable database. Callers in this class use both
     * kinds interchangeably for reads.
     */
    private DaoSession getWritableSession() {
        DaoMaster.DatabaseUpgradeHelper helper = dbHelper;
        if (helper == null) throw new RuntimeException("Database is not initialized! ");
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster master = new DaoMaster(db);
        return master.newSession();
    }

    /**
     * True from the first successful init. Only closeHelper clears it, and closeHelper runs only
     * while init is switching to another database.
     */
    public boolean isInitialized() {
        return dbHelper == null ? Boolean.FALSE : Boolean.TRUE;
    }

    /********************************
     * 好友列表
     ********************************/

    public List<ContactEntity> getFriendList() {
        // Returns only friends whose status is 0. markFriendDeleted sets status to -1, which
        // removes a friend from this list without deleting the row. Returns an empty list, not
        // null, when the database is not open.
        if (!isInitialized()) return new ArrayList<>();
        FriendDao dao = getReadableSession().getFriendDao();
        return dao.queryBuilder()
                .where(FriendDao.Properties.status.eq(0))
                .list();
    }

    /**
     * unique() expects at most one row per peerId. saveFriend's look-up-then-insert-or-update
     * keeps it that way.
     */
    public ContactEntity getFriendByPeerId(long peerId) {
        if (!isInitialized()) return null;
        FriendDao dao = getReadableSession().getFriendDao();
        return dao.queryBuilder()
                .where(FriendDao.Properties.peerId.eq(peerId))
                .unique();
    }

    /**
     * Merges one friend into Friend_Info inside its own transaction. The method is synchronized on
     * the instance, and saveFriends holds the same monitor while it calls this repeatedly. Any
     * exception is printed and swallowed. Because the transaction is then never marked successful,
     * endTransaction rolls the partial write back.
     */
    public synchronized void saveFriend(ContactEntity friend) {
        if (!isInitialized() || friend == null) return;
        SQLiteDatabase db = getWritableSession().getDatabase();
        FriendDao dao = getWritableSession().getFriendDao();
        db.beginTransaction();
        try {

            // 先查找相同的数据，如果有，直接更新
            ContactEntity saved = dao.queryBuilder()
                    .where(FriendDao.Properties.peerId.eq(friend.getPeerId()))
                    .unique();
            // No existing row means every column is written, including peerId. Otherwise the row
            // is updated in place, keyed by peerId.
            if (saved == null) {
                ContentValues values = new ContentValues();
                values.put(FriendDao.Properties.peerId.columnName, friend.getPeerId());
                values.put(FriendDao.Properties.mainName.columnName, friend.getMainName());
                values.put(FriendDao.Properties.avatar.columnName, friend.getAvatar());
                values.put(FriendDao.Properties.ifActive.columnName, friend.getIfActive());
                values.put(FriendDao.Properties.realName.columnName, friend.getRealName());
                values.put(FriendDao.Properties.leId.columnName, friend.getLeId());
                values.put(FriendDao.Properties.sex.columnName, friend.getSex());
                values.put(FriendDao.Properties.varificationText.columnName, friend.getVarificationText());
                values.put(FriendDao.Properties.status.columnName, friend.getStatus());
                values.put(FriendDao.Properties.created.columnName, friend.getCreated());
                values.put(FriendDao.Properties.updated.columnName, friend.getUpdated());
                values.put(FriendDao.Properties.friendType.columnName, friend.getFriendType());
                values.put(FriendDao.Properties.isSync.columnName, friend.getIsSync());
                values.put(FriendDao.Properties.localPath.columnName, friend.getLocalPath());
                values.put(FriendDao.Properties.remark.columnName, friend.getRemark());
                values.put(FriendDao.Properties.schoolJson.columnName, friend.getSchoolJson());
                db.insert("Friend_Info", null, values);
            } else {
                ContentValues values = new ContentValues();
                values.put(FriendDao.Properties.mainName.columnName, friend.getMainName());
                values.put(FriendDao.Properties.avatar.columnName, friend.getAvatar());
                values.put(FriendDao.Properties.ifActive.columnName, friend.getIfActive());
                values.put(FriendDao.Properties.realName.columnName, friend.getRealName());
                values.put(FriendDao.Properties.leId.columnName, friend.getLeId());
                values.put(FriendDao.Properties.sex.columnName, friend.getSex());
                // An empty incoming verification text keeps the stored one. Stored "hello" with
                // incoming "" stays "hello", while incoming "hi" replaces it.
                values.put(FriendDao.Properties.varificationText.columnName, TextUtils.isEmpty(friend.getVarificationText()) ? saved.getVarificationText() : friend.getVarificationText());
                values.put(FriendDao.Properties.status.columnName, friend.getStatus());
                values.put(FriendDao.Properties.created.columnName, friend.getCreated());
                values.put(FriendDao.Properties.updated.columnName, friend.getUpdated());
                values.put(FriendDao.Properties.friendType.columnName, friend.getFriendType());
                values.put(FriendDao.Properties.isSync.columnName, friend.getIsSync());
                values.put(FriendDao.Properties.remark.columnName, friend.getRemark());
                values.put(FriendDao.Properties.localPath.columnName, friend.getLocalPath());
                // schoolJson is likewise only overwritten when the incoming value is non-empty.
                // The other columns always take the incoming values, even null ones.
                if (!TextUtils.isEmpty(friend.getSchoolJson())) {
                    values.put(FriendDao.Properties.schoolJson.columnName, friend.getSchoolJson());
                }
                db.update("Friend_Info", values, FriendDao.Properties.peerId.columnName + "=" + friend.getPeerId(), null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Checks the database is still open and in a transaction before ending it, so the
            // finally block does not fail on a database whose transaction never began or that was
            // closed.
            if (db.isOpen() && db.inTransaction()) db.endTransaction();
        }
    }

    /**
     * Each friend gets its own transaction through saveFriend. A failing entry is rolled back
     * alone and does not undo the others.
     */
    public synchronized void saveFriends(List<ContactEntity> friends) {
        if (friends.size() > 0) {
            for (ContactEntity friend : friends) {
                saveFriend(friend);
            }
        }
    }

    // 获取最大的更新好友时间
    public int getLastFriendUpdated() {
        // Finds the newest update time among friends with status 0, by sorting on updated
        // descending and taking one row. Returns 0 when there are none or the database is not
        // open.
        if (!isInitialized()) return 0;
        FriendDao dao = getReadableSession().getFriendDao();
        ContactEntity friend = dao.queryBuilder()
                .where(FriendDao.Properties.status.eq(0))
                .orderDesc(FriendDao.Properties.updated)
                .limit(1)
                .unique();
        return friend == null ? 0 : friend.getUpdated();
    }

    /********************************
     * 群列表
     ********************************/

    public List<GroupEntity> getGroupList() {
        // Loads every group, then runs one member query per group and attaches the result. Unlike
        // getFriendList, it returns null when the database is not open.
        if (!isInitialized()) return null;
        List<GroupEntity> groups = getReadableSession().getGroupDao().loadAll();
        GroupMemberDao memberDao = getReadableSession().getGroupMemberDao();
        for (GroupEntity group : groups) {
            group.setMemberList(memberDao
                    .queryBuilder()
                    .where(GroupMemberDao.Properties.groupId.eq(group.getPeerId()))
                    .list());
        }
        return groups;
    }

    /**
     * Upserts each group and reconciles its member rows. Each group runs in its own transaction,
     * so a failure rolls back only that group's row and member changes, and the loop moves on. Any
     * exception is printed and swallowed, including one raised when a group's member list is null.
     */
    public synchronized void saveGroups(List<GroupEntity> entityList) {
        if (!isInitialized() || entityList.size() <= 0) return;

        for (GroupEntity group : entityList) {

            SQLiteDatabase db = getWritableSession().getDatabase();
            GroupDao dao = getWritableSession().getGroupDao();
            db.beginTransaction();
            try {
                // 插入群组
                GroupEntity saved = dao
                        .queryBuilder()
                        .where(GroupDao.Properties.peerId.eq(group.getPeerId()))
                        .unique();

                // New groups get every column. Existing rows are rewritten with the incoming
                // values, except created and updated, which keep their stored values.
                if (saved == null) {
                    ContentValues values = new ContentValues();
                    values.put(GroupDao.Properties.peerId.columnName, group.getPeerId());
                    values.put(GroupDao.Properties.mainName.columnName, group.getMainName());
                    values.put(GroupDao.Properties.groupType.columnName, group.getGroupType());
                    values.put(GroupDao.Properties.avatar.columnName, group.getAvatar());
                    values.put(GroupDao.Properties.creatorId.columnName, group.getCreatorId());
                    values.put(GroupDao.Properties.userCnt.columnName, group.getUserCnt());
                    values.put(GroupDao.Properties.version.columnName, group.getVersion());
                    values.put(GroupDao.Properties.shieldStatus.columnName, group.getShieldStatus());
                    values.put(GroupDao.Properties.created.columnName, group.getCreated());
                    values.put(GroupDao.Properties.updated.columnName, group.getUpdated());
                    values.put(GroupDao.Properties.verifyStatus.columnName, group.getVerifyStatus());
                    values.put(GroupDao.Properties.publisherId.columnName, group.getPublisherId());
                    values.put(GroupDao.Properties.publishTime.columnName, group.getPublishTime());
                    values.put(GroupDao.Properties.noticeContent.columnName, group.getNoticeContent());
                    values.put(GroupDao.Properties.groupStatus.columnName, group.getGroupStatus());
                    values.put(GroupDao.Properties.groupOrgId.columnName, group.getGroupOrgId());
                    values.put(GroupDao.Properties.groupDptId.columnName, group.getGroupDptId());
                    values.put(GroupDao.Properties.autoGroupType.columnName, group.getAutoGroupType());
                    db.insert("GroupInfo", null, values);
                } else {
                    ContentValues values = new ContentValues();
                    values.put(GroupDao.Properties.peerId.columnName, group.getPeerId());
                    values.put(GroupDao.Properties.mainName.columnName, group.getMainName());
                    values.put(GroupDao.Properties.groupType.columnName, group.getGroupType());
                    values.put(GroupDao.Properties.avatar.columnName, group.getAvatar());
                    values.put(GroupDao.Properties.userCnt.columnName, group.getUserCnt());
                    values.put(GroupDao.Properties.version.columnName, group.getVersion());
                    values.put(GroupDao.Properties.shieldStatus.columnName, group.getShieldStatus());
                    values.put(GroupDao.Properties.creatorId.columnName, group.getCreatorId());
                    values.put(GroupDao.Properties.verifyStatus.columnName, group.getVerifyStatus());
                    values.put(GroupDao.Properties.publisherId.columnName, group.getPublisherId());
                    values.put(GroupDao.Properties.publishTime.columnName, group.getPublishTime());
                    values.put(GroupDao.Properties.noticeContent.columnName, group.getNoticeContent());
                    values.put(GroupDao.Properties.groupStatus.columnName, group.getGroupStatus());
                    values.put(GroupDao.Properties.groupOrgId.columnName, group.getGroupOrgId());
                    values.put(GroupDao.Properties.groupDptId.columnName, group.getGroupDptId());
                    values.put(GroupDao.Properties.autoGroupType.columnName, group.getAutoGroupType());
                    db.update("GroupInfo", values, GroupDao.Properties.peerId.columnName + "=" + group.getPeerId(), null);
                }

                // 插入群成员
                List<GroupMemberEntity> oldMembers = getReadableSession().getGroupMemberDao()
                        .queryBuilder()
                        .where(GroupMemberDao.Properties.groupId.eq(group.getPeerId()))
                        .list();

                // Member reconciliation is a set difference on GroupMemberEntity equality. With
                // stored {a,b,c} and incoming {b,c,d}, a is deleted, d is inserted, and the stored
                // rows for b and c are left untouched.
                Set<GroupMemberEntity> oldMemberSet = new HashSet<>(oldMembers);
                Set<GroupMemberEntity> newMemberSet = new HashSet<>(group.getMemberList());

                /**
                 * Sets the difference between two sets
                 * Examples: <br />
                 * <br /> {[a,b,c], [b,c,d]} -> [a]
                 */
                Set<GroupMemberEntity> removedMembers;

                // 原有成员中不在新成员列表里的成员
                removedMembers = new HashSet<>(oldMembers);
                removedMembers.removeAll(newMemberSet);

                // newMemberSet is rebuilt before the removal, so oldMemberSet and the earlier
                // removedMembers computation are not affected by it.
                newMemberSet = new HashSet<>(newMemberSet);
                newMemberSet.removeAll(oldMemberSet);

                /*
                  * keep the remark of the existing user
                  */

                for (GroupMemberEntity lastMember : removedMembers) {
                    // If equals treats a stored member and an incoming one with the same peerId as
                    // different, that member appears in both sets. Its stored remark is copied
                    // onto the incoming entity before the old row is deleted and the new one
                    // inserted.
                    for (GroupMemberEntity addedMember : newMemberSet) {
                        if (lastMember.getPeerId() == addedMember.getPeerId()) {
                            addedMember.setRemark(lastMember.getRemark());
                        }
                    }
                }


                /*
                  * delete the old members
                  */

                for (GroupMemberEntity old : removedMembers) {
                    // Deletes by group and member peerId, so every row for that member in this
                    // group goes.
                    db.delete("Group_Memeber",
                            GroupMemberDao.Properties.groupId.columnName + "=" + group.getPeerId() + " and "
                                    + GroupMemberDao.Properties.peerId.columnName + "=" + old.getPeerId(), null);

                }

                /*
                  * save the new members
                  */

                for (GroupMemberEntity member : newMemberSet) {
                    // The inserted row takes groupId from the member entity itself, not from the
                    // group being saved.
                    ContentValues values = new ContentValues();
                    values.put(GroupMemberDao.Properties.groupId.columnName, member.getGroupId());
                    values.put(GroupMemberDao.Properties.nick.columnName, member.getNick());
                    values.put(GroupMemberDao.Properties.peerId.columnName, member.getPeerId());
                    values.put(GroupMemberDao.Properties.groupRole.columnName, member.getGroupRole());
                    values.put(GroupMemberDao.Properties.remark.columnName, member.getRemark());
                    values.put(GroupMemberDao.Properties.memberOrgId.columnName, member.getOrgId());
                    values.put(GroupMemberDao.Properties.memberDptId.columnName, member.getDptId());
                    db.insert("Group_Memeber", null, values);
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db.isOpen() && db.inTransaction()) db.endTransaction();
            }
        }
    }

    /**
     * Reads the group and then its members in a second query. Returns null if no group has that
     * peerId.
     */
    public GroupEntity getGroupById(long peerId) {
        if (!isInitialized()) return null;
        GroupDao dao = getWritableSession().getGroupDao();
        GroupEntity entity = dao.queryBuilder().where(GroupDao.Properties.peerId.eq(peerId)).unique();
        if (entity == null) return null;

        entity.setMemberList(getReadableSession().getGroupMemberDao()
                .queryBuilder()
                .where(GroupMemberDao.Properties.groupId.eq(entity.getPeerId()))
                .list());
        return entity;
    }

    /**
     * Finds one member row by group and user. unique() throws if more than one row matches the
     * pair.
     */
    public GroupMemberEntity getGroupMember(long groupId, long userId) {
        if (!isInitialized()) return null;
        GroupMemberDao dao = getReadableSession().getGroupMemberDao();
        return dao.queryBuilder()
                .where(GroupMemberDao.Properties.groupId.eq(groupId),
                        GroupMemberDao.Properties.peerId.eq(userId))
                .unique();
    }

    /**
     * insertOrReplace returns the row id, so any positive id counts as success. Returns false when
     * the database is not open.
     */
    public boolean saveGroupMember(GroupMemberEntity groupMemberEntity) {
        return isInitialized() && getReadableSession().getGroupMemberDao().insertOrReplace(groupMemberEntity) > 0;
    }

    /**
     * Writes member remarks for many groups in one transaction and returns, per group, the member
     * peerIds it touched. Returns null if the database is not open and an empty map for null or
     * empty input. On any exception the map is cleared and the transaction rolls back, so callers
     * never see a partial result.
     */
    public ArrayMap<Long, List<Long>> saveGroupMemberRemarks(List<RemarkInfo> infoList) {
        if (!isInitialized()) return null;

        ArrayMap<Long, List<Long>> groupAndMemberIds = new ArrayMap<>();
        if (infoList == null || infoList.isEmpty()) return groupAndMemberIds;

        // Buckets the input by groupId first, so each group's existing members are loaded with a
        // single query.
        LongSparseArray<List<RemarkInfo>> groupContactsMap = new LongSparseArray<>();

        for (RemarkInfo remarkInfo : infoList) {
            if (groupContactsMap.get(remarkInfo.groupId) == null) {
                groupContactsMap.put(remarkInfo.groupId, new ArrayList<RemarkInfo>());
            }
            groupContactsMap.get(remarkInfo.groupId).add(remarkInfo);
        }

        SQLiteDatabase db = getWritableSession().getDatabase();
        db.beginTransaction();
        try {
            GroupMemberDao dao = getReadableSession().getGroupMemberDao();

            for (int index = 0; index < groupContactsMap.size(); index++) {
                long groupId = groupContactsMap.keyAt(index);
                List<GroupMemberEntity> entityList = dao.queryBuilder()
                        .where(GroupMemberDao.Properties.groupId.eq(groupId))
                        .list();

                // Known member ids for the group decide between update and insert. With stored
                // members {1,2} and remarks for 2 and 5, member 2's row is updated and a new row
                // for 5 is inserted.
                Set<Long> oldkeys = new HashSet<>();
                for (GroupMemberEntity e : entityList) {
                    oldkeys.add(e.getPeerId());
                }

                ArrayList<Long> ids = new ArrayList<>();
                groupAndMemberIds.put(groupId, ids);

                List<RemarkInfo> remarkInfoList = groupContactsMap.get(groupId);
                for (RemarkInfo info : remarkInfoList) {
                    ContentValues values = new ContentValues();
                    groupAndMemberIds.get(groupId).add(info.peerId);
                    values.put(GroupMemberDao.Properties.remark.columnName, info.remark);
                    values.put(GroupMemberDao.Properties.peerId.columnName, info.peerId);
                    values.put(GroupMemberDao.Properties.groupId.columnName, info.groupId);
                    boolean isExists = oldkeys.contains(info.peerId);
                    if (isExists) {
                        db.update("Group_Memeber",
                                values, GroupMemberDao.Properties.groupId.columnName + "=" + groupId + " and "
                                        + GroupMemberDao.Properties.peerId.columnName + "=" + info.peerId, null);
                    } else {
                        // A member not yet stored is inserted with only remark, peerId and groupId
                        // set. Its other columns keep their defaults.
                        db.insert("Group_Memeber", null, values);
                    }
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            groupAndMemberIds.clear();
            e.printStackTrace();
        } finally {
            if (db.isOpen() && db.inTransaction()) db.endTransaction();
        }
        return groupAndMemberIds;
    }


    /**
     * Changes only the name column of the matching group. A peerId with no row changes nothing.
     */
    public void updateGroupName(long peerId, String mainName) {
        if (!isInitialized()) return;

        SQLiteDatabase db = getWritableSession().getDatabase();
        ContentValues values = new ContentValues();
        values.put(GroupDao.Properties.mainName.columnName, mainName);
        db.update("GroupInfo", values, GroupDao.Properties.peerId.columnName + "=" + peerId, null);
    }

    /**
     * Same pattern as updateGroupName, but for the avatar column.
     */
    public void updateGroupAvatar(long peerId, String avatar) {
        if (!isInitialized()) return;

        SQLiteDatabase db = getWritableSession().getDatabase();
        ContentValues values = new ContentValues();
        values.put(GroupDao.Properties.avatar.columnName, avatar);
        db.update("GroupInfo", values, GroupDao.Properties.peerId.columnName + "=" + peerId, null);
    }

    /**
     * Removes the member rows and then the group row in one transaction. There is no catch, so a
     * failure propagates to the caller after finally has ended the uncommitted transaction and
     * undone both deletes.
     */
    public void deleteGroup(long groupId) {
        if (!isInitialized()) return;

        SQLiteDatabase db = getWritableSession().getDatabase();
        db.beginTransaction();
        try {
            db.delete("Group_Memeber", GroupMemberDao.Properties.groupId.columnName + "=" + groupId, null);
            db.delete("GroupInfo", GroupDao.Properties.peerId.columnName + "=" + groupId, null);
            db.setTransactionSuccessful();

        } finally {
            if (db.isOpen() && db.inTransaction()) db.endTransaction();
        }
    }

    // 从给定的各个群中删除同一个成员
    public void deleteGroupMembers(Set<Long> groupIds, long memberId) {
        if (!isInitialized()) return;

        SQLiteDatabase db = getWritableSession().getDatabase();
        db.beginTransaction();
        try {
            // One delete per group id, all committed together. An empty set runs no deletes and
            // still commits.
            for (Long groupId : groupIds) {
                db.delete("Group_Memeber",
                        GroupMemberDao.Properties.groupId.columnName + "=" + groupId + " and "
                                + GroupMemberDao.Properties.peerId.columnName + "=" + memberId, null);
            }

            db.setTransactionSuccessful();

        } finally {
            if (db.isOpen() && db.inTransaction()) db.endTransaction();
        }
    }

    /********************************
     * 会话列表
     ********************************/

    public List<SessionEntity2> getSessionList() {
        // Returns every session except those with status -1, most recently updated first.
        if (!isInitialized()) return null;
        SessionDao dao = getReadableSession().getSessionDao();
        return dao.queryBuilder()
                .where(SessionDao.Properties.status.notEq(-1))
                .orderDesc(SessionDao.Properties.updatedColumn)
                .list();
    }

    /**
     * Returns the row id written, or 0 when the database is not open.
     */
    public long saveSession(SessionEntity2 entity) {
        return !isInitialized() ? 0 : getWritableSession().getSessionDao().insertOrReplace(entity);
    }

    /**
     * insertOrReplaceInTx writes the whole list in one transaction, so either every session is
     * saved or none.
     */
    public void saveSessions(List<SessionEntity2> entityList) {
        if (!isInitialized() || entityList.size() <= 0) return;
        getWritableSession().getSessionDao().insertOrReplaceInTx(entityList);
    }

    /**
     * Deletes the matching rows with a single SQL delete instead of loading them first.
     */
    public void deleteSession(String sessionKey) {
        if (!isInitialized()) return;
        getWritableSession()
                .getSessionDao()
                .queryBuilder()
                .where(SessionDao.Properties.sessionKeyColumn.eq(sessionKey))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * 获取本地最新会话的时间戳
     */
    public int getLatestSessionCreated() {
        // Returns the created value of the newest session with status 3 and peer type 1 or 2, or 0
        // when none matches, the query fails or the database is not open.
        int latestCreated = 0;

        if (!isInitialized()) return latestCreated;
        SessionDao dao = getReadableSession().getSessionDao();

        Cursor cursor = null;
        try {
            String sql = "select created from Session"
                    + " where status=? and (peer_Type=? or peer_Type=? )"
                    + "order by created desc limit 1";
            cursor = dao.getDatabase().rawQuery(sql, new String[]{
                    String.valueOf(3),
                    String.valueOf(1),
                    String.valueOf(2)
            });

            // Because of limit 1, the count is 0 or 1. Only an exact single row is read, and the
            // cursor must be moved to it before getInt.
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                latestCreated = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return latestCreated;
    }

    /********************************
     * 消息
     ********************************/

    public List<ChatMessage> getRecentMessages(String sessionKey, int msgId, int lastCreated, int msgCount) {
        // Pages backwards through one session. It returns up to msgCount rows created no later
        // than lastCreated, excluding msgId + 1, and keeping only rows with msgId at most msgId or
        // above 90000000. The conditions in where and the group in whereOr are ANDed together.
        // With msgId 50, lastCreated 1000 and msgCount 20, it returns the 20 newest rows with
        // created at most 1000 and msgId at most 50 or above 90000000, never 51.
        if (!isInitialized()) return null;
        MessageDao dao = getReadableSession().getMessageDao();

        List<ChatMessage> list = dao.queryBuilder()
                .where(MessageDao.Properties.created.le(lastCreated), /* 最后一条消息创建时间小于<=加载的最后一条消息的时间 */
                        MessageDao.Properties.sessionKey.eq(sessionKey), /* sessionKey相同 */
                        MessageDao.Properties.msgId.notEq(msgId + 1))
                .whereOr(MessageDao.Properties.msgId.le(msgId), /* 本地消息ID小于msgId */
                        MessageDao.Properties.msgId.gt(90000000))
                .orderDesc(MessageDao.Properties.created)
                .orderDesc(MessageDao.Properties.msgId)
                .limit(msgCount)
                .list();
        // Rows whose display type parseMessageEntities does not map are dropped, so the result can
        // be shorter than msgCount.
        return parseMessageEntities(list);
    }

    /**
     * Chat history for ChatRepository: the same query as getRecentMessages, with the session's
     * latest msgId (99999999 when there is no session) and the time bound.
     */
    public List<ChatMessage> getHistoryMessages(String sessionKey, int msgId, int lastCreated, int msgCount) {
        return getRecentMessages(sessionKey, msgId, lastCreated, msgCount);
    }

    /**
     * Unlike getRecentMessages, this has no time bound or limit. Results are newest first and pass
     * through the same display-type mapping.
     */
    public List<ChatMessage> getMessagesInRange(String sessionKey, int startId, int endId) {
        if (!isInitialized()) return null;
        MessageDao dao = getReadableSession().getMessageDao();

        // The startId - 1 bound makes the lower end inclusive. For startId 10 and endId 20 it
        // selects msgIds 10 to 20, plus every msgId above 90000000.
        List<ChatMessage> list = dao.queryBuilder()
                .where(MessageDao.Properties.sessionKey.eq(sessionKey),
                        MessageDao.Properties.msgId.gt(startId - 1))
                .whereOr(MessageDao.Properties.msgId.le(endId),
                        MessageDao.Properties.msgId.gt(90000000))
                .orderDesc(MessageDao.Properties.created)
                .orderDesc(MessageDao.Properties.msgId)
                .list();
        return parseMessageEntities(list);
    }

    /**
     * Reads message ids straight from the table with both ends inclusive, in ascending order.
     * Startid 3 and endId 5 with stored ids 2, 3 and 5 gives [3, 5].
     */
    public List<Integer> getMessageIds(String sessionKey, int startId, int endId) {
        if (!isInitialized()) return null;
        List<Integer> msgIds = null;
        String sql = "select MSG_ID from Message"
                + " where SESSION_KEY = ? and MSG_ID >= ? and MSG_ID <= ? order by MSG_ID asc";

        Cursor cursor = getReadableSession().getMessageDao().getDatabase().rawQuery(sql,
                new String[]{sessionKey, String.valueOf(startId), String.valueOf(endId)});
        try {
            msgIds = new ArrayList<>();
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // never runs and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                msgIds.add(cursor.getInt(0));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return msgIds;
    }

    /**
     * Loads every message of the session, then deletes them one at a time, each through a new
     * writable session.
     */
    public void deleteMessagesBySession(String sessionKey) {
        if (!isInitialized()) return;
        MessageDao dao = getReadableSession().getMessageDao();
        List<ChatMessage> list = dao.queryBuilder()
                .where(MessageDao.Properties.sessionKey.eq(sessionKey))
                .list();
        if (list != null && !list.isEmpty()) {
            for (ChatMessage message : list) {
                getWritableSession().getMessageDao().delete(message);
            }
        }
    }

    /**
     * Handles a message nested inside a stored chat record. It finds the parent row by the
     * message's msgId and sessionKey, replaces the nested entry whose id matches, and rewrites the
     * parent. It returns the parent's row id, or 0 if the database is not open or no parent
     * matches.
     */
    private long updateSubMessage(ChatMessage message) {
        long rowId = 0;
        if (!isInitialized()) return rowId;

        MessageDao dao = getWritableSession().getMessageDao();
        ChatMessage entity = dao.queryBuilder()
                .where(MessageDao.Properties.msgId.eq(message.getMsgId()),
                        MessageDao.Properties.sessionKey.eq(message.getSessionKey()))
                .unique();
        if (entity == null) return rowId;
        rowId = entity.getId();
        boolean isSub = false;
        // Only display type 4 parents are parsed as a ChatRecordMessage and searched. Any other
        // type leaves the database unchanged and still returns the parent's row id.
        switch (entity.getDisplayType()) {
            case 4:
                ChatRecordMessage recordMessage = (ChatRecordMessage) parseMessageEntity(entity);
                List<ChatMessage> subList = recordMessage.getMsgList();
                for (int i = 0; i < subList.size(); i++) {
                    if (subList.get(i).getId().longValue() == message.getId().longValue()) {
                        subList.set(i, message);
                        isSub = true;
                        break;
                    }
                }
                if (isSub) {
                    recordMessage.setMsgList(subList);
                    // The parent is written back only when a nested entry was replaced, so rowId
                    // then becomes the id insertOrReplace returns.
                    rowId = dao.insertOrReplace(recordMessage);
                }
                break;
            default:
                break;
        }
        return rowId;
    }

    /**
     * Negative ids mark nested messages, which are routed to updateSubMessage. Any other message
     * is upserted by primary key, after an attempt to reuse the row of an earlier copy with the
     * same uuid.
     */
    public long saveMessage(ChatMessage message) {
        if (!isInitialized()) return 0;

        long rowId = 0;
        if (message.getId() != null && message.getId() < 0) {
            rowId = updateSubMessage(message);
        } else {
            // 优化存储的逻辑 uuid不为0并且已经在本地存储
            if (!TextUtils.isEmpty(message.getUuid())
                    && !"0".equals(message.getUuid())) {
                //先查找数据库,已经生成了ID并且与数据库的key相同
                ChatMessage old = getMessageByUuid(message.getSessionKey(), message.getUuid());
                // The row id is reused only when the stored copy's msgId is a timestamp id
                // according to MessageIdGenerator. The id is set before insertOrReplace, so that
                // call overwrites the earlier row instead of adding a second one. If
                // getMessageByUuid returns null, for example when the stored row's display type is
                // not mapped, the message is inserted as a new row.
                if (old != null
                        && MessageIdGenerator.getInstance().isTimestampId(old.getMsgId())) {
                    message.setId(old.getId());
                }
            }
            rowId = getWritableSession().getMessageDao().insertOrReplace(message);
        }
        return rowId;
    }

    /**
     * No initialization check: before init, getWritableSession throws.
     */
    public void deleteMessage(ChatMessage message) {
        getWritableSession().getMessageDao().delete(message);
    }

    /**
     * Returns messages with msgId above 90000000 and status 1, newest first. Like deleteMessage,
     * it throws if the database has not been initialized.
     */
    public List<ChatMessage> getUnsentMessages() {
        MessageDao dao = getReadableSession().getMessageDao();
        List<ChatMessage> list = dao.queryBuilder()
                .where(MessageDao.Properties.msgId.gt(90000000),
                        MessageDao.Properties.status.eq(1))
                .orderDesc(MessageDao.Properties.created)
                .orderDesc(MessageDao.Properties.msgId)
                .list();
        return parseMessageEntities(list);
    }

    /**
     * Holds lock for the whole batch, so closeHelper cannot run part-way through. saveMessage's
     * uuid lookup takes the same lock again, which Java monitors allow. Each message is written
     * separately, not in one transaction.
     */
    public void saveMessages(List<ChatMessage> entityList) {
        synchronized (lock) {
            if (!isInitialized()) return;

            Debugger.d(TAG, "batchInsertOrUpdateMessage, entityList is " + entityList);

            if (entityList != null && !entityList.isEmpty()) {
                for (ChatMessage message : entityList) {
                    saveMessage(message);
                }
            }
        }
    }

    /**
     * Returns null when no row matches or the row's display type is not mapped by
     * parseMessageEntity. unique() throws if the session holds more than one row with this msgId.
     */
    public ChatMessage getMessageByMsgId(int msgId, String sessionKey) {
        if (!isInitialized()) return null;
        ChatMessage entity = getReadableSession()
                .getMessageDao()
                .queryBuilder()
                .where(MessageDao.Properties.msgId.eq(msgId), MessageDao.Properties.sessionKey.eq(sessionKey))
                .build()
                .unique();
        return entity == null ? null : parseMessageEntity(entity);
    }


    /**
     * Looks up by primary key, so at most one row can match.
     */
    public ChatMessage getMessageById(long id) {
        if (!isInitialized()) return null;
        ChatMessage entity = getReadableSession().getMessageDao().queryBuilder().where(MessageDao.Properties.id.eq(id)).unique();
        return entity == null ? null : parseMessageEntity(entity);
    }


    /********************************
     * 消息辅助解析方法
     *****************************/

    private ChatMessage parseMessageEntity(ChatMessage entity) {
        // Maps one stored row to its typed message class by display type. Unknown types, and type
        // 4 rows whose JSON fails to parse, give null. Type 134 is not handled here, unlike in
        // parseMessageEntities, so single-row lookups return null for it.
        ChatMessage msg = null;
        switch (entity.getDisplayType()) {
            case 1:
                msg = TextMessage3.parseFromDB(entity);
                break;
            case 2:
                msg = ImageMessage.parseFromDB(entity);
                break;
            case 3:
                msg = AudioMessage.parseFromDB(entity);
                break;
            case 4:
                try {
                    msg = ChatRecordMessage.parseFromDB(entity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1001:
                msg = TextMessage2.parseFromDB(entity);
                break;
            case 1005:
                msg = NotFriendTipMessage.parseFromDB(entity);
                break;
            case 1006:
                msg = GroupManagerChangeMessage.parseFromDB(entity);
                break;
            case 1007:
                msg = AtMessage.parseFromDB(entity);
                break;
            case 1008:
                msg = InviteMessage.parseFromDB(entity);
                break;
            case 1009:
                msg = NoticeMessage.parseFromDB(entity);
                break;
            case 1010:
                msg = TextMessage.parseFromDB(entity);
                break;
            case 1011:
                msg = VideoMessage.parseFromDB(entity);
                break;
            case 1012:
                msg = VerifyMemberMessage.parseFromDB(entity);
                break;
            case 1013:
                msg = ApplyJoinGroupMessage.parseFromDB(entity);
                break;
            case 40961:
            case 40962:
            case 40963:
            case 40964:
            case 45055: {
                msg = ShareMessage.parseFromDB(entity);
                break;
            }
            default:
                break;
        }
        return msg;
    }

    /**
     * List form of parseMessageEntity with one addition: type 134 is built with
     * RemindMessage.parseFromNet. Rows of unknown type, and type 4 rows that fail to parse, are
     * left out rather than added as null.
     */
    private List<ChatMessage> parseMessageEntities(List<ChatMessage> list) {
        // An empty input returns Collections.emptyList(), which cannot be modified, while
        // non-empty input yields a new ArrayList.
        if (list.size() <= 0) return Collections.emptyList();
        List<ChatMessage> messageList = new ArrayList<ChatMessage>();
        for (ChatMessage entity : list) {
            switch (entity.getDisplayType()) {
                case 134: /* 提醒特殊处理 */
                    messageList.add(RemindMessage.parseFromNet(entity));
                    break;
                case 1:
                    messageList.add(TextMessage3.parseFromDB(entity));
                    break;
                case 2:
                    messageList.add(ImageMessage.parseFromDB(entity));
                    break;
                case 3:
                    messageList.add(AudioMessage.parseFromDB(entity));
                    break;
                case 4:
                    try {
                        messageList.add(ChatRecordMessage.parseFromDB(entity));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1001:
                    messageList.add(TextMessage2.parseFromDB(entity));
                    break;
                case 1005:
                    messageList.add(NotFriendTipMessage.parseFromDB(entity));
                    break;
                case 1006:
                    messageList.add(GroupManagerChangeMessage.parseFromDB(entity));
                    break;
                case 1007:
                    messageList.add(AtMessage.parseFromDB(entity));
                    break;
                case 1008:
                    messageList.add(InviteMessage.parseFromDB(entity));
                    break;
                case 1009:
                    messageList.add(NoticeMessage.parseFromDB(entity));
                    break;
                case 1010:
                    messageList.add(TextMessage.parseFromDB(entity));
                    break;
                case 1011:
                    messageList.add(VideoMessage.parseFromDB(entity));
                    break;
                case 1012:
                    messageList.add(VerifyMemberMessage.parseFromDB(entity));
                    break;
                case 1013:
                    messageList.add(ApplyJoinGroupMessage.parseFromDB(entity));
                    break;
                case 40961:
                case 40962:
                case 40963:
                case 40964:
                case 45055: {
                    messageList.add(ShareMessage.parseFromDB(entity));
                    break;
                }
                default:
                    break;
            }
        }
        return messageList;
    }

    /**
     * Deletes every message in the database, across all sessions.
     */
    public void clearMessages() {
        if (isInitialized()) getReadableSession().getMessageDao().deleteAll();
    }

    /********************************
     * 好友请求
     ********************************/

    public void saveFriendRequest(FriendRequestInfo info) {
        // insertOrReplace overwrites any stored request with the same primary key.
        if (isInitialized()) getReadableSession().getFriendRequestInfoDao().insertOrReplace(info);
    }

    /**
     * Writes the whole list in one transaction.
     */
    public void saveFriendRequests(List<FriendRequestInfo> list) {
        if (isInitialized()) getReadableSession().getFriendRequestInfoDao().insertOrReplaceInTx(list);
    }

    // 未读得状态为0
    public int getUnreadFriendRequestCount() {
        // The long count is narrowed to int. Returns 0 when the database is not open.
        return !isInitialized() ? 0 :
                (int) getReadableSession().getFriendRequestInfoDao().queryBuilder()
                        .where(FriendRequestInfoDao.Properties.readStatus.eq(0))
                        .count();
    }

    // 查询获取添加好友的同意或拒绝列表值
    public List<FriendRequestInfo> getFriendRequests() {
        // Only request types 0 and 1, highest id first.
        if (!isInitialized()) return null;
        return getReadableSession().getFriendRequestInfoDao()
                .queryBuilder()
                .whereOr(FriendRequestInfoDao.Properties.requestType.eq(0),
                        FriendRequestInfoDao.Properties.requestType.eq(1))
                .orderDesc(FriendRequestInfoDao.Properties.id)
                .list();
    }

    /**
     * unique() throws if more than one request has the same from and to pair.
     */
    public FriendRequestInfo getFriendRequest(long fromId, long toId) {
        if (!isInitialized()) return null;
        return getReadableSession().getFriendRequestInfoDao()
                .queryBuilder()
                .where(FriendRequestInfoDao.Properties.fromId.eq(fromId),
                        FriendRequestInfoDao.Properties.toId.eq(toId))
                .unique();
    }

    /**
     * The null where clause updates every row, so getUnreadFriendRequestCount returns 0
     * afterwards.
     */
    public void markFriendRequestsRead() {
        if (!isInitialized()) return;
        FriendRequestInfoDao dao = getWritableSession().getFriendRequestInfoDao();
        ContentValues values = new ContentValues();
        values.put(FriendRequestInfoDao.Properties.readStatus.columnName, 1);
        dao.getDatabase().update("FriendRequestInfo", values, null, null);
    }

    /**
     * Updates the rows for either id: status becomes -1 and the remark is cleared. The rows stay
     * in Friend_Info, but getFriendList and getLastFriendUpdated skip them because they only read
     * status 0.
     */
    public void markFriendDeleted(long contactId, long fromContactId) {
        if (!isInitialized()) return;
        FriendDao dao = getWritableSession().getFriendDao();
        ContentValues values = new ContentValues();
        values.put(FriendDao.Properties.status.columnName, -1);
        values.put(FriendDao.Properties.remark.columnName, "");
        dao.getDatabase().update("Friend_Info", values,
                FriendDao.Properties.peerId.columnName + "=" + contactId
                        + " or " + FriendDao.Properties.peerId.columnName + "=" + fromContactId, null);
    }

    /********************************
     * 草稿
     ********************************/

    public List<DraftEntity> getDrafts() {
        // Returns every stored draft, unfiltered and in table order.
        if (!isInitialized()) return null;
        DraftsDao dao = getReadableSession().getDraftsDao();
        return dao.queryBuilder().list();
    }

    /**
     * Upserts by the draft's primary key. A null draft is ignored.
     */
    public void saveDraft(DraftEntity draft) {
        if (draft == null || !isInitialized()) return;
        getWritableSession().getDraftsDao().insertOrReplace(draft);
    }

    /**
     * Matches on fromId, toId and sessiontype rather than the primary key, so every draft with
     * that triple is deleted.
     */
    public void deleteDraft(DraftEntity draft) {
        if (draft == null || !isInitialized()) return;
        getWritableSession()
                .getDraftsDao()
                .queryBuilder()
                .where(DraftsDao.Properties.fromId.eq(draft.fromId),
                        DraftsDao.Properties.toId.eq(draft.toId),
                        DraftsDao.Properties.sessiontype.eq(draft.sessiontype)
                )
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /********************************
     *  改变消息发送失败的状态
     ********************************/

    public int updateMessageStatus(String sessionKey, int msgId) {
        // Sets status 6 on the matching message and returns the number of rows changed. Returns -1
        // when the database is not open or the key is empty, and 0 when no row matches. Both
        // values are passed as bound arguments.
        if (!isInitialized() || TextUtils.isEmpty(sessionKey)) return -1;
        SQLiteDatabase db = getWritableSession().getMessageDao().getDatabase();
        ContentValues values = new ContentValues();
        values.put(MessageDao.Properties.status.columnName, 6);

        return db.update("Message", values,
                MessageDao.Properties.sessionKey.columnName + "=? and "
                        + MessageDao.Properties.msgId.columnName + "=?",
                new String[]{sessionKey, "" + msgId});

    }


    /**
     * Same query as getMessageByMsgId with the parameters in the other order. It also returns null
     * for unknown display types and throws when the match is not unique.
     */
    public ChatMessage getMessageBySessionAndMsgId(String sessionKey, int msgId) {
        if (!isInitialized()) return null;
        ChatMessage entity = getReadableSession()
                .getMessageDao()
                .queryBuilder()
                .where(MessageDao.Properties.sessionKey.eq(sessionKey), MessageDao.Properties.msgId.eq(msgId))
                .unique();

        return entity == null ? null : parseMessageEntity(entity);
    }

    /**
     * 优化存储的逻辑 uuid不为0并且已经在本地存储
     *
     * @param sessionKey sessionKey
     * @param uuid       消息的uuid
     */
    private ChatMessage getMessageByUuid(String sessionKey, String uuid) {
        // Uses limit(1).list() instead of unique(), so several rows sharing a uuid do not throw.
        // The first row found wins.
        synchronized (lock) {
            if (!isInitialized()) return null;
            List<ChatMessage> list = getReadableSession().getMessageDao().queryBuilder()
                    .where(MessageDao.Properties.sessionKey.eq(sessionKey), MessageDao.Properties.uuid.eq(uuid))
                    .limit(1)
                    .list();
            ChatMessage entity = (list == null || list.isEmpty()) ? null : list.get(0);
            return entity == null ? null : parseMessageEntity(entity);
        }
    }

    /**
     * Returns the highest-msgId message of type 24 in the session whose content contains the
     * current user's peerId and whose status is neither 6 nor 7. limit(1) means unique() always
     * sees at most one row.
     */
    public ChatMessage getLastChatMessage(String sessionKey) {
        if (!isInitialized()) return null;
        MessageDao dao = getReadableSession().getMessageDao();
        ChatMessage entity = dao.queryBuilder()
                .orderDesc(MessageDao.Properties.msgId) // 按msgID排序
                .where(MessageDao.Properties.sessionKey.eq(sessionKey),
                        MessageDao.Properties.content.like("%" + IMLoginManager.getInstance().getPeerId() + "%"),
                        MessageDao.Properties.status.notIn(6, 7),
                        MessageDao.Properties.msgType.eq(24))
                .limit(1)
                .unique();
        return entity == null ? null : parseMessageEntity(entity);
    }

    /**
     * 查询指定会话内最近的一条消息，该消息应为未被删除的，且不是撤回状态的消息
     */
    public ChatMessage getLastVisibleMessage(String sessionKey, long msgId) {
        // Picks the highest-msgId row in the session with status neither 6 nor 7 that is either a
        // type 114 message whose fromId differs from the msgId argument, or a type 24 message
        // whose content contains the current user's peerId.
        if (!isInitialized()) return null;
        MessageDao dao = getReadableSession().getMessageDao();
        WhereCondition whereCondition1 = dao.queryBuilder().and(
                MessageDao.Properties.sessionKey.eq(sessionKey),
                MessageDao.Properties.status.notIn(6, 7));

        WhereCondition whereCondition2 = dao.queryBuilder().and(
                MessageDao.Properties.content.like("%" + IMLoginManager.getInstance().getPeerId() + "%"),
                MessageDao.Properties.msgType.eq(24));

        WhereCondition whereCondition3 = dao.queryBuilder().and(
                MessageDao.Properties.msgType.eq(114),
                MessageDao.Properties.fromId.notEq(msgId));

        // Combines the two alternatives with OR. The where call then ANDs the result with the
        // session and status condition.
        WhereCondition whereCondition4 = dao.queryBuilder().or(whereCondition3, whereCondition2);

        ChatMessage entity = dao.queryBuilder()
                .orderDesc(MessageDao.Properties.msgId) // 按msgID排序
                .where(whereCondition1, whereCondition4)
                .limit(1)
                .unique();
        return entity == null ? null : parseMessageEntity(entity);
    }


    // 获取有效的聊天信息
    public ChatMessage getSessionMessage(String sessionKey, int msgId) {
        // Requires an exact msgId, msgType 24 and a status other than 6, so a matching row with
        // status 6 gives null.
        if (!isInitialized()) return null;
        MessageDao dao = getReadableSession().getMessageDao();
        ChatMessage entity = dao.queryBuilder()
                .where(MessageDao.Properties.sessionKey.eq(sessionKey),
                        MessageDao.Properties.msgId.eq(msgId),
                        MessageDao.Properties.status.notEq(6),
                        MessageDao.Properties.msgType.eq(24))
                .limit(1)
                .unique();
        return entity == null ? null : parseMessageEntity(entity);
    }

    // 会话搜索查询关键字
    public List<ChatMessage> searchMessages(String sessionKey, String keyword) {
        // Substring match on content, limited to display types 1 and 1007 and excluding status 7,
        // newest first. The keyword goes into a LIKE pattern, so any % or _ in it acts as a
        // wildcard.
        if (!isInitialized()) return null;
        List<ChatMessage> list = getReadableSession().getMessageDao()
                .queryBuilder()
                .where(MessageDao.Properties.sessionKey.eq(sessionKey),
                        MessageDao.Properties.status.notIn(7),
                        MessageDao.Properties.content.like("%" + keyword + "%"),
                        MessageDao.Properties.displayType.in(1, 1007))
                .orderDesc(MessageDao.Properties.created)
                .orderDesc(MessageDao.Properties.msgId).list();
        return list == null ? Collections.<ChatMessage>emptyList() : parseMessageEntities(list);
    }

    // 获取消息类型为25的通知
    public List<ChatMessage> getShareMessages(String sessionKey) {
        // Type 25 messages that have neither status 7 nor status 2, newest first.
        if (!isInitialized()) return null;
        List<ChatMessage> list = getReadableSession()
                .getMessageDao()
                .queryBuilder()
                .where(MessageDao.Properties.sessionKey.eq(sessionKey),
                        MessageDao.Properties.msgType.in(25),
                        MessageDao.Properties.status.notIn(7, 2))
                .orderDesc(MessageDao.Properties.created)
                .list();
        return list == null ? Collections.<ChatMessage>emptyList() : parseMessageEntities(list);
    }


    // 获取会话中所有图片/视频消息
    public List<ChatMessage> getMediaMessages(String sessionKey) {
        // Display types 2 and 1011, excluding statuses 7 and 2, oldest first, for browsing in time
        // order.
        if (!isInitialized()) return null;
        List<ChatMessage> list = getReadableSession().getMessageDao()
                .queryBuilder()
                .where(MessageDao.Properties.sessionKey.eq(sessionKey),
                        MessageDao.Properties.displayType.in(2, 1011),
                        MessageDao.Properties.status.notIn(7, 2))
                .orderAsc(MessageDao.Properties.created)
                .list();
        return list == null ? Collections.<ChatMessage>emptyList() : parseMessageEntities(list);
    }

    /**
     * Collects the created value of each message in the session, oldest first, skipping the listed
     * msgTypes. Each value is widened from int to long.
     */
    public List<Long> getMessageTimes(String sessionKey) {
        if (!isInitialized()) return null;
        List<ChatMessage> list = getReadableSession().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.sessionKey.eq(sessionKey),
                        MessageDao.Properties.msgType.notIn(96, 97, 19, 20, 21, 22, 23, 26, 115, 116, 113))
                .orderAsc(MessageDao.Properties.created)
                .list();

        List<Long> createdTimes = new ArrayList<>();
        if (list == null) {
            return Collections.emptyList();
        } else {
            for (ChatMessage chatMessage : list) {
                createdTimes.add((long) chatMessage.getCreated());
            }
        }
        return createdTimes;
    }

    /**
     * Every message of the session, ordered by created and then msgId ascending. Unmapped display
     * types are dropped.
     */
    public List<ChatMessage> getMessages(String sessionKey) {
        if (!isInitialized()) return null;
        List<ChatMessage> list = getReadableSession().getMessageDao()
                .queryBuilder()
                .where(MessageDao.Properties.sessionKey.eq(sessionKey))
                .orderAsc(MessageDao.Properties.created, MessageDao.Properties.msgId)
                .list();
        return list == null ? Collections.<ChatMessage>emptyList() : parseMessageEntities(list);
    }

    /**
     * Looks back from the given message and returns the fifth-newest earlier message, or the
     * oldest found if fewer than five qualify. Candidates are in the same session, created no
     * later than it, with a different msgId that is at most its msgId or above 90000000. If only
     * three qualify, the third is returned. With no candidates it returns null, but when the
     * database is not open it returns the argument unchanged.
     */
    public ChatMessage findMessage(ChatMessage entity) {
        if (!isInitialized()) return entity;
        MessageDao dao = getReadableSession().getMessageDao();
        WhereCondition whereCondition1 = dao.queryBuilder().and(
                MessageDao.Properties.created.le(entity.getCreated()),
                MessageDao.Properties.sessionKey.eq(entity.getSessionKey()),
                MessageDao.Properties.msgId.notEq(entity.getMsgId()));
        WhereCondition whereCondition2 = dao.queryBuilder().or(
                MessageDao.Properties.msgId.le(entity.getMsgId()),
                MessageDao.Properties.msgId.gt(90000000));
        List<ChatMessage> list = dao.queryBuilder()
                .where(whereCondition1, whereCondition2)
                .orderDesc(MessageDao.Properties.created)
                .orderDesc(MessageDao.Properties.msgId)
                .limit(5)
                .list();
        // The list is sorted newest first, so its last element is the furthest back of the up to
        // five rows.
        if (list != null && !list.isEmpty()) {
            entity = list.get(list.size() - 1);
            return parseMessageEntity(entity);
        }
        return null;
    }

    /**
     * Counts every row of the session, whatever its type or status.
     */
    public int countMessages(String sessionKey) {
        if (!isInitialized()) return 0;
        MessageDao dao = getReadableSession().getMessageDao();
        return (int) dao.queryBuilder().where(MessageDao.Properties.sessionKey.eq(sessionKey)).count();
    }

    /**
     * Counts messages in the same session created at or after fromMessage, including fromMessage
     * itself and any others with the same created value.
     */
    public int countMessagesFrom(ChatMessage fromMessage) {
        if (!isInitialized()) return 0;
        MessageDao dao = getReadableSession().getMessageDao();
        WhereCondition whereCondition = dao.queryBuilder().or(
                MessageDao.Properties.created.eq(fromMessage.getCreated()),
                MessageDao.Properties.created.gt(fromMessage.getCreated()));
        return (int) dao.queryBuilder().where(whereCondition, MessageDao.Properties.sessionKey.eq(fromMessage.getSessionKey())).count();
    }

    /**
     * Matches both the peer type and the session key, and returns the first hit or null.
     */
    public SessionEntity2 getSessionByTypeAndId(int sessionType, String id) {
        if (!isInitialized()) return null;
        SessionDao dao = getReadableSession().getSessionDao();

        return dao.queryBuilder()
                .where(SessionDao.Properties.peerType.eq(sessionType),
                        SessionDao.Properties.sessionKeyColumn.eq(id))
                .limit(1).unique();

    }

}
