package com.fenvilin.letalk.imservice.manager;

import com.fenvilin.letalk.datebase.DatabaseManager;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.meltavel.log.watcher.Debugger;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

/**
 * The user's groups and their members, kept in memory over the per-user database. Changes are
 * announced as {@link GroupEvent}s.
 */
public class GroupManager extends BaseManager {

    private static final String TAG = "GroupManager";
    private static GroupManager instance = new GroupManager();

    private final Map<Long, GroupEntity> groups = new ConcurrentHashMap<>();
    /** Groups in which talking is forbidden. */
    private final List<Long> forbiddenGroupIds = new CopyOnWriteArrayList<>();
    private volatile boolean loading;
    /** Set once the groups have been read for the logged-in user. */
    private volatile boolean infoReady;

    public static GroupManager getInstance() {
        return instance;
    }

    private GroupManager() {
    }

    @Override
    public void onInit() {
        groups.clear();
        forbiddenGroupIds.clear();
        loading = false;
        infoReady = false;
    }

    /** A stored login: the groups come from the database. */
    public void start() {
        loadFromDatabase();
    }

    /** A new login: the database of this user is open now. */
    public void refresh() {
        loadFromDatabase();
    }

    /** The message server is back: read the groups again. */
    public void reload() {
        loadFromDatabase();
    }

    public void release() {
        onInit();
    }

    private void loadFromDatabase() {
        groups.clear();
        List<GroupEntity> saved = DatabaseManager.getInstance().getGroupList();
        if (saved != null) {
            for (GroupEntity group : saved) {
                groups.put(group.getPeerId(), group);
            }
        }
        infoReady = true;
        EventBus.getDefault().post(new GroupEvent(GroupEvent.Result.GROUP_INFO_OK));
    }

    public GroupEntity getGroup(long groupId) {
        GroupEntity group = groups.get(groupId);
        if (group == null) {
            group = DatabaseManager.getInstance().getGroupById(groupId);
            if (group != null) {
                groups.put(groupId, group);
            }
        }
        return group;
    }

    public GroupMemberEntity getGroupMember(long groupId, long userId) {
        GroupEntity group = groups.get(groupId);
        if (group != null && group.getMemberList() != null) {
            for (GroupMemberEntity member : group.getMemberList()) {
                if (member.getPeerId() == userId) {
                    return member;
                }
            }
        }
        return DatabaseManager.getInstance().getGroupMember(groupId, userId);
    }

    public GroupMemberEntity findGroupMember(long groupId, long userId) {
        return getGroupMember(groupId, userId);
    }

    public List<Long> getForbiddenGroupIds() {
        return forbiddenGroupIds;
    }

    /** The user has left the group (or it was dissolved): its data goes. */
    public void deleteGroupData(long groupId, long userId) {
        groups.remove(groupId);
        forbiddenGroupIds.remove(Long.valueOf(groupId));
        DatabaseManager.getInstance().deleteGroupMembers(Collections.singleton(groupId), userId);
        DatabaseManager.getInstance().deleteGroup(groupId);
        EventBus.getDefault().post(new GroupEvent(GroupEvent.Result.GROUP_INFO_REMOVE, groupId));
    }

    /** The mute setting of a group changed (here or on another device); shield is 1 or 0. */
    public void applyShieldStatus(long groupId, int shield) {
        GroupEntity group = getGroup(groupId);
        if (group == null || group.getShieldStatus() == shield) {
            return;
        }
        group.setShieldStatus(shield);
        DatabaseManager.getInstance().saveGroups(Collections.singletonList(group));
        EventBus.getDefault().post(new GroupEvent(GroupEvent.Result.GROUP_INFO_UPDATED, group));
    }

