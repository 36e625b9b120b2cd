/*
 * Plain text chat message in three forms: received (parseFromNet), loaded from storage
 * (parseFromDB), and created locally for sending or as an empty draft. Every form ends up with
 * display type 1. The factories for new messages pick the message type from the session type,
 * stamp times in seconds, build the session key and assign a random UUID. getSendContent encrypts
 * the text for the wire, while getContent and getCollectContent return it unchanged.
 */
package com.fenvilin.letalk.imservice.entity;

import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.imservice.support.MessageIdGenerator;
import com.fenvilin.letalk.security.Security;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import com.fenvilin.letalk.datebase.cache.SystemConfig;

public class TextMessage3 extends ChatMessage implements Serializable {
    public TextMessage3() {
        super();
        msgId = MessageIdGenerator.getInstance().nextTimestampId();
    }

    /**
     * Copies the stored base fields. The msgId comes from the source, not from the generator.
     */
    private TextMessage3(ChatMessage msg) {
        super();
        this.id = msg.getId();
        this.msgId = msg.getMsgId();
        this.fromId = msg.getFromId();
        this.toId = msg.getToId();
        this.sessionKey = msg.getSessionKey();
        this.content = msg.getContent();
        this.msgType = msg.getMsgType();
        this.displayType = msg.getDisplayType();
        this.status = msg.getStatus();
        this.created = msg.getCreated();
        this.updated = msg.getUpdated();
        this.uuid = msg.getUuid();
    }

    /**
     * Status 3 and display type 1 are forced regardless of what the source carried.
     */
    public static TextMessage3 parseFromNet(ChatMessage msg) {
        TextMessage3 textMessage = new TextMessage3(msg);

        // 1.status
        textMessage.setStatus(3);

        // 2.displayType
        textMessage.setDisplayType(1);
        return textMessage;
    }

    public static TextMessage3 parseFromDB(ChatMessage msg) {
        // A stored row with any other display type is rejected with a RuntimeException, so callers
        // must route by display type before calling this.
        if (msg.getDisplayType() != 1) {
            throw new RuntimeException("#TextMessage# parseFromDB,not SHOW_ORIGIN_TEXT_TYPE");
        }
        return new TextMessage3(msg);
    }

    public static TextMessage3 buildForSend(String content, ContactUser loginContact,
                                            SessionEntity session) {
        TextMessage3 textMessage = new TextMessage3();

        // Seconds since the epoch from the app calendar, cast to int; for example,
        // 1,700,000,000,500 ms gives 1,700,000,000.
        int now = (int) (SystemConfig.getInstance().getCalendar().getTimeInMillis() / 1000);
        textMessage.setFromId(loginContact.getPeerId());
        textMessage.setToId(session.getPeerId());
        textMessage.setUpdated(now);
        textMessage.setCreated(now);

        textMessage.setDisplayType(1);
        textMessage.setGIfEmo(true); // text content may have emo
        // Session type 2 gives message type 17 and any other gives 1. The draft builder uses the
        // same rule.
        int msgType = session.getType() == 2 ? 17
                : 1;
        textMessage.setMsgType(msgType);

        textMessage.setStatus(1);
        textMessage.setContent(content);
        // build sessionKey
        textMessage.buildSessionKey(true);
        // 03  uuid
        textMessage.setUuid(UUID.randomUUID().toString());
        return textMessage;
    }

    /**
     * Same steps as buildForSend, but with status 4 and empty content. The time comes from
     * System.currentTimeMillis instead of the app calendar.
     */
    public static TextMessage3 buildForDrafts(ContactUser loginContact,
                                              SessionEntity session) {
        TextMessage3 textMessage = new TextMessage3();

        int now = (int) (System.currentTimeMillis() / 1000);
        textMessage.setFromId(loginContact.getPeerId());
        textMessage.setToId(session.getPeerId());
        textMessage.setUpdated(now);
        textMessage.setCreated(now);

        textMessage.setDisplayType(1);
        textMessage.setGIfEmo(true); // text content may have emo
        int msgType = session.getType() == 2 ? 17
                : 1;
        textMessage.setMsgType(msgType);

        textMessage.setStatus(4);
        textMessage.setContent("");
        // build sessionKey
        textMessage.buildSessionKey(true);
        // 03  uuid
        textMessage.setUuid(UUID.randomUUID().toString());
        return textMessage;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getCollectContent() {
        return content;
    }

    @Override
    public byte[] getSendContent() {

        byte[] dataBody = null;
        try {
            dataBody = new String(
                    Security.getInstance().EncryptMsg(content),
                    "utf-8").getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return dataBody;
    }

}
