/*
 * Models a notice message of display type 1009 whose content is JSON, parsed into noticeEntity
 * whenever the content is non-empty. Received and stored messages go through the private copy
 * constructor. parseFromNet stamps status 3 and display type 1009, and parseFromDB accepts only
 * type-1009 rows. buildForSend makes an outgoing copy of another message's content for a session.
 * getSendContent encrypts the raw content, while getCollectContent serializes noticeEntity back to
 * JSON.
 */
package com.fenvilin.letalk.imservice.entity;

import android.text.TextUtils;

import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.message.NoticeEntity;
import com.fenvilin.letalk.imservice.support.MessageIdGenerator;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.security.Security;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class NoticeMessage extends ChatMessage implements Serializable {
    /**
     * Stays null when the content is empty. setNoticeEntity changes it without touching content,
     * so the two can disagree.
     */
    public NoticeEntity noticeEntity;

    public NoticeMessage() {
        this.msgId = MessageIdGenerator.getInstance().nextTimestampId();
    }

    private NoticeMessage(ChatMessage chatMessage) {
        this.id = chatMessage.getId();
        this.msgId = chatMessage.getMsgId();
        this.fromId = chatMessage.getFromId();
        this.toId = chatMessage.getToId();
        this.sessionKey = chatMessage.getSessionKey();
        this.content = chatMessage.getContent();
        if (!TextUtils.isEmpty(this.content)) {
            this.noticeEntity = JsonParser.fromJson(this.content, NoticeEntity.class);
        }
        this.msgType = chatMessage.getMsgType();
        this.displayType = chatMessage.getDisplayType();
        this.status = chatMessage.getStatus();
        this.created = chatMessage.getCreated();
        this.updated = chatMessage.getUpdated();
        this.uuid = chatMessage.getUuid();
    }

    public static NoticeMessage parseFromNet(ChatMessage chatMessage) {
        NoticeMessage noticeMessage = new NoticeMessage(chatMessage);
        noticeMessage.setStatus(3);
        noticeMessage.setDisplayType(1009);
        return noticeMessage;
    }

    public static NoticeMessage parseFromDB(ChatMessage chatMessage) {
        if (chatMessage.getDisplayType() == 1009) {
            return new NoticeMessage(chatMessage);
        }
        throw new RuntimeException("#NoticeMessage# parseFromDB,not SHOW_ORIGIN_TEXT_TYPE");
    }

    public static NoticeMessage buildForSend(ChatMessage chatMessage, ContactUser contactUser, SessionEntity sessionEntity) {
        NoticeMessage noticeMessage = new NoticeMessage();
        int nowSeconds = (int) (SystemConfig.getInstance().getCalendar().getTimeInMillis() / 1000);
        noticeMessage.setFromId(contactUser.getPeerId());
        noticeMessage.setToId(sessionEntity.getPeerId());
        noticeMessage.setUpdated(nowSeconds);
        noticeMessage.setCreated(nowSeconds);
        noticeMessage.setDisplayType(chatMessage.getDisplayType());
        noticeMessage.setGIfEmo(true);
        // Group sessions (type 2) send as message type 27 and all others as 4; parseRegularMessage
        // maps both codes back to NoticeMessage.
        noticeMessage.setMsgType(sessionEntity.getType() == 2 ? 27 : 4);
        // Outgoing copies start at status 1 rather than parseFromNet's 3. Their display type comes
        // from the source message instead of being fixed at 1009.
        noticeMessage.setStatus(1);
        noticeMessage.setContent(chatMessage.getContent());
        if (!TextUtils.isEmpty(noticeMessage.content)) {
            noticeMessage.noticeEntity = JsonParser.fromJson(noticeMessage.content, NoticeEntity.class);
        }
        noticeMessage.buildSessionKey(true);
        noticeMessage.setUuid(UUID.randomUUID().toString());
        return noticeMessage;
    }

    @Override // com.fenvilin.letalk.datebase.entity.ChatMessage
    public byte[] getSendContent() {
        byte[] sendContent;
        try {
            sendContent = new String(Security.getInstance().EncryptMsg(this.content), "utf-8").getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sendContent = null;
        }
        return sendContent;
    }

    /**
     * Reflects any change made through setNoticeEntity, while getSendContent still sends the
     * stored content.
     */
    @Override // com.fenvilin.letalk.datebase.entity.ChatMessage
    public String getCollectContent() {
        return JsonParser.toJson(this.noticeEntity);
    }

    @Override // com.fenvilin.letalk.datebase.entity.ChatMessage
    public String getContent() {
        return this.content;
    }

    public NoticeEntity getNoticeEntity() {
        return this.noticeEntity;
    }

    public void setNoticeEntity(NoticeEntity noticeEntity) {
        this.noticeEntity = noticeEntity;
    }
}
