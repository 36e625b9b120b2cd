/*
 * Represents a group message that mentions members, keeping its content both as a JSON string and
 * as a parsed AtMessageContent. Incoming messages pass through parseFromNet or parseFromDB, which
 * copy a ChatMessage and parse its JSON. Outgoing messages come from buildForSend, which
 * serializes the given content and stamps ids, times and type codes. getSendContent encrypts the
 * JSON string, and getCollectContent serializes the parsed object again.
 */
package com.fenvilin.letalk.imservice.entity;

import android.text.TextUtils;

import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.message.AtMessageContent;
import com.fenvilin.letalk.imservice.support.MessageIdGenerator;
import com.fenvilin.letalk.security.Security;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * 群里@ 消息
 */

public class AtMessage extends ChatMessage implements Serializable {

    public AtMessageContent atMessageContent;

    public AtMessage() {
        msgId = MessageIdGenerator.getInstance().nextTimestampId();
    }

    /**
     * No exception is caught here, so one thrown by JsonParser.fromJson reaches the caller; empty
     * content leaves atMessageContent null.
     */
    private AtMessage(ChatMessage message) {
        super();
        id = message.getId();
        msgId = message.getMsgId();
        fromId = message.getFromId();
        toId = message.getToId();
        sessionKey = message.getSessionKey();
        content = message.getContent();
        if (!TextUtils.isEmpty(content)) {
            atMessageContent = JsonParser.fromJson(content, AtMessageContent.class);
        }
        msgType = message.getMsgType();
        displayType = message.getDisplayType();
        status = message.getStatus();
        created = message.getCreated();
        updated = message.getUpdated();
        uuid = message.getUuid();
    }

    public static AtMessage parseFromNet(ChatMessage message) {
        AtMessage textMessage = new AtMessage(message);
        textMessage.setStatus(3);
        textMessage.setDisplayType(1007);
        return textMessage;
    }

    /**
     * Rejects with a RuntimeException any message whose display type is not 1007, the value that
     * buildForSend and parseFromNet assign.
     */
    public static AtMessage parseFromDB(ChatMessage message) {
        if (message.getDisplayType() != 1007) {
            throw new RuntimeException("#TextMessage# parseFromDB,not SHOW_AT_TYPE");
        }
        return new AtMessage(message);
    }

    public static AtMessage buildForSend(AtMessageContent atMessageContent, ContactUser loginContact, SessionEntity entity) {
        AtMessage textMessage = new AtMessage();
        // Seconds since the epoch as an int: 1,234,567,890 ms divided by 1000 gives 1,234,567.
        int nowTime = (int) (SystemConfig.getInstance().getCalendar().getTimeInMillis() / 1000);
        textMessage.setFromId(loginContact.getPeerId());
        textMessage.setToId(entity.getPeerId());
        textMessage.setUpdated(nowTime);
        textMessage.setCreated(nowTime);
        textMessage.setDisplayType(1007);
        textMessage.setGIfEmo(true);
        textMessage.setMsgType(24);
        textMessage.setStatus(1);
        // The object and its JSON are both stored, so atMessageContent and content start out
        // holding the same data.
        textMessage.atMessageContent = atMessageContent;
        textMessage.setContent(JsonParser.toJson(atMessageContent));
        //组合sessionKey
        textMessage.buildSessionKey(true);
        // A fresh random UUID for each built message, separate from the generated msgId.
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
            body = new String(Security.getInstance().EncryptMsg(content) , "utf-8").getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    public String getCollectContent() {
        return JsonParser.toJson(atMessageContent);
    }
}
