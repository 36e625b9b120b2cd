/*
 * Wraps a generic ChatMessage as a group manager change message. It can come from the network or
 * the database, or be created new with a timestamp-based id. Both factories copy the source
 * through a private constructor. The network path then forces the status and display type, while
 * the database path only checks the display type. Outgoing content is encrypted through the shared
 * Security singleton.
 */
package com.fenvilin.letalk.imservice.entity;

import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.security.Security;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * 群管理员变更消息
 * display:
 * 展示类型 1006
 */
public class GroupManagerChangeMessage extends ChatMessage implements Serializable, Cloneable {

    public GroupManagerChangeMessage() {
        // A new message gets a fresh msgId from the generator, whereas the copy constructor keeps
        // the source's msgId.
        msgId = com.fenvilin.letalk.imservice.support.MessageIdGenerator.getInstance().nextTimestampId();
    }

    /**
     * Copies each stored field into this object rather than keeping a reference to the source, so
     * later setters on the result do not change the source message.
     */
    private GroupManagerChangeMessage(ChatMessage chatMessage) {
        id = chatMessage.getId();
        msgId = chatMessage.getMsgId();
        fromId = chatMessage.getFromId();
        toId = chatMessage.getToId();
        sessionKey = chatMessage.getSessionKey();

        content = chatMessage.getContent();

        msgType = chatMessage.getMsgType();
        displayType = chatMessage.getDisplayType();
        status = chatMessage.getStatus();

        created = chatMessage.getCreated();
        updated = chatMessage.getUpdated();

        uuid = chatMessage.getUuid();
    }

    /**
     * 通过网络数据包来构造
     */
    public static GroupManagerChangeMessage parseFromNet(ChatMessage chatMessage) {
        GroupManagerChangeMessage textMessage = new GroupManagerChangeMessage(chatMessage);
        // Incoming packets are always stamped with status 3 and display type 1006, whatever values
        // the packet carried.
        textMessage.setStatus(3);
        textMessage.setDisplayType(1006);
        return textMessage;
    }

    /**
     * 通过db数据构造，来源于db
     */
    public static GroupManagerChangeMessage parseFromDB(ChatMessage chatMessage) {
        // Database rows keep their stored status. Any row whose display type differs is rejected
        // with a RuntimeException instead of being converted.
        if (chatMessage.getDisplayType() != 1006) {
            throw new RuntimeException("#TextMessage# parseFromDB,not SHOW_GROUP_MANAGER_CHANGE");
        }
        GroupManagerChangeMessage textMessage = new GroupManagerChangeMessage(chatMessage);
        return textMessage;
    }


    @Override
    public String getContent() {
        return content;
    }

    @Override
    public byte[] getSendContent() {
        byte[] sendContent = null;
        try {
            // Encrypts the plain content and round-trips it through a UTF-8 string. If the
            // encoding exception is caught, the method returns null.
            String encryptMsg = new String(Security.getInstance().EncryptMsg(content), "utf-8");
            sendContent = encryptMsg.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sendContent;
    }


    @Override
    public GroupManagerChangeMessage clone() throws CloneNotSupportedException {
        // Returns a shallow copy typed as this subclass, so callers need no cast.
        return (GroupManagerChangeMessage) super.clone();
    }
}
