package com.fenvilin.letalk.imservice.entity;

import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;

/**
 * The unread count of one session (a peer and its session type) and the id of the latest
 * message counted.
 */
public class GroupMemberInfo {

    private long peerId;
    private int peerType;
    private String sessionKey;
    private int unreadCnt;
    private int latestMsgId;


    public String buildSessionKey() {
        sessionKey = SessionKeyBuilder.buildSessionKey(peerId, peerType);
        return sessionKey;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setPeerId(long peerId) {
        this.peerId = peerId;
    }

    public void setPeerType(int peerType) {
        this.peerType = peerType;
    }

    public int getUnreadCnt() {
        return unreadCnt;
    }

    public void setUnreadCnt(int unreadCnt) {
        this.unreadCnt = unreadCnt;
    }

    public int getUnreadCount() {
        return unreadCnt;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCnt = unreadCount;
    }

    /** The count a session row shows. */
    public int getMemberCount() {
        return unreadCnt;
    }

    public int getLatestMsgId() {
        return latestMsgId;
    }

    public void setLatestMsgId(int latestMsgId) {
        this.latestMsgId = latestMsgId;
    }
}
