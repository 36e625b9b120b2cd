package com.fenvilin.letalk.imservice.manager;

import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.http.entity.affiche.AfficheSummary;
import com.fenvilin.letalk.http.entity.affiche.EmergencyAffiche;
import com.fenvilin.letalk.http.entity.message.LastBusiness;
import com.fenvilin.letalk.http.entity.message.LastMessage;
import com.fenvilin.letalk.imservice.entity.GroupMemberInfo;
import com.fenvilin.letalk.imservice.event.UnreadMessageEvent;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.protobuf.helper.PbSessionTypes;
import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;
import com.fenvilin.letalk.request.group.GroupNoticeRequest;
import com.fenvilin.letalk.request.service2.UnreadCountRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import de.greenrobot.event.EventBus;

/**
 * Unread counts per session. A received message counts once (its id is kept until it is read
 * or recalled); reading a session clears its count. Notices and business messages take the
 * count the server reports. Muted sessions are remembered for the notification side.
 */
public class UnreadMsgManager extends BaseManager {

    /** Peer id of the notice, message and business sessions. */
    static final long NOTICE_PEER_ID = -1002L;

    private static UnreadMsgManager instance = new UnreadMsgManager();

    /**
     * What is kept of a session's history sync (as JSON in the user's cache): the ids of messages
     * not synced yet, and the oldest unread message, where the "new messages" marker goes.
     */
    public static class SyncMessage {
        public List<Integer> noSyncMsgIds = new ArrayList<>();
        public int minMsgId;
    }

    private final Map<String, GroupMemberInfo> sessionMap = new ConcurrentHashMap<>();
    private final Map<String, Set<Integer>> unreadIds = new ConcurrentHashMap<>();
    private final Set<String> mutedSessions = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final LinkedList<EmergencyAffiche> emergencyAffiches = new LinkedList<>();

    public static UnreadMsgManager getInstance() {
        return instance;
    }

    private UnreadMsgManager() {
    }

    @Override
    public void onInit() {
    }

    /** A stored login came back: the counts kept in memory stand. */
    public void onStart() {
        post(UnreadMessageEvent.UnreadAction.UNREAD_MSG_CACHE_OK, null);
    }

    /** A new login: counts start again from the server. */
    public void resetAll() {
        clearCache();
        post(UnreadMessageEvent.UnreadAction.UNREAD_MSG_LIST_OK, null);
    }

    public void clearAll() {
        sessionMap.clear();
        unreadIds.clear();
    }

    public void clearCache() {
        clearAll();
        mutedSessions.clear();
        synchronized (emergencyAffiches) {
            emergencyAffiches.clear();
        }
    }

    /** Asks the server for the unread counts of the contacts' sessions. */
    public void requestUnreadContactList() {
        IMProxy.sendTask(new UnreadCountRequest(IMLoginManager.getInstance().getPeerId(), 0));
    }

    public void addUnreadMessage(ChatMessage message) {
        addUnreadMsg(message);
    }

    /** Counts a received message once; messages this user sent are not counted. */
    public void addUnreadMsg(ChatMessage message) {
        if (message == null || message.isSend(IMLoginManager.getInstance().getLoginId())) {
            return;
        }
        String sessionKey = message.getSessionKey();
        Set<Integer> ids = idsOf(sessionKey);
        if (!ids.add(message.getMsgId())) {
            return;
        }
        GroupMemberInfo entity = entityOf(sessionKey, message.getPeerId(false), message.getSessionType());
        entity.setUnreadCnt(entity.getUnreadCnt() + 1);
        entity.setLatestMsgId(message.getMsgId());
        post(UnreadMessageEvent.UnreadAction.UNREAD_MSG_RECEIVED, entity);
    }

    /** Tells the server the message has been read: 3/771 with the reader, the other side, msgId and session type. */
    public void ackReadMsg(ChatMessage message) {
        long loginId = IMLoginManager.getInstance().getLoginId();
        IMProxy.sendTask(new GroupNoticeRequest(loginId, message.getPeerId(message.isSend(loginId)), message.getMsgId(),
                PbSessionTypes.getProtoSessionType(message.getSessionType())));
    }

    /** One message of the session was read while it was open. */
    public void readUnreadMsg(int msgId, String sessionKey) {
        GroupMemberInfo entity = sessionMap.get(sessionKey);
        if (entity != null && idsOf(sessionKey).remove(msgId)) {
            entity.setUnreadCnt(Math.max(0, entity.getUnreadCnt() - 1));
            post(UnreadMessageEvent.UnreadAction.SESSION_READ_UNREAD_MSG, entity);
        }
    }

    /** A recalled message no longer counts if it was still unread. */
    public void onMessageRecalled(ChatMessage message) {
        readUnreadMsg(message.getMsgId(), message.getSessionKey());
    }

    public void clearSessionUnread(String sessionKey) {
        unreadIds.remove(sessionKey);
        GroupMemberInfo entity = sessionMap.get(sessionKey);
        if (entity != null && entity.getUnreadCnt() != 0) {
            entity.setUnreadCnt(0);
            post(UnreadMessageEvent.UnreadAction.SESSION_READ_UNREAD_MSG, entity);
        }
    }

