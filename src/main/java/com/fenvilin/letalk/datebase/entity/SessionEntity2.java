/*
 * Holds one recent-session row and shows it two ways: plain getters and setters over the stored
 * columns, and the ContactSessionEntity getters the session list reads. sessionKey is cached, not
 * computed: setters never refresh it, so buildSessionKey must run after peerId and peerType are
 * set or changed. Several setters are aliases that write the same fields under other names, so
 * setMsgType and setLatestMsgType change one value. unreadCount and sortOrder are not constructor
 * parameters, so they stay 0 until set, and toString leaves them out.
 */
package com.fenvilin.letalk.datebase.entity;

import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;

/**
 * 最近会话，表 "Session" 的一行；sessionKey 由 peerType 与 peerId 生成
 */
public class SessionEntity2 implements ContactSessionEntity {

    /**
     * Boxed so it can be null; the no-argument constructor leaves it null.
     */
    private Long id;
    /**
     * Goes stale once peerId or peerType change, until buildSessionKey or setSessionKey runs
     * again.
     */
    private String sessionKey;
    private long peerId;
    /**
     * Also serves as the session type: getSessionType returns it and setSessionType writes it.
     */
    private int peerType;
    private int latestMsgType;
    private int latestMsgId;
    private String latestMsgData;
    /**
     * setFromId writes this field, so rows filled through that alias hold the latest sender's id
     * here.
     */
    private long talkId;
    private int created;
    private int updated;
    private int status;
    private String title;
    private String icon;
    private String summary;
    private String typeName;
    private String coverImg;
    private String switchImg;

    /** Not stored: filled by the session manager while the list is shown. */
    private int displayType;
    private int unreadCount;
    private int sortOrder;

    public SessionEntity2() {
    }

    /**
     * Takes every stored column in order; displayType, unreadCount and sortOrder stay 0.
     */
    public SessionEntity2(Long id, String sessionKey, long peerId, int peerType, int latestMsgType, int latestMsgId,
                          String latestMsgData, long talkId, int created, int updated, int status, String title,
                          String icon, String summary, String typeName, String coverImg, String switchImg) {
        this.id = id;
        this.sessionKey = sessionKey;
        this.peerId = peerId;
        this.peerType = peerType;
        this.latestMsgType = latestMsgType;
        this.latestMsgId = latestMsgId;
        this.latestMsgData = latestMsgData;
        this.talkId = talkId;
        this.created = created;
        this.updated = updated;
        this.status = status;
        this.title = title;
        this.icon = icon;
        this.summary = summary;
        this.typeName = typeName;
        this.coverImg = coverImg;
        this.switchImg = switchImg;
    }

    /** Sets and returns the key for the current peerType and peerId, e.g. "2_30000". */
    public String buildSessionKey() {
        // Passes peerType as stored; a ChatMessage builds its key from the type it derives from
        // msgType, so a message and its session share a key only when that type equals peerType
        // and the peer ids match.
        sessionKey = SessionKeyBuilder.buildSessionKey(peerId, peerType);
        return sessionKey;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getSessionKey() { return sessionKey; }
    public void setSessionKey(String sessionKey) { this.sessionKey = sessionKey; }
    public long getPeerId() { return peerId; }
    public void setPeerId(long peerId) { this.peerId = peerId; }
    public int getPeerType() { return peerType; }
    public void setPeerType(int peerType) { this.peerType = peerType; }
    public int getLatestMsgType() { return latestMsgType; }
    public void setLatestMsgType(int latestMsgType) { this.latestMsgType = latestMsgType; }
    public int getLatestMsgId() { return latestMsgId; }
    public void setLatestMsgId(int latestMsgId) { this.latestMsgId = latestMsgId; }
    public String getLatestMsgData() { return latestMsgData; }
    public void setLatestMsgData(String latestMsgData) { this.latestMsgData = latestMsgData; }
    public long getTalkId() { return talkId; }
    public void setTalkId(long talkId) { this.talkId = talkId; }
    public int getCreated() { return created; }
    public void setCreated(int created) { this.created = created; }
    public int getUpdated() { return updated; }
    public void setUpdated(int updated) { this.updated = updated; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getTypeName() { return typeName; }
    public void setTypeName(String typeName) { this.typeName = typeName; }
    public String getCoverImg() { return coverImg; }
    public void setCoverImg(String coverImg) { this.coverImg = coverImg; }
    public String getSwitchImg() { return switchImg; }
    public void setSwitchImg(String switchImg) { this.switchImg = switchImg; }
    public int getDisplayType() { return displayType; }
    public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }
    public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }

    // The same fields under the names SessionKeyBuilder.createSessionEntity and the history query use.
    public void setMessageDisplay(String messageDisplay) { this.latestMsgData = messageDisplay; }
    public void setMsgId(int msgId) { this.latestMsgId = msgId; }
    public void setMsgType(int msgType) { this.latestMsgType = msgType; }
    public void setFromId(long fromId) { this.talkId = fromId; }
    /**
     * Changes the key that buildSessionKey builds next, not the sessionKey already held.
     */
    public void setSessionType(int sessionType) { this.peerType = sessionType; }
    /**
     * Writes the same status field as setStatus.
     */
    public void setLatestMsgStatus(int status) { this.status = status; }
    /**
     * Returns latestMsgId, the value getLatestMsgId also returns.
     */
    public int getStartTime() { return latestMsgId; }

    // ContactSessionEntity: one row of the session list.
    @Override public long getEntityId() { return peerId; }
    @Override public int getSessionType() { return peerType; }
    /**
     * Name, avatar and remark are title, icon and summary as stored; none is derived from peerId.
     */
    @Override public String getName() { return title; }
    @Override public String getAvatarUrl() { return icon; }
    @Override public String getRemark() { return summary; }
    /**
     * updated is widened from int to long with no unit change, so the list sees it in whatever
     * unit it was stored.
     */
    @Override public long getLastTime() { return updated; }
    @Override public int getUnreadCount() { return unreadCount; }
    @Override public int getSortOrder() { return sortOrder; }
    /**
     * latestMsgData as stored, whether it came through setLatestMsgData or setMessageDisplay.
     */
    @Override public String getLastMessage() { return latestMsgData; }
    @Override public int getLastMessageType() { return latestMsgType; }

    @Override
    public String toString() {
        // Omits peerId, icon, summary, typeName, coverImg, switchImg, displayType, unreadCount and
        // sortOrder.
        return "SessionEntity2{id=" + id + ", sessionKey='" + sessionKey + "', peerType=" + peerType
                + ", latestMsgId=" + latestMsgId + ", latestMsgType=" + latestMsgType
                + ", latestMsgData='" + latestMsgData + "', talkId=" + talkId + ", created=" + created
                + ", updated=" + updated + ", status=" + status + ", title='" + title + "'}";
    }
}