    public void notifyGroupsUpdated() {
        EventBus.getDefault().post(new GroupEvent(GroupEvent.Result.GROUP_INFO_UPDATED));
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isGroupInfoReady() {
        return infoReady;
    }

    /**
     * The group of an organisation (dptId 0) or of one of its departments, or null when the user
     * has none: the contacts tab opens it, or offers to create it.
     */
    public GroupEntity setGroupShield(int orgId, int dptId) {
        for (GroupEntity group : groups.values()) {
            if (group.getGroupOrgId() == orgId && group.getGroupDptId() == dptId) {
                return group;
            }
        }
        return null;
    }

    // Service 4 packets the server pushes (PacketDispatcher.dispatchLetalkMessages). Their fields
    // are not named after what they carry; each is logged and the group list is read again where
    // it may have changed.

    public void onHeartbeatAck(LetalkMessages.HeartbeatAck ack) {
        Debugger.d(TAG, "1064 serverTime " + ack.serverTime);
    }

    public void onSpan(LetalkMessages.Span span) {
        Debugger.d(TAG, "1073 " + span.startTime + "-" + span.endTime + " count " + span.count);
    }

    public void onMessageEntry(LetalkMessages.MessageEntry entry) {
        Debugger.d(TAG, "1095 message " + entry.messageId + " type " + entry.type);
    }

    public void onTimeRange(LetalkMessages.TimeRange range) {
        Debugger.d(TAG, "1120 " + range.startTime + "-" + range.endTime + " count " + range.count);
        loadFromDatabase();
    }

    public void onSessionInfo(LetalkMessages.GroupInfo info) {
        Debugger.d(TAG, "1049 " + info.label + " members " + info.memberCount);
        loadFromDatabase();
    }

    public void onChatRecord(LetalkMessages.ChatRecord record) {
        Debugger.d(TAG, "1101 record " + record.recordId + " status " + record.status);
    }

    public void onMessageBatch2(LetalkMessages.MessageBatch batch) {
        Debugger.d(TAG, "1035 batch version " + batch.version + " size " + batch.size);
    }

    public void onUserInfo(LetalkMessages.UserInfo info) {
        Debugger.d(TAG, "1046 user " + info.userId + " in group " + info.groupId);
    }

    public void onGroupNotice(LetalkMessages.GroupNotice notice) {
        Debugger.d(TAG, "1055 notice " + notice.noticeId + " in group " + notice.groupId);
    }

    public void onAck2(LetalkMessages.Ack2 ack) {
        Debugger.d(TAG, "1070 ack " + ack.id + " code " + ack.code);
    }

    public void onMessageStatus(LetalkMessages.MessageStatus status) {
        Debugger.d(TAG, "1052 " + status.label + " count " + status.count);
    }

    public void onLoginRequest(LetalkMessages.LoginRequest request) {
        Debugger.d(TAG, "1076 user " + request.userId + " code " + request.code);
    }

    public void onReadReceipt(LetalkMessages.ReadReceipt receipt) {
        Debugger.d(TAG, "1058 read by " + receipt.readerName);
    }

    public void onItemPage(LetalkMessages.ItemPage page) {
        Debugger.d(TAG, "1111 " + page.title + " total " + page.total);
    }

    public void onItemPageReply(LetalkMessages.ItemPageReply page) {
        Debugger.d(TAG, "1107 " + page.title + " total " + page.total);
    }

    /** The groups may have changed on the server (an organisation group was made): read them again. */
    public void reqGetNormalGroupList() {
        loadFromDatabase();
    }

    /** A message of an unknown group arrived: take it from the database if it is there. */
    public void requestGroupInfo(long groupId) {
        getGroup(groupId);
    }

    /** A group's members or names changed (message types 26, 115, 116): read the groups again. */
    public void loadGroupRemarks() {
        loadFromDatabase();
    }

    /**
     * The user may not talk in this group as things stand: it is marked forbidden until the
     * group's data says otherwise.
     */
    public void reqGroupCreatorChatLevel(UserDetail user, long groupId) {
        if (!forbiddenGroupIds.contains(groupId)) {
            forbiddenGroupIds.add(groupId);
        }
    }
}
