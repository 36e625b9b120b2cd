/*
 * Holds one DAO for each of the eight tables, all bound to the given database and to a single
 * identity scope type. The constructor takes the master's per-class DaoConfig map and clones each
 * entry. It then initializes the clone's identity scope, builds the DAO on it, and finally
 * registers each DAO under its entity class. Instances come from DaoMaster.newSession, and the
 * getters return the same DAO objects for the whole life of the session.
 */
package com.fenvilin.letalk.datebase.dao;

import android.database.sqlite.SQLiteDatabase;

import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.DraftEntity;
import com.fenvilin.letalk.datebase.entity.FriendRequestInfo;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.SessionEntity2;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master configs. Each copy carries its own identity scope, so two
     * sessions do not share cached entities.
     */
    private final DaoConfig groupDaoConfig;
    private final DaoConfig groupMemberDaoConfig;
    private final DaoConfig friendDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig friendRequestInfoDaoConfig;
    private final DaoConfig sessionDaoConfig;

    private final GroupDao groupDao;
    private final GroupMemberDao groupMemberDao;
    private final FriendDao friendDao;
    private final MessageDao messageDao;
    private final FriendRequestInfoDao friendRequestInfoDao;
    private final SessionDao sessionDao;

    private final DaoConfig draftsDaoConfig;
    private final DraftsDao draftsDao;


    private final DaoConfig phoneFriendDaoConfig;
    private final PhoneFriendDao phoneFriendDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // The clone is taken before initIdentityScope so the scope never lands on the master's map
        // entry, which every later session clones again. A DAO class missing from the map makes
        // get return null and clone throw.
        groupDaoConfig = daoConfigMap.get(GroupDao.class).clone();
        groupDaoConfig.initIdentityScope(type);

        groupMemberDaoConfig = daoConfigMap.get(GroupMemberDao.class).clone();
        groupMemberDaoConfig.initIdentityScope(type);

        friendDaoConfig = daoConfigMap.get(FriendDao.class).clone();
        friendDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        friendRequestInfoDaoConfig = daoConfigMap.get(FriendRequestInfoDao.class).clone();
        friendRequestInfoDaoConfig.initIdentityScope(type);

        sessionDaoConfig = daoConfigMap.get(SessionDao.class).clone();
        sessionDaoConfig.initIdentityScope(type);

        groupDao = new GroupDao(groupDaoConfig, this);
        groupMemberDao = new GroupMemberDao(groupMemberDaoConfig, this);
        friendDao = new FriendDao(friendDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        friendRequestInfoDao = new FriendRequestInfoDao(friendRequestInfoDaoConfig, this);
        sessionDao = new SessionDao(sessionDaoConfig, this);

        draftsDaoConfig = daoConfigMap.get(DraftsDao.class).clone();
        draftsDaoConfig.initIdentityScope(type);
        draftsDao = new DraftsDao(draftsDaoConfig, this);

        phoneFriendDaoConfig = daoConfigMap.get(PhoneFriendDao.class).clone();
        phoneFriendDaoConfig.initIdentityScope(type);
        phoneFriendDao = new PhoneFriendDao(phoneFriendDaoConfig, this);


        // Maps each entity class to a DAO so that AbstractDaoSession's generic insert, load and
        // delete calls can pick the DAO by the entity's class.
        registerDao(GroupEntity.class, groupDao);
        registerDao(GroupMemberEntity.class, groupMemberDao);
        registerDao(ContactEntity.class, friendDao);
        registerDao(ChatMessage.class, messageDao);
        registerDao(FriendRequestInfo.class, friendRequestInfoDao);
        registerDao(SessionEntity2.class, sessionDao);
        registerDao(DraftEntity.class, draftsDao);
        registerDao(ContactEntity.class, phoneFriendDao);


    }

    /**
     * Each getter returns the instance built in the constructor, so all callers of one session
     * share the same DAO and its identity scope.
     */
    public GroupDao getGroupDao() {
        return groupDao;
    }

    public GroupMemberDao getGroupMemberDao() {
        return groupMemberDao;
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public SessionDao getSessionDao() {
        return sessionDao;
    }

    public FriendRequestInfoDao getFriendRequestInfoDao() {
        return friendRequestInfoDao;
    }

    public DraftsDao getDraftsDao() {
        return draftsDao;
    }
}
