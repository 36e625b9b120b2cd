/*
 * Holds one row of the chat list built from a ContactSessionEntity. Three constructors copy the
 * same session-row fields. One fixes session type 1 and takes name and avatar from a
 * ContactEntity. One fixes type 2 and takes name, avatar, shield flag and group fields from a
 * GroupEntity. The third takes type, name, avatar and remark from the row itself. Each calls
 * readLatest for the latest message's status and sender, and a non-null GroupMemberInfo replaces
 * the row's unread count. After construction, callers change top, shielded, flag, display type and
 * the last message through setters. equals and hashCode use the same thirteen fields, leaving out
 * lastTime, remark, the group fields, display type, status and fromId.
 */
package com.fenvilin.letalk.imservice.entity;

import android.text.TextUtils;

import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.ContactSessionEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.SessionEntity2;
import com.fenvilin.letalk.utils.UserNameUtils;

public class ChatListItem {
    private String avatarUrl;
    /**
     * autoGroupType, groupDptId and groupOrgId are set only by the group constructor when its
     * GroupEntity is non-null; other rows keep 0.
     */
    private int autoGroupType;
    private int flag;
    private int groupDptId;
    private int groupOrgId;
    private long lastTime;
    /**
     * Filled only by the third constructor; contact and group rows leave it null.
     */
    private String remark;
    private long entityId = 0;
    private int sessionType = 0;
    private int unreadCount = 0;
    private int lastMessageType = 0;
    private int memberCount = 0;
    private boolean top = false;
    private boolean shielded = false;
    private String sessionKey = null;
    private String lastMessage = null;
    private String displayName = null;
    private int sortOrder = 0;
    /**
     * displayType has no constructor source and stays 0 until setDisplayType; status and fromId
     * are written only by readLatest.
     */
    private int displayType;
    private int status;
    private long fromId;

    public ChatListItem(ContactSessionEntity contactSessionEntity, ContactEntity contactEntity, GroupMemberInfo groupMemberInfo, boolean shielded) {
        this.sessionKey = contactSessionEntity.getSessionKey();
        this.entityId = contactSessionEntity.getEntityId();
        // Fixed at 1 here, regardless of the row's stored session type.
        this.sessionType = 1;
        this.unreadCount = contactSessionEntity.getUnreadCount();
        this.sortOrder = contactSessionEntity.getSortOrder();
        this.lastMessage = contactSessionEntity.getLastMessage();
        this.lastMessageType = contactSessionEntity.getLastMessageType();
        this.lastTime = contactSessionEntity.getLastTime();
        // Leaves status and fromId at 0 unless the row is a SessionEntity2.
        readLatest(contactSessionEntity);
        this.shielded = shielded;
        // The member info's unread count replaces the one read from the row above; without member
        // info, memberCount stays 0.
        if (groupMemberInfo != null) {
            this.memberCount = groupMemberInfo.getMemberCount();
            this.unreadCount = groupMemberInfo.getUnreadCnt();
        }
        // Without a contact, displayName and avatarUrl stay null.
        if (contactEntity != null) {
            this.displayName = UserNameUtils.getDisplayName(contactEntity);
            this.avatarUrl = contactEntity.getAvatar();
        }
    }

    public ChatListItem(ContactSessionEntity contactSessionEntity, GroupEntity groupEntity, GroupMemberInfo groupMemberInfo) {
        this.sessionKey = contactSessionEntity.getSessionKey();
        this.entityId = contactSessionEntity.getEntityId();
        this.sessionType = 2;
        this.unreadCount = contactSessionEntity.getUnreadCount();
        this.sortOrder = contactSessionEntity.getSortOrder();
        this.lastMessage = contactSessionEntity.getLastMessage();
        this.lastMessageType = contactSessionEntity.getLastMessageType();
        this.lastTime = contactSessionEntity.getLastTime();
        readLatest(contactSessionEntity);
        if (groupMemberInfo != null) {
            this.memberCount = groupMemberInfo.getMemberCount();
            this.unreadCount = groupMemberInfo.getUnreadCnt();
        }
        if (groupEntity != null) {
            this.displayName = groupEntity.getMainName();
            // Any shield status other than 1 leaves shielded false, because this constructor takes
            // no shielded argument.
            if (groupEntity.getShieldStatus() == 1) {
                this.shielded = true;
            }
            this.avatarUrl = groupEntity.getAvatar();
            this.groupOrgId = groupEntity.getGroupOrgId();
            this.groupDptId = groupEntity.getGroupDptId();
            this.autoGroupType = groupEntity.getAutoGroupType();
        }
    }

    public ChatListItem(ContactSessionEntity contactSessionEntity, GroupMemberInfo groupMemberInfo, boolean shielded) {
        this.sessionKey = contactSessionEntity.getSessionKey();
        this.entityId = contactSessionEntity.getEntityId();
        // Unlike the other two constructors, this one copies the type from the row, so it is not
        // limited to 1 or 2.
        this.sessionType = contactSessionEntity.getSessionType();
        String name = contactSessionEntity.getName();
        // A null or empty name is replaced by a fixed fallback label, so this constructor never
        // leaves displayName null.
        if (TextUtils.isEmpty(name)) {
            this.displayName = "其他";
        } else {
            this.displayName = name;
        }
        this.avatarUrl = contactSessionEntity.getAvatarUrl();
        this.remark = contactSessionEntity.getRemark();
        this.lastTime = contactSessionEntity.getLastTime();
        readLatest(contactSessionEntity);
        this.unreadCount = contactSessionEntity.getUnreadCount();
        this.sortOrder = contactSessionEntity.getSortOrder();
        this.lastMessage = contactSessionEntity.getLastMessage();
        this.lastMessageType = contactSessionEntity.getLastMessageType();
        this.shielded = shielded;
        if (groupMemberInfo != null) {
            this.memberCount = groupMemberInfo.getMemberCount();
            this.unreadCount = groupMemberInfo.getUnreadCnt();
        }
    }