    public void removeSession(String sessionKey) {
        unreadIds.remove(sessionKey);
        GroupMemberInfo entity = sessionMap.remove(sessionKey);
        if (entity != null) {
            post(UnreadMessageEvent.UnreadAction.UNREAD_MSG_DELETE_DIRECTLY, entity);
        }
    }

    public GroupMemberInfo findSession(String sessionKey) {
        return sessionMap.get(sessionKey);
    }

    public GroupMemberInfo getUnreadEntity(String sessionKey) {
        return sessionMap.get(sessionKey);
    }

    public Map<String, GroupMemberInfo> getSessionMap() {
        return sessionMap;
    }

    /** Unread messages of the sessions that are not muted: the total the chat tab shows. */
    public int getTotalUnreadCount() {
        int total = 0;
        for (GroupMemberInfo entity : sessionMap.values()) {
            if (!isUnSignSession(entity.getSessionKey())) {
                total += entity.getUnreadCnt();
            }
        }
        return total;
    }

    /** true mutes the session: IMSessionManager passes true when a session is shielded. */
    public void setSessionNotify(String sessionKey, boolean muted) {
        if (muted) {
            mutedSessions.add(sessionKey);
        } else {
            mutedSessions.remove(sessionKey);
        }
    }

    /** Whether the session is muted: here, in the shield list IMSessionManager got at login, or a muted group's. */
    public boolean isUnSignSession(String sessionKey) {
        if (SessionKeyBuilder.getSessionType(sessionKey) == 2) {
            GroupEntity group = GroupManager.getInstance().getGroup(Long.parseLong(SessionKeyBuilder.splitSessionKey(sessionKey)[1]));
            if (group != null && group.getShieldStatus() == 1) {
                return true;
            }
        }
        return mutedSessions.contains(sessionKey) || IMSessionManager.getInstance().isShielded(sessionKey);
    }

    /** The notice session of this type has summary.total - summary.readTotal unread notices. */
    public void updateAfficheUnread(AfficheSummary summary, int type) {
        setServerCount(type, summary == null ? 0 : summary.total - summary.readTotal);
    }

    public void updateLastMessageUnread(LastMessage notify, int type) {
        setServerCount(type, notify == null ? 0 : notify.total);
    }

    /** A received business message adds one; otherwise the server's count stands. */
    public void updateBusinessUnread(LastBusiness business, boolean receive) {
        String sessionKey = SessionKeyBuilder.buildSessionKey(NOTICE_PEER_ID, business.typeId);
        GroupMemberInfo entity = entityOf(sessionKey, NOTICE_PEER_ID, business.typeId);
        entity.setUnreadCnt(receive ? entity.getUnreadCnt() + 1 : (business.unread ? business.total : 0));
        post(receive ? UnreadMessageEvent.UnreadAction.UNREAD_MSG_RECEIVED : UnreadMessageEvent.UnreadAction.UNREAD_MSG_LIST_OK, entity);
    }

    private void setServerCount(int type, int count) {
        String sessionKey = SessionKeyBuilder.buildSessionKey(NOTICE_PEER_ID, type);
        GroupMemberInfo entity = entityOf(sessionKey, NOTICE_PEER_ID, type);
        entity.setUnreadCnt(Math.max(0, count));
        // a count the server holds, not a message that arrived: no notification
        post(UnreadMessageEvent.UnreadAction.UNREAD_MSG_LIST_OK, entity);
    }

    public LinkedList<EmergencyAffiche> getEmergencyAffiches() {
        return emergencyAffiches;
    }

    /** The emergency notices still to show, oldest first by their own order. */
    public void setEmergencyAffiches(List<EmergencyAffiche> affiches) {
        synchronized (emergencyAffiches) {
            emergencyAffiches.clear();
            if (affiches != null) {
                emergencyAffiches.addAll(affiches);
                Collections.sort(emergencyAffiches);
            }
        }
        post(UnreadMessageEvent.UnreadAction.UNREAD_EMERGENCY_AFFICHE, null);
    }

    public void removeEmergencyAffiche(String id) {
        synchronized (emergencyAffiches) {
            for (int i = 0; i < emergencyAffiches.size(); i++) {
                if (emergencyAffiches.get(i).id != null && emergencyAffiches.get(i).id.equals(id)) {
                    emergencyAffiches.remove(i);
                    break;
                }
            }
        }
        post(UnreadMessageEvent.UnreadAction.UNREAD_EMERGENCY_AFFICHE, null);
    }

    private Set<Integer> idsOf(String sessionKey) {
        Set<Integer> ids = unreadIds.get(sessionKey);
        if (ids == null) {
            ids = Collections.synchronizedSet(new HashSet<Integer>());
            unreadIds.put(sessionKey, ids);
        }
        return ids;
    }

    private GroupMemberInfo entityOf(String sessionKey, long peerId, int peerType) {
        GroupMemberInfo entity = sessionMap.get(sessionKey);
        if (entity == null) {
            entity = new GroupMemberInfo();
            entity.setPeerId(peerId);
            entity.setPeerType(peerType);
            entity.buildSessionKey();
            sessionMap.put(sessionKey, entity);
        }
        return entity;
    }

    private void post(UnreadMessageEvent.UnreadAction action, GroupMemberInfo entity) {
        UnreadMessageEvent event = new UnreadMessageEvent(action);
        event.data = entity;
        EventBus.getDefault().post(event);
    }
}
