package com.fenvilin.letalk.datebase.entity;

import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;

import java.io.Serializable;

/**
 * A chat message; the session it belongs to is keyed by peer id and the session type derived from
 * msgType.
 */
public class ChatMessage implements Serializable {


    protected Long id;

    protected int msgId;
    protected long fromId;
    protected long toId;
    protected String sessionKey;
    protected String content;
    protected int msgType;  // 这个主要区别 信息类型

    // displayType 控制界面的显示类型
    protected int displayType;

    protected int status;
    protected int created;
    protected int updated;

    protected boolean isGIfEmo;

    protected String uuid;

    public ChatMessage() {
    }

    public ChatMessage(Long id) {
        this.id = id;
    }

    public ChatMessage(
            Long id,
            int msgId,
            long fromId,
            long toId,
            String sessionKey,
            String content,
            int msgType,
            int displayType,
            int status,
            int created,
            int updated) {
        this.id = id;
        this.msgId = msgId;
        this.fromId = fromId;
        this.toId = toId;
        this.sessionKey = sessionKey;
        this.content = content;
        this.msgType = msgType;
        this.displayType = displayType;
        this.status = status;
        this.created = created;
        this.updated = updated;
    }

    /**
     * Overwrites the stored sessionKey as well as returning it. isSend picks which side is the
     * peer for session type 1; other types always use toId.
     */
    public String buildSessionKey(boolean isSend) {
        int type = getSessionType();
        long peerId = getPeerId(isSend);
        sessionKey = SessionKeyBuilder.buildSessionKey(peerId, type);
        return sessionKey;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // instanceof, so subclass instances can equal a base ChatMessage. uuid and isGIfEmo take
        // no part in equality or hashing.
        if (!(obj instanceof ChatMessage)) return false;

        ChatMessage that = (ChatMessage) obj;

        if (created != that.created) return false;
        if (displayType != that.displayType) return false;
        if (fromId != that.fromId) return false;
        if (msgId != that.msgId) return false;
        if (msgType != that.msgType) return false;
        if (status != that.status) return false;
        if (toId != that.toId) return false;
        if (updated != that.updated) return false;
        if (content != null ? !content.equals(that.content) : that.content != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return sessionKey.equals(that.sessionKey);

    }

    public String getCollectContent(){
        return content;

    }

    public String getContent() {
        return content;
    }

    public int getCreated() {
        return created;
    }

    public int getDisplayType() {
        return displayType;
    }

    public long getFromId() {
        return fromId;
    }

    public Long getId() {
        return this.id;
    }

    /**
     * Preview text: some types show content as is, others a fixed label. Any displayType not
     * listed falls through to "[未知消息]", so a new type needs its own case here.
     */
    public String getMessageDisplay() {
        String result;
        switch (displayType) {
            case 1://文本
            case 1007:
                result = content;
                break;
            case 2://图片
                result = "[图片]";
                break;
            case 3://音频
                result = "[语音]";
                break;
            case 4://文字和图片组合
                result = "[图文消息]";
                break;
            case 1001:
                result = content;
                break;
            case 1005:
            case 1006:
                result = content;
                break;
            case 1008:
                result = content;
                break;
            case 1009:
                result = "公告消息";
                break;
            case 1010:
                result = "附件消息";
                break;
            case 1011:
                result = "[视频]";
                break;
            case 1012:
                result = "你有新的群成员申请";
                break;
            case 40961:
            case 40962:
            case 40963:
            case 40964:
                result = content;
                break;
            default:
                result = "[未知消息]";
        }

        return result;
    }

    public int getMsgId() {
        return msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    /**
     * For session type 1 the peer is the other party: toId when sending, fromId when receiving.
     * Example: fromId 10, toId 20, isSend false gives 10. Every other type uses toId.
     */
    public long getPeerId(boolean isSend) {
        long peerId;
        switch (getSessionType()) {
            case 1:
                if(isSend){
                    peerId = toId;
                }else {
                    peerId = fromId;
                }
                break;
            case 2:
                peerId = toId;
                break;
            default:
                peerId = toId;
                break;
        }
        return peerId;
    }

    public byte[] getSendContent(){
        return null;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * msgType 17–28 and 112–116 give session type 2; every other value, including 0, gives 1.
     * Example: 20 gives 2, 29 gives 1.
     */
    public int getSessionType() {
        int sessionType;
        switch (msgType) {
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
                sessionType = 2;
                break;
            default:
                sessionType = 1;
                break;
        }
        return sessionType;
    }

    public int getStatus() {
        return status;
    }

    public long getToId() {
        return toId;
    }

    public int getUpdated() {
        return updated;
    }

    /**
     * Null-guards id, sessionKey and content, and mixes the same eleven fields equals compares.
     */
    @Override
    public int hashCode() {
        int result = (this.id != null ? this.id.hashCode() : 0);
        result = 31 * result + msgId;
        result = 31 * result + (int) (fromId ^ (fromId >>> 32));
        result = 31 * result + (int) (toId ^ (toId >>> 32));
        result = 31 * result + (sessionKey != null ? sessionKey.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + msgType;
        result = 31 * result + displayType;
        result = 31 * result + status;
        result = 31 * result + created;
        result = 31 * result + updated;
        return result;
    }

    /**
     * true only when loginId matches fromId exactly.
     */
    public boolean isSend(long loginId) {
        if (loginId == fromId) {
            return true;
        } else {
            return false;
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreated(int created) {
        this.created = created;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setToId(long toId) {
        this.toId = toId;
    }

    public void setUpdated(int updated) {
        this.updated = updated;
    }

    /**
     * sessionKey, uuid and isGIfEmo are left out of this text.
     */
    @Override
    public String toString() {
        return "ChatMessage{" +
                "id=" + id +
                ", msgId=" + msgId +
                ", fromId=" + fromId +
                ", toId=" + toId +
                ", content='" + content + '\'' +
                ", msgType=" + msgType +
                ", displayType=" + displayType +
                ", status=" + status +
                ", created=" + created +
                ", updated=" + updated +
                '}';
    }

    public boolean isGIfEmo() {
        return isGIfEmo;
    }

    public void setGIfEmo(boolean GIfEmo) {
        isGIfEmo = GIfEmo;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