    /** The latest message's status and sender, where the session row holds them. */
    private void readLatest(ContactSessionEntity entity) {
        // For any other entity type, status and fromId stay 0.
        if (entity instanceof SessionEntity2) {
            this.status = ((SessionEntity2) entity).getStatus();
            this.fromId = ((SessionEntity2) entity).getTalkId();
        }
    }

    // The row as IMSessionManager.buildSessionItems fills and sorts it.
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getDisplayType() {
        return displayType;
    }

    /**
     * Returns the same value as getLastMessage; setContent and setLastMessage both write
     * lastMessage.
     */
    public String getContent() {
        return lastMessage;
    }

    public void setContent(String content) {
        this.lastMessage = content;
    }

    /**
     * Narrows lastTime to int, keeping its low 32 bits; setUpdateTime widens it back. Neither
     * affects equals or hashCode.
     */
    public int getUpdateTime() {
        return (int) lastTime;
    }

    public void setUpdateTime(int updateTime) {
        this.lastTime = updateTime;
    }

    public int getStatus() {
        return status;
    }

    public long getFromId() {
        return fromId;
    }

    /**
     * Returns the same value as getEntityId.
     */
    public long getPeerId() {
        return entityId;
    }

    public int getLatestMsgType() {
        return lastMessageType;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    public long getEntityId() {
        return this.entityId;
    }

    public int getSessionType() {
        return this.sessionType;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public String getLastMessage() {
        return this.lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getLastMessageType() {
        return this.lastMessageType;
    }

    public void setLastMessageType(int lastMessageType) {
        this.lastMessageType = lastMessageType;
    }

    public int getMemberCount() {
        return this.memberCount;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public boolean isTop() {
        return this.top;
    }

    public boolean isShielded() {
        return this.shielded;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setShielded(boolean shielded) {
        this.shielded = shielded;
    }

    public int getFlag() {
        return this.flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public long getLastTime() {
        return this.lastTime;
    }

    public String getRemark() {
        return this.remark;
    }

    public int getGroupOrgId() {
        return this.groupOrgId;
    }

    public int getGroupDptId() {
        return this.groupDptId;
    }

    public int getAutoGroupType() {
        return this.autoGroupType;
    }

    /**
     * Checks identity first, then an exact class match, so a subclass instance never equals a
     * plain ChatListItem. Primitives are compared before the four strings, and each string pair
     * counts as equal when both are null.
     */
    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ChatListItem chatListItem = (ChatListItem) obj;
        if (this.entityId == chatListItem.entityId && this.sessionType == chatListItem.sessionType && this.unreadCount == chatListItem.unreadCount && this.sortOrder == chatListItem.sortOrder && this.lastMessageType == chatListItem.lastMessageType && this.flag == chatListItem.flag && this.memberCount == chatListItem.memberCount && this.top == chatListItem.top && this.shielded == chatListItem.shielded) {
            String str = this.sessionKey;
            if (str != null) {
                if (!str.equals(chatListItem.sessionKey)) {
                    return false;
                }
            } else if (chatListItem.sessionKey != null) {
                return false;
            }
            String str2 = this.lastMessage;
            if (str2 != null) {
                if (!str2.equals(chatListItem.lastMessage)) {
                    return false;
                }
            } else if (chatListItem.lastMessage != null) {
                return false;
            }
            String str3 = this.displayName;
            if (str3 != null) {
                if (!str3.equals(chatListItem.displayName)) {
                    return false;
                }
            } else if (chatListItem.displayName != null) {
                return false;
            }
            String str4 = this.avatarUrl;
            String str5 = chatListItem.avatarUrl;
            return str4 != null ? str4.equals(str5) : str5 == null;
        }
        return false;
    }

    /**
     * Combines the same fields as equals with factor 31, so equal items hash alike. An item whose
     * compared fields are all null, 0 or false hashes to 0.
     */
    @Override // java.lang.Object
    public int hashCode() {
        String str = this.sessionKey;
        int hashCode = (((((str != null ? str.hashCode() : 0) * 31 + (int) (this.entityId ^ (this.entityId >>> 32))) * 31 + this.sessionType) * 31 + this.unreadCount) * 31 + this.sortOrder) * 31;
        String str2 = this.lastMessage;
        int hashCode2 = (((((str2 != null ? str2.hashCode() : 0) + hashCode) * 31 + this.lastMessageType) * 31 + this.flag) * 31 + this.memberCount) * 31;
        String str3 = this.displayName;
        int hashCode3 = (hashCode2 + (str3 != null ? str3.hashCode() : 0)) * 31;
        String str4 = this.avatarUrl;
        return ((((hashCode3 + (str4 != null ? str4.hashCode() : 0)) * 31) + (!this.top ? 0 : 1)) * 31) + (!this.shielded ? 0 : 1);
    }
}
