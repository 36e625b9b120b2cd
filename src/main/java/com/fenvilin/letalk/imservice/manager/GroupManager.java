package com.fenvilin.letalk.imservice.manager;

import com.fenvilin.letalk.datebase.DatabaseManager;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;
import com.meltavel.log.watcher.Debugger;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.Pair;

import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.Request;
import com.fenvilin.letalk.request.service4.AvatarUploadRequest;
import com.fenvilin.letalk.request.service4.ChatRoomEnterRequest;
import com.fenvilin.letalk.request.service4.ChatRoomLeaveRequest;
import com.fenvilin.letalk.request.service4.ChatSessionRequest;
import com.fenvilin.letalk.request.service4.FriendRequest;
import com.fenvilin.letalk.request.service4.GroupCreateRequest;
import com.fenvilin.letalk.request.service4.GroupInviteRequest;
import com.fenvilin.letalk.request.service4.GroupMemberRequest;
import com.fenvilin.letalk.request.service4.GroupPostRequest;
import com.fenvilin.letalk.request.service4.GroupSettingRequest;
import com.fenvilin.letalk.request.service4.ProfileRequest;
import com.fenvilin.letalk.request.service4.PushSettingRequest;
import com.fenvilin.letalk.request.service4.SearchRequest;
import com.fenvilin.letalk.request.service4.MediaInfoRequest;
import com.fenvilin.letalk.request.service4.PollRequest;
import com.fenvilin.letalk.request.service4.ReportRequest;
import com.fenvilin.letalk.request.service4.RoomStatusRequest;
import com.fenvilin.letalk.request.service4.VoiceMessageRequest;
import com.fenvilin.letalk.ui.viewmodel.GroupQrInfoViewModel;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;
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
    /** Groups left or dissolved since login (getDeletedGroups). */
    private final List<GroupEntity> deletedGroups = new CopyOnWriteArrayList<>();
    /** Cards (1077) of groups the user is not in, read for a scanned code: the join page reads them, joining keeps them. */
    private final Map<Long, GroupEntity> cards = new ConcurrentHashMap<>();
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
        deletedGroups.clear();
        cards.clear();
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
        return group != null ? group : cards.get(groupId);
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
        GroupEntity removed = groups.remove(groupId);
        if (removed != null) {
            deletedGroups.add(removed);
        }
        forbiddenGroupIds.remove(Long.valueOf(groupId));
        DatabaseManager.getInstance().deleteGroupMembers(Collections.singleton(groupId), userId);
        DatabaseManager.getInstance().deleteGroup(groupId);
        EventBus.getDefault().post(new GroupEvent(GroupEvent.Result.GROUP_INFO_REMOVE, groupId));
    }

    /** The user left or dissolved the group: its data and its session go. */
    private void removeGroup(long groupId, long userId) {
        IMSessionManager.getInstance().removeSession(IMSessionManager.getInstance().getSessionByKey(SessionKeyBuilder.buildSessionKey(groupId, 2)));
        deleteGroupData(groupId, userId);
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
    // it may have changed. 1055 is the notice another member posted (see onGroupNotice).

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

    /** Another member posted the group's notice: noticeId is when (seconds), announceFrom who. */
    public void onGroupNotice(LetalkMessages.GroupNotice notice) {
        long publisher = notice.announceFrom != null && notice.announceFrom.ids.length > 0 ? notice.announceFrom.ids[0] : 0;
        applyNotice(notice.groupId, publisher, (int) notice.noticeId, notice.content);
    }

    /** The group's notice as posted, kept with the group. */
    private void applyNotice(long groupId, long publisherId, int time, String content) {
        GroupEntity group = getGroup(groupId);
        if (group != null) {
            group.setNoticeContent(content);
            group.setPublisherId(publisherId);
            group.setPublishTime(time);
            DatabaseManager.getInstance().saveGroups(Collections.singletonList(group));
            EventBus.getDefault().post(new GroupEvent(GroupEvent.Result.GROUP_INFO_UPDATED, group));
        }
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

    /** A message of a group not held here arrived: the group and its members are asked for. */
    public void requestGroupInfo(long groupId) {
        if (getGroup(groupId) == null) {
            fetchGroup(groupId, false);
        }
    }

    /** A group's members or names changed (message types 26, 115, 116): the groups held are asked for again. */
    public void loadGroupRemarks() {
        for (long groupId : groups.keySet()) {
            fetchGroup(groupId, false);
        }
    }

    /**
     * 1077 for a group (group, me): its name, type and members (owner.values, the owner first) are
     * held here; for a scanned code, kept as a card and answered as the scan (also on a timeout).
     */
    private void fetchGroup(final long groupId, final boolean scanned) {
        IMProxy.sendTask(new FriendRequest(groupId, IMLoginManager.getInstance().getPeerId()) {
            @Override
            public int parseResponse(byte[] data, Bundle bundle, Handler handler) {
                try {
                    LetalkMessages.GroupInfo info = MessageNano.mergeFrom(new LetalkMessages.GroupInfo(), data);
                    if (scanned) {
                        keepCard(groupId, info);
                    } else {
                        applyGroupInfo(groupId, info);
                    }
                } catch (IOException e) {
                    Debugger.e(TAG, "group " + groupId, e);
                }
                if (scanned) {
                    postScanned(groupId);
                }
                return super.parseResponse(data, bundle, handler);
            }

            @Override
            public void onError(int error, int requestId, Bundle bundle) {
                super.onError(error, requestId, bundle);
                if (scanned) {
                    postScanned(groupId);
                }
            }
        });
    }

    private void applyGroupInfo(long groupId, LetalkMessages.GroupInfo info) {
        GroupEntity read = readCard(groupId, info);
        GroupEntity group = getGroup(groupId);
        if (read == null) {
            // The server holds no such group: it was dissolved, and goes here as well.
            if (group != null) {
                removeGroup(groupId, IMLoginManager.getInstance().getPeerId());
            }
            return;
        }
        if (group == null) {
            DatabaseManager.getInstance().saveGroups(Collections.singletonList(read));
            groups.put(groupId, read);
        } else {
            List<GroupMemberEntity> members = new ArrayList<>();
            for (GroupMemberEntity member : read.getMemberList()) {
                GroupMemberEntity held = getGroupMember(groupId, member.getPeerId());
                members.add(held != null ? held : member);
            }
            group.setMainName(info.label);
            group.setMemberList(members);
            group.setUserCnt(members.size());
            DatabaseManager.getInstance().saveGroups(Collections.singletonList(group));
        }
        EventBus.getDefault().post(new GroupEvent(GroupEvent.Result.GROUP_INFO_UPDATED, getGroup(groupId)));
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

    // ---- Operations on the server (service 4): 1025 quit (group), 1033 agree to a join request
    // (request key, me, applicant), 1036 add an admin (group, member, operator, name), 1044 apply
    // to join (me, name, group, sharer), 1029 rename (group, "", name, "", 0, [me]), 1050 group
    // picture (group, me, 0, path), 1062 mute (state, group), 1068 announcement (0, group, me,
    // text), 1071 forbid talking (group, 1 forbid / 0 allow, token, [me]), 1074 add a
    // member (group, member), 1077 a group's name and picture (group, me; reply
    // LetalkMessages.GroupInfo: label = name, description = picture, kind = type), 1079 remove a member (group,
    // member), 1088 a member's remark in the group (group, member, remark, me), 1090 joining needs
    // the owner's consent (1 / 0, group), 1093 remove an admin (group, member, 0, name), 1097
    // dissolve (group), 1099 new owner (group, owner, school), 1105 create (time, name, 1 own /
    // 2 class group, members). Every other reply is a LetalkMessages.Ack2:
    // id = the group, code 0 = done, another code = refused (apply-join: 0 added, 2 the sharer is
    // not in the group, 3 the group is dissolved). No reply in time = timeout.

    /** Sends a group request; its Ack2 reply or its timeout becomes a GroupEvent. */
    private void sendGroupRequest(Request request, final GroupEvent.Result ok,
                                  final GroupEvent.Result fail, final GroupEvent.Result timeout,
                                  final AckHandler onOk) {
        sendGroupRequest(request, ok, fail, timeout, onOk, null, 0);
    }

    /**
     * As above; the success event also names the group held here, and the members changed with
     * their change type (state 0 added, 1 removed).
     */
    private void sendGroupRequest(Request request, final GroupEvent.Result ok,
                                  final GroupEvent.Result fail, final GroupEvent.Result timeout,
                                  final AckHandler onOk, final List<Long> memberIds, final int state) {
        GroupCall task = new GroupCall(request) {
            @Override
            public int parseResponse(byte[] data, Bundle bundle, Handler handler) {
                try {
                    LetalkMessages.Ack2 ack = MessageNano.mergeFrom(new LetalkMessages.Ack2(), data);
                    if (ack.code == 0) {
                        GroupEntity held = groups.get(ack.id);
                        if (onOk != null) {
                            onOk.onAck(ack);
                        }
                        GroupEvent event = new GroupEvent(ok, ack.id);
                        event.setGroup(groups.containsKey(ack.id) ? groups.get(ack.id) : held);
                        event.setMemberIds(memberIds);
                        event.setState(state);
                        EventBus.getDefault().post(event);
                    } else {
                        EventBus.getDefault().post(new GroupEvent(fail, ack.code, null));
                    }
                } catch (IOException e) {
                    EventBus.getDefault().post(new GroupEvent(fail));
                }
                return 0;
            }

            @Override
            public void onError(int error, int requestId, Bundle bundle) {
                EventBus.getDefault().post(new GroupEvent(timeout == null ? fail : timeout));
            }
        };
        IMProxy.sendTask(task);
    }

    /** A request sent as it is, whose reply or timeout this manager handles. */
    private abstract static class GroupCall extends ProtoRequest<MessageNano> {
        private final Request request;

        GroupCall(Request request) {
            super(null);
            this.request = request;
            getParams().putAll(request.getParams());
            setTimeOutSupported(true);
        }

        @Override
        public byte[] encode() {
            return request.encode();
        }
    }

    private interface AckHandler {
        void onAck(LetalkMessages.Ack2 ack);
    }

    private static LetalkMessages.ItemRef[] toItemRefs(Collection<Long> ids) {
        LetalkMessages.ItemRef[] refs = new LetalkMessages.ItemRef[ids.size()];
        int i = 0;
        for (Long id : ids) {
            refs[i] = new LetalkMessages.ItemRef();
            refs[i++].msgId = id;
        }
        return refs;
    }

    private static Set<Long> peerIds(Set<ContactEntity> contacts) {
        Set<Long> ids = new LinkedHashSet<>();
        for (ContactEntity contact : contacts) {
            ids.add(contact.getPeerId());
        }
        return ids;
    }

    /**
     * A scanned group code: answered with GROUP_SCAN_ADD_MEMBER carrying the group held here, or
     * the card of a group the user is not in (1077, kept in cards), or, for no such group, one with
     * only its id and status 0; the scan screen opens the chat or the join page.
     */
    public void requestScanJoinGroup(long groupId) {
        if (getGroup(groupId) != null) {
            postScanned(groupId);
        } else {
            fetchGroup(groupId, true);
        }
    }

    /** The card of a group the user is not in, if there is such a group. */
    private void keepCard(long groupId, LetalkMessages.GroupInfo info) {
        GroupEntity card = readCard(groupId, info);
        if (card != null) {
            cards.put(groupId, card);
        }
    }

    /** The group a card (1077) tells of, its owner first, or null when the server holds no such group. */
    private static GroupEntity readCard(long groupId, LetalkMessages.GroupInfo info) {
        long[] ids = info.owner == null ? new long[0] : info.owner.values;
        return ids.length == 0 ? null : newGroup(groupId, info.label, info.kind, ids[0], memberIds(ids));
    }

    private void postScanned(long groupId) {
        GroupEntity group = getGroup(groupId);
        if (group == null) {
            group = new GroupEntity();
            group.setPeerId(groupId);
            group.setGroupStatus(0);
        }
        EventBus.getDefault().post(new GroupEvent(GroupEvent.Result.GROUP_SCAN_ADD_MEMBER, group));
    }

    /** The group a shared QR code names: known groups answer at once, others are asked for. */
    public void requestGroupBriefInfo(final long groupId, long userId) {
        GroupEntity known = getGroup(groupId);
        if (known != null) {
            EventBus.getDefault().post(new GroupEvent(GroupEvent.Result.GROUP_GET_BRIEF_INFO_SUCCESS, toQrInfo(groupId, known.getMainName(), known.getAvatar())));
            return;
        }
        FriendRequest task = new FriendRequest(groupId, userId) {
            @Override
            public int parseResponse(byte[] data, Bundle bundle, Handler handler) {
                try {
                    LetalkMessages.GroupInfo info = MessageNano.mergeFrom(new LetalkMessages.GroupInfo(), data);
                    keepCard(groupId, info);
                    EventBus.getDefault().post(new GroupEvent(GroupEvent.Result.GROUP_GET_BRIEF_INFO_SUCCESS, toQrInfo(groupId, info.label, info.description)));
                } catch (IOException e) {
                    EventBus.getDefault().post(new GroupEvent(GroupEvent.Result.GROUP_GET_BRIEF_INFO_FAIL));
                }
                return super.parseResponse(data, bundle, handler);
            }

            @Override
            public void onError(int error, int requestId, Bundle bundle) {
                super.onError(error, requestId, bundle);
                EventBus.getDefault().post(new GroupEvent(GroupEvent.Result.GROUP_GET_BRIEF_INFO_TIME_OUT));
            }
        };
        task.setTimeOutSupported(true);
        IMProxy.sendTask(task);
    }

    private static GroupQrInfoViewModel.GroupInfo toQrInfo(long groupId, String name, String avatar) {
        GroupQrInfoViewModel.GroupInfo info = new GroupQrInfoViewModel.GroupInfo();
        info.groupId = groupId;
        info.groupName = name;
        info.groupUrl = avatar;
        return info;
    }

    public void applyJoinGroup(final long groupId, long userId, String name, long sharerId) {
        GroupCall task = new GroupCall(new ChatSessionRequest(userId, name, groupId, String.valueOf(sharerId))) {
            @Override
            public int parseResponse(byte[] data, Bundle bundle, Handler handler) {
                GroupEvent.Result result = GroupEvent.Result.GROUP_APPLY_JOIN_FAIL;
                try {
                    switch (MessageNano.mergeFrom(new LetalkMessages.Ack2(), data).code) {
                        case 0:
                            result = GroupEvent.Result.GROUP_APPLY_JOIN_SUCCESS;
                            keepJoined(groupId);
                            break;
                        case 2:
                            result = GroupEvent.Result.GROUP_APPLY_JOIN_FAIL_OF_SHARER_NOT_INTO;
                            break;
                        case 3:
                            result = GroupEvent.Result.GROUP_APPLY_JOIN_FAIL_OF_DISSOLVE;
                            break;
                        default:
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new GroupEvent(result, ""));
                return 0;
            }

            @Override
            public void onError(int error, int requestId, Bundle bundle) {
                EventBus.getDefault().post(new GroupEvent(GroupEvent.Result.GROUP_APPLY_JOIN_TIMEOUT));
            }
        };
        IMProxy.sendTask(task);
    }

    /** The user joined the group of a scanned card: it is held here, with the user, from now on. */
    private void keepJoined(long groupId) {
        GroupEntity card = cards.remove(groupId);
        if (card != null) {
            card.getMemberList().add(new GroupMemberEntity(null, null, null, IMLoginManager.getInstance().getPeerId(), groupId, 0, 0, 0));
            card.setUserCnt(card.getMemberList().size());
            DatabaseManager.getInstance().saveGroups(Collections.singletonList(card));
            groups.put(groupId, card);
        }
    }

    /** The one who shared the code has left the group: apply again without a sharer. */
    public void handleSharerNotInGroup(long groupId) {
        ContactUser me = IMLoginManager.getInstance().getLoginInfo();
        applyJoinGroup(groupId, IMLoginManager.getInstance().getPeerId(), me == null ? "" : me.getName(), 0);
    }

    /** The owner or an admin passes a request to join; the events carry the request's key, as MessageViewModel matches them. */
    public void agreeApplyJoin(final long targetId, final int requestKey) {
        IMProxy.sendTask(new GroupCall(new PollRequest(requestKey, IMLoginManager.getInstance().getPeerId(), targetId)) {
            @Override
            public int parseResponse(byte[] data, Bundle bundle, Handler handler) {
                int code = -1;
                try {
                    code = MessageNano.mergeFrom(new LetalkMessages.Ack2(), data).code;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(code == 0 ? new GroupEvent(GroupEvent.Result.GROUP_AGREE_APPLY_JOIN_SUCCESS, targetId, requestKey)
                        : new GroupEvent(GroupEvent.Result.GROUP_AGREE_APPLY_JOIN_FAIL, requestKey, null));
                return 0;
            }

            @Override
            public void onError(int error, int requestId, Bundle bundle) {
                EventBus.getDefault().post(new GroupEvent(GroupEvent.Result.GROUP_AGREE_APPLY_JOIN_FAIL, requestKey, null));
            }
        });
    }

    public void addAdmins(long operator, String operatorName, long groupId, LetalkMessages.ItemRef[] members) {
        for (LetalkMessages.ItemRef member : members) {
            sendGroupRequest(new GroupInviteRequest(groupId, member.msgId, operator, operatorName),
                    GroupEvent.Result.GROUP_ADD_ADMIN_SUCCESS, GroupEvent.Result.GROUP_ADD_ADMIN_FAIL, null,
                    setRole(groupId, member.msgId, 2));
        }
    }

    public void deleteAdmins(long operator, String operatorName, long groupId, LetalkMessages.ItemRef[] members) {
        for (LetalkMessages.ItemRef member : members) {
            sendGroupRequest(new PushSettingRequest(groupId, member.msgId, 0, operatorName),
                    GroupEvent.Result.GROUP_DELETE_ADMIN_SUCCESS, GroupEvent.Result.GROUP_DELETE_ADMIN_FAIL, null,
                    setRole(groupId, member.msgId, IMLoginManager.GROUP_ROLE_MEMBER));
        }
    }

    /** A member's role (2 admin) once the server has set it. */
    private AckHandler setRole(final long groupId, final long memberId, final int role) {
        return new AckHandler() {
            @Override
            public void onAck(LetalkMessages.Ack2 ack) {
                GroupEntity group = getGroup(groupId);
                GroupMemberEntity member = getGroupMember(groupId, memberId);
                if (group != null && member != null) {
                    member.setGroupRole(role);
                    DatabaseManager.getInstance().saveGroups(Collections.singletonList(group));
                }
            }
        };
    }

    /** The owner dissolves the group. */
    public void deleteGroup(final long userId, final long groupId, String name) {
        sendGroupRequest(new ProfileRequest(groupId),
                GroupEvent.Result.GROUP_DELETE_GROUP_OK, GroupEvent.Result.GROUP_DELETE_GROUP_FAIL,
                GroupEvent.Result.GROUP_DELETE_GROUP_TIMEOUT, new AckHandler() {
                    @Override
                    public void onAck(LetalkMessages.Ack2 ack) {
                        removeGroup(groupId, userId);
                    }
                });
    }

    public void quitGroup(final ContactEntity me, final long groupId) {
        sendGroupRequest(new RoomStatusRequest(groupId),
                GroupEvent.Result.GROUP_MEMBER_CHANGE_SUCCESS, GroupEvent.Result.GROUP_MEMBER_CHANGE_FAIL,
                GroupEvent.Result.GROUP_MEMBER_CHANGE_TIMEOUT, new AckHandler() {
                    @Override
                    public void onAck(LetalkMessages.Ack2 ack) {
                        removeGroup(groupId, me.getPeerId());
                    }
                }, Collections.singletonList(me.getPeerId()), 1);
    }

    public void transferGroupOwner(final ContactEntity newOwner, final long groupId, int schoolId) {
        sendGroupRequest(new MediaInfoRequest(groupId, newOwner.getPeerId(), String.valueOf(schoolId)),
                GroupEvent.Result.GROUP_OWNER_CHANGE_OK, GroupEvent.Result.GROUP_OWNER_CHANGE_FAIL,
                GroupEvent.Result.GROUP_OWNER_CHANGE_TIMEOUT, new AckHandler() {
                    @Override
                    public void onAck(LetalkMessages.Ack2 ack) {
                        GroupEntity group = getGroup(groupId);
                        if (group != null) {
                            group.setCreatorId(newOwner.getPeerId());
                            DatabaseManager.getInstance().saveGroups(Collections.singletonList(group));
                        }
                    }
                });
    }

    public void addGroupMembers(final long groupId, Set<ContactEntity> members) {
        for (final long memberId : peerIds(members)) {
            sendGroupRequest(new SearchRequest(groupId, String.valueOf(memberId)),
                    GroupEvent.Result.GROUP_MEMBER_CHANGE_SUCCESS, GroupEvent.Result.GROUP_MEMBER_CHANGE_FAIL,
                    GroupEvent.Result.GROUP_MEMBER_CHANGE_TIMEOUT, new AckHandler() {
                        @Override
                        public void onAck(LetalkMessages.Ack2 ack) {
                            changeMember(groupId, memberId, true);
                        }
                    }, Collections.singletonList(memberId), 0);
        }
    }

    public void removeGroupMembers(Set<ContactEntity> members, final long groupId) {
        for (final long memberId : peerIds(members)) {
            sendGroupRequest(new ReportRequest(groupId, memberId, ""),
                    GroupEvent.Result.GROUP_MEMBER_CHANGE_SUCCESS, GroupEvent.Result.GROUP_MEMBER_CHANGE_FAIL,
                    GroupEvent.Result.GROUP_MEMBER_CHANGE_TIMEOUT, new AckHandler() {
                        @Override
                        public void onAck(LetalkMessages.Ack2 ack) {
                            changeMember(groupId, memberId, false);
                        }
                    }, Collections.singletonList(memberId), 1);
        }
    }

    /** A member the server has added to (or removed from) a group held here. */
    private void changeMember(long groupId, long memberId, boolean add) {
        GroupEntity group = getGroup(groupId);
        if (group == null) {
            return;
        }
        List<GroupMemberEntity> members = new ArrayList<>();
        if (group.getMemberList() != null) {
            for (GroupMemberEntity member : group.getMemberList()) {
                if (member.getPeerId() != memberId) {
                    members.add(member);
                }
            }
        }
        if (add) {
            members.add(new GroupMemberEntity(null, null, null, memberId, groupId, 0, 0, 0));
        }
        group.setMemberList(members);
        group.setUserCnt(members.size());
        DatabaseManager.getInstance().saveGroups(Collections.singletonList(group));
    }

    /** A group the server has made with the user as its owner: it is held here from now on. */
    private AckHandler storeNewGroup(final String name, final int type, final Set<Long> memberIds) {
        return new AckHandler() {
            @Override
            public void onAck(LetalkMessages.Ack2 ack) {
                storeGroup(ack.id, name, type, IMLoginManager.getInstance().getPeerId(), memberIds);
            }
        };
    }

    /** A group the user is now in, with the user and these members: it is held here from now on. */
    private void storeGroup(long groupId, String name, int type, long creatorId, Set<Long> memberIds) {
        Set<Long> ids = new LinkedHashSet<>();
        ids.add(IMLoginManager.getInstance().getPeerId());
        ids.addAll(memberIds);
        GroupEntity group = newGroup(groupId, name, type, creatorId, ids);
        DatabaseManager.getInstance().saveGroups(Collections.singletonList(group));
        groups.put(groupId, group);
    }

    private static Set<Long> memberIds(long[] ids) {
        Set<Long> members = new LinkedHashSet<>();
        for (long id : ids) {
            members.add(id);
        }
        return members;
    }

    private static GroupEntity newGroup(long groupId, String name, int type, long creatorId, Set<Long> ids) {
        List<GroupMemberEntity> members = new ArrayList<>();
        for (long id : ids) {
            members.add(new GroupMemberEntity(null, null, null, id, groupId, 0, 0, 0));
        }
        int now = (int) (System.currentTimeMillis() / 1000);
        GroupEntity group = new GroupEntity();
        group.setPeerId(groupId);
        group.setMainName(name);
        group.setGroupType(type);
        group.setCreatorId(creatorId);
        group.setCreated(now);
        group.setUpdated(now);
        group.setMemberList(members);
        group.setUserCnt(members.size());
        return group;
    }

    /** A group the user puts together (type 1); the reply's id is the new group. */
    public void createTempGroup(String name, Set<Long> memberIds) {
        sendGroupRequest(new GroupCreateRequest(System.currentTimeMillis(), name, 1, toItemRefs(memberIds)),
                GroupEvent.Result.GROUP_CREATE_OK, GroupEvent.Result.GROUP_CREATE_FAIL, GroupEvent.Result.GROUP_CREATE_TIMEOUT,
                storeNewGroup(name, 1, memberIds));
    }

    /** A class group made from a lesson's people (type 2). */
    public void createAutoGroup(String name, Set<Long> memberIds) {
        sendGroupRequest(new GroupCreateRequest(System.currentTimeMillis(), name, 2, toItemRefs(memberIds)),
                GroupEvent.Result.GROUP_AUTO_CREATE_SUCCESS, GroupEvent.Result.GROUP_AUTO_CREATE_FAIL, null,
                storeNewGroup(name, 2, memberIds));
    }

    /** An organisation or department group made from its people (createType as the server names it). */
    public void createManualGroup(final String name, final String avatar, List<LetalkMessages.Item> members, final int orgId, final int createType) {
        final Set<Long> ids = new LinkedHashSet<>();
        for (LetalkMessages.Item member : members) {
            ids.add(member.id);
        }
        sendGroupRequest(new GroupCreateRequest(System.currentTimeMillis(), name, createType, toItemRefs(ids)),
                GroupEvent.Result.GROUP_AUTO_CREATE_SUCCESS, GroupEvent.Result.GROUP_AUTO_CREATE_FAIL, null, new AckHandler() {
                    @Override
                    public void onAck(LetalkMessages.Ack2 ack) {
                        storeGroup(ack.id, name, createType, IMLoginManager.getInstance().getPeerId(), ids);
                        GroupEntity group = groups.get(ack.id);
                        if (group != null) {
                            group.setAvatar(avatar);
                            group.setGroupOrgId(orgId);
                            // A department's group is made with its dptId as createType, the organisation's with 0.
                            group.setGroupDptId(createType);
                            DatabaseManager.getInstance().saveGroups(Collections.singletonList(group));
                        }
                    }
                });
    }

    public void publishAnnouncement(final long groupId, final long userId, final String announcement) {
        sendGroupRequest(new VoiceMessageRequest(0, groupId, userId, announcement),
                GroupEvent.Result.GROUP_PUBLISH_ANNOUNCEMENT_SUCCESS, GroupEvent.Result.GROUP_PUBLISH_ANNOUNCEMENT_FAIL,
                GroupEvent.Result.GROUP_PUBLISH_ANNOUNCEMENT_TIMEOUT, new AckHandler() {
                    @Override
                    public void onAck(LetalkMessages.Ack2 ack) {
                        applyNotice(groupId, userId, (int) (System.currentTimeMillis() / 1000), announcement);
                    }
                });
    }

    /** Mutes (1) or unmutes (0) a group on the server, then here. */
    public void updateShieldStatus(final long groupId, final int shield) {
        sendGroupRequest(new ChatRoomEnterRequest(shield, groupId),
                GroupEvent.Result.GROUP_SHIELD_OK, GroupEvent.Result.GROUP_SHIELD_FAIL, GroupEvent.Result.GROUP_SHIELD_TIMEOUT,
                new AckHandler() {
                    @Override
                    public void onAck(LetalkMessages.Ack2 ack) {
                        applyShieldStatus(groupId, shield);
                    }
                });
    }

    /** A new group picture: the path is handed to the server as the group's avatar. */
    public void uploadGroupHead(final Long groupId, final String path) {
        LetalkMessages.ItemRef ref = new LetalkMessages.ItemRef();
        ref.body = path;
        sendGroupRequest(new AvatarUploadRequest(groupId, IMLoginManager.getInstance().getPeerId(), 0, ref),
                GroupEvent.Result.GROUP_HEAD_IMAGE_PREVIEW_SUCCESS, GroupEvent.Result.GROUP_HEAD_IMAGE_PREVIEW_FAIL,
                GroupEvent.Result.GROUP_HEAD_IMAGE_PREVIEW_TIME_OUT, new AckHandler() {
                    @Override
                    public void onAck(LetalkMessages.Ack2 ack) {
                        DatabaseManager.getInstance().updateGroupAvatar(groupId, path);
                        GroupEntity group = groups.get(groupId);
                        if (group != null) {
                            group.setAvatar(path);
                        }
                    }
                });
    }

    public void modifyGroupName(long userId, final long groupId, final String name) {
        sendGroupRequest(new GroupPostRequest(groupId, "", name, "", 0, new long[]{userId}),
                GroupEvent.Result.GROUP_NAME_MODIFY_OK, GroupEvent.Result.GROUP_NAME_MODIFY_FAIL,
                GroupEvent.Result.GROUP_NAME_MODIFY_TIMEOUT, new AckHandler() {
                    @Override
                    public void onAck(LetalkMessages.Ack2 ack) {
                        DatabaseManager.getInstance().updateGroupName(groupId, name);
                        GroupEntity group = groups.get(groupId);
                        if (group != null) {
                            group.setMainName(name);
                            EventBus.getDefault().post(new GroupEvent(GroupEvent.Result.GROUP_INFO_UPDATED, group));
                        }
                    }
                });
    }

    /** The user's remark for a member, shown in this group only. */
    public void modifyMemberRemark(long userId, final long groupId, final long memberId, final String remark) {
        sendGroupRequest(new GroupMemberRequest(groupId, memberId, remark, userId),
                GroupEvent.Result.GROUP_MEMBER_REMARK_OK, GroupEvent.Result.GROUP_MEMBER_REMARK_FAIL,
                GroupEvent.Result.GROUP_MEMBER_REMARK_TIMEOUT, new AckHandler() {
                    @Override
                    public void onAck(LetalkMessages.Ack2 ack) {
                        GroupMemberEntity member = getGroupMember(groupId, memberId);
                        if (member != null) {
                            member.setRemark(remark);
                            DatabaseManager.getInstance().saveGroupMember(member);
                        }
                    }
                });
    }

    /** Forbids (cmd 1) or allows (0) talking in the group; a refusal is a GROUP_MEMBER_CHANGE_FAIL. */
    public void setForbiddenTalk(long userId, final long groupId, final int cmd, String token) {
        sendGroupRequest(new GroupSettingRequest(groupId, cmd, token, toItemRefs(Collections.singleton(userId))),
                GroupEvent.Result.GROUP_CHANGE_FORBIDDEN_LIST, GroupEvent.Result.GROUP_MEMBER_CHANGE_FAIL,
                GroupEvent.Result.GROUP_MEMBER_CHANGE_FAIL, new AckHandler() {
                    @Override
                    public void onAck(LetalkMessages.Ack2 ack) {
                        forbiddenGroupIds.remove(Long.valueOf(groupId));
                        if (cmd == 1) {
                            forbiddenGroupIds.add(groupId);
                        }
                    }
                });
    }

    /** Joining the group needs the owner's consent (verify 1) or not (0). */
    public void addMemberMasterVerify(final int verify, final long groupId) {
        sendGroupRequest(new ChatRoomLeaveRequest(verify, groupId),
                GroupEvent.Result.GROUP_MEMBER_VERIFY_OK, GroupEvent.Result.GROUP_OWNER_AUDIT_FAIL,
                GroupEvent.Result.GROUP_OWNER_AUDIT_FAIL, new AckHandler() {
                    @Override
                    public void onAck(LetalkMessages.Ack2 ack) {
                        GroupEntity group = getGroup(groupId);
                        if (group != null) {
                            group.setVerifyStatus(verify);
                            DatabaseManager.getInstance().saveGroups(Collections.singletonList(group));
                        }
                    }
                });
    }

    // ---- The groups held here.

    public void loadGroupInfo() {
        loadFromDatabase();
    }

    /** Groups in which the user may not talk are kept with the groups: tell the lists again. */
    public void loadForbiddenList() {
        EventBus.getDefault().post(new GroupEvent(GroupEvent.Result.GROUP_CHANGE_FORBIDDEN_LIST));
    }

    /** Groups the user left or that were dissolved since login. */
    public List<GroupEntity> getDeletedGroups() {
        return new ArrayList<>(deletedGroups);
    }

    public LinkedList<GroupEntity> getGroupList() {
        return new LinkedList<>(groups.values());
    }

    /** The groups, the latest changed first. */
    public LinkedList<GroupEntity> getSortedGroups() {
        LinkedList<GroupEntity> sorted = getGroupList();
        Collections.sort(sorted, new Comparator<GroupEntity>() {
            @Override
            public int compare(GroupEntity a, GroupEntity b) {
                return Integer.compare(b.getUpdated(), a.getUpdated());
            }
        });
        return sorted;
    }

    /** The members of a group, each with the contact known for them (or null). */
    public List<Pair<GroupMemberEntity, ContactEntity>> getGroupMemberInfoList(long groupId) {
        List<Pair<GroupMemberEntity, ContactEntity>> list = new ArrayList<>();
        GroupEntity group = getGroup(groupId);
        if (group != null && group.getMemberList() != null) {
            for (GroupMemberEntity member : group.getMemberList()) {
                list.add(new Pair<>(member, IMContactManager.getInstance().getCachedOrDbUser(member.getPeerId())));
            }
        }
        return list;
    }
}
