/*
 * Models a chat message of display type 1005, built either by copying the fields of a received or
 * stored ChatMessage or locally through buildForSend. parseFromNet stamps the copy with status 3
 * and display type 1005. parseFromDB accepts only rows already of type 1005 and throws a
 * RuntimeException for any other. getSendContent encrypts the content through Security for
 * transport.
 */
package com.fenvilin.letalk.imservice.entity;

import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.imservice.support.MessageIdGenerator;
import com.fenvilin.letalk.security.Security;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class NotFriendTipMessage extends ChatMessage implements Serializable, Cloneable {
    /**
     * New messages get a fresh id from MessageIdGenerator, while the private copy constructor
     * keeps the id of the message it copies.
     */
    public NotFriendTipMessage() {
        this.msgId = MessageIdGenerator.getInstance().nextTimestampId();
    }

    private NotFriendTipMessage(ChatMessage chatMessage) {
        this.id = chatMessage.getId();
        this.msgId = chatMessage.getMsgId();
        this.fromId = chatMessage.getFromId();
        this.toId = chatMessage.getToId();
        this.sessionKey = chatMessage.getSessionKey();
        this.content = chatMessage.getContent();
        this.msgType = chatMessage.getMsgType();
        this.displayType = chatMessage.getDisplayType();
        this.status = chatMessage.getStatus();
        this.created = chatMessage.getCreated();
        this.updated = chatMessage.getUpdated();
        this.uuid = chatMessage.getUuid();
    }

    public static NotFriendTipMessage parseFromNet(ChatMessage chatMessage) {
        NotFriendTipMessage notFriendTipMessage = new NotFriendTipMessage(chatMessage);
        notFriendTipMessage.setStatus(3);
        notFriendTipMessage.setDisplayType(1005);
        return notFriendTipMessage;
    }

    public static NotFriendTipMessage parseFromDB(ChatMessage chatMessage) {
        if (chatMessage.getDisplayType() == 1005) {
            return new NotFriendTipMessage(chatMessage);
        }
        throw new RuntimeException("#TextMessage# parseFromDB,not SHOW_NOT_FRIEND_TIP_TYPE");
    }

    public static NotFriendTipMessage buildForSend(String content, long fromId, long toId) {
        NotFriendTipMessage notFriendTipMessage = new NotFriendTipMessage();
        // Current time in whole seconds from the SystemConfig calendar, narrowed to int and used
        // for both created and updated.
        int nowSeconds = (int) (SystemConfig.getInstance().getCalendar().getTimeInMillis() / 1000);
        notFriendTipMessage.setFromId(fromId);
        notFriendTipMessage.setToId(toId);
        notFriendTipMessage.setUpdated(nowSeconds);
        notFriendTipMessage.setCreated(nowSeconds);
        notFriendTipMessage.setDisplayType(1005);
        notFriendTipMessage.setGIfEmo(true);
        notFriendTipMessage.setMsgType(1);
        notFriendTipMessage.setStatus(3);
        notFriendTipMessage.setContent(content);
        notFriendTipMessage.buildSessionKey(true);
        // Each call draws a random uuid, so two otherwise identical tips still differ.
        notFriendTipMessage.setUuid(UUID.randomUUID().toString());
        return notFriendTipMessage;
    }

    @Override // com.fenvilin.letalk.datebase.entity.ChatMessage
    public byte[] getSendContent() {
        byte[] sendContent;
        try {
            // Encrypts the content and re-encodes the result as UTF-8 bytes; returns null if the
            // charset lookup fails.
            sendContent = new String(Security.getInstance().EncryptMsg(this.content), "utf-8").getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sendContent = null;
        }
        return sendContent;
    }

    @Override // com.fenvilin.letalk.datebase.entity.ChatMessage
    public String getContent() {
        return this.content;
    }

    @Override // java.lang.Object
    public NotFriendTipMessage clone() throws CloneNotSupportedException {
        return (NotFriendTipMessage) super.clone();
    }
}
