/*
 * Represents a plain text chat message whose content is JSON parsed into an AnnexEntity.
 * parseFromNet and parseFromDB copy a stored ChatMessage and parse its content. buildForSend makes
 * an outgoing message from another message's content, with fresh ids and times. getSendContent
 * encrypts the raw JSON string, and getCollectContent serializes the parsed entity again.
 */
package com.fenvilin.letalk.imservice.entity;

import android.text.TextUtils;

import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.setting.AnnexEntity;
import com.fenvilin.letalk.imservice.support.MessageIdGenerator;
import com.fenvilin.letalk.security.Security;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * 普通文本消息实体
 */
public class TextMessage extends ChatMessage implements Serializable {

    public AnnexEntity mAnnexEntity;

    public TextMessage() {
        msgId = MessageIdGenerator.getInstance().nextTimestampId();
    }

    /**
     * Copies the base fields and parses content; empty content leaves mAnnexEntity null, and no
     * parse exception is caught here.
     */
    private TextMessage(ChatMessage message) {
        super();
        id = message.getId();
        msgId = message.getMsgId();
        fromId = message.getFromId();
        toId = message.getToId();
        sessionKey = message.getSessionKey();
        content = message.getContent();
        if (!TextUtils.isEmpty(content)) {
            mAnnexEntity = JsonParser.fromJson(content, AnnexEntity.class);
        }
        msgType = message.getMsgType();
        displayType = message.getDisplayType();
        status = message.getStatus();
        created = message.getCreated();
        updated = message.getUpdated();
        uuid = message.getUuid();
    }

    public static TextMessage parseFromNet(ChatMessage message) {
        TextMessage textMessage = new TextMessage(message);
        textMessage.setStatus(3);
        textMessage.setDisplayType(1010);
        return textMessage;
    }

    /**
     * Accepts only display type 1010, the value that parseFromNet and buildForSend set, and throws
     * a RuntimeException otherwise.
     */
    public static TextMessage parseFromDB(ChatMessage message) {
        if (message.getDisplayType() != 1010) {
            throw new RuntimeException("#TextMessage# parseFromDB,not SHOW_ORIGIN_TEXT_TYPE");
        }
        return new TextMessage(message);
    }

    /**
     * Only the content of chatMessage is used; the sender and receiver come from loginContact and
     * entity, and the status is set to 1.
     */
    public static TextMessage buildForSend(ChatMessage chatMessage, ContactUser loginContact, SessionEntity entity) {
        TextMessage textMessage = new TextMessage();
        // Seconds as an int: 9,876,543,210 ms becomes 9,876,543.
        int nowTime = (int) (SystemConfig.getInstance().getCalendar().getTimeInMillis() / 1000);
        textMessage.setFromId(loginContact.getPeerId());
        textMessage.setToId(entity.getPeerId());
        textMessage.setUpdated(nowTime);
        textMessage.setCreated(nowTime);
        textMessage.setDisplayType(1010);
        textMessage.setGIfEmo(true);
        // Session type 2 selects message type 28; any other session type selects 5.
        if (entity.getType() == 2) {
            textMessage.setMsgType(28);
        } else {
            textMessage.setMsgType(5);
        }
        textMessage.setStatus(1);
        textMessage.setContent(chatMessage.getContent());
        // Parsed again from the copied string rather than taken from chatMessage, so the new
        // message holds its own AnnexEntity instance.
        if (!TextUtils.isEmpty(textMessage.getContent())) {
            textMessage.mAnnexEntity = JsonParser.fromJson(textMessage.getContent(), AnnexEntity.class);
        }
        //组合sessionKey
        textMessage.buildSessionKey(true);
        textMessage.setUuid(java.util.UUID.randomUUID().toString());
        return textMessage;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public byte[] getSendContent() {
        byte[] body = null;
        try {
            // Same UTF-8 round trip as the other message types; the catch does not run because
            // UTF-8 is always supported.
            body = new String(Security.getInstance().EncryptMsg(content), "utf-8").getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Serializes mAnnexEntity, not content, so changes made to the entity after parsing appear
     * here but not in getSendContent.
     */
    @Override
    public String getCollectContent() {
        return JsonParser.toJson(mAnnexEntity);
    }

    public AnnexEntity getAnnexEntity() {
        return mAnnexEntity;
    }


}
