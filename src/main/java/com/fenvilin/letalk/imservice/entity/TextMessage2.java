/*
 * Models a plain text chat message for both one-to-one and group sessions. Messages arrive from
 * the network or the database through a private copy constructor, or are created here by
 * buildForSend with a timestamp-based msgId and a random uuid. Before sending, getSendContent
 * encrypts the text through the Security singleton. clone gives a shallow copy of the same type.
 */
package com.fenvilin.letalk.imservice.entity;

import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.imservice.support.MessageIdGenerator;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.security.Security;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 文本消息
 * msgType:
 *      单人：1 群组：17
 * display:
 *      展示类型 1001
 *
 */
public class TextMessage2 extends ChatMessage implements Serializable,Cloneable{

    public TextMessage2(){
        // Only locally created messages get a newly generated msgId; the copy constructor keeps
        // the source's msgId.
        msgId = MessageIdGenerator.getInstance().nextTimestampId();
    }

    /**
     * Copies each stored field individually, so setters called on the result later do not alter
     * the source message.
     */
    private TextMessage2(ChatMessage chatMessage){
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
    public static TextMessage2 parseFromNet(ChatMessage chatMessage){
        TextMessage2 textMessage = new TextMessage2(chatMessage);
        // Received text is always marked with status 3 and display type 1001, replacing whatever
        // the packet held.
        textMessage.setStatus(3);
        textMessage.setDisplayType(1001);
        return textMessage;
    }

    /**
     * 通过db数据构造，来源于db
     */
    public static TextMessage2 parseFromDB(ChatMessage chatMessage){
        // Database rows must already carry display type 1001, or a RuntimeException is thrown.
        // Their stored status is left as is.
        if(chatMessage.getDisplayType() != 1001){
            throw  new RuntimeException("#TextMessage# parseFromDB,not SHOW_ORIGIN_TEXT_TYPE");
        }
        TextMessage2 textMessage = new TextMessage2(chatMessage);
        return textMessage;
    }

    /**
     * 在本地构造待发送的消息
     */
    public static TextMessage2 buildForSend(String content,ContactUser contactUser,SessionEntity session){
        TextMessage2 message = new TextMessage2();
        // Whole seconds from the configured calendar, truncated to int. For example,
        // 1,700,000,000,999 ms gives 1,700,000,000, and that value is used for both created and
        // updated.
        int time = (int) (SystemConfig.getInstance().getCalendar().getTimeInMillis() / 1000);
        message.setFromId(contactUser.getPeerId());
        message.setToId(session.getPeerId());
        message.setUpdated(time);
        message.setCreated(time);
        message.setDisplayType(1001);
        message.setGIfEmo(true);
        // 群会话为 17，单人会话为 1
        message.setMsgType(session.getType() == 2 ? 17 : 1);
        message.setStatus(1);
        message.setContent(content);
        // Called after the sender, receiver and message type are assigned.
        message.buildSessionKey(true);
        message.setUuid(UUID.randomUUID().toString());
        return message;
    }


    @Override
    public String getContent(){
        return content;
    }

    @Override
    public byte[] getSendContent() {
        byte[] sendContent = null;
        try {
            // Encrypts the plain text and round-trips it through a UTF-8 string. If the encoding
            // exception is caught, null is returned.
            String encryptMsg = new String(Security.getInstance().EncryptMsg(content),"utf-8");
            sendContent = encryptMsg.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sendContent;
    }


    @Override
    public TextMessage2 clone() throws CloneNotSupportedException {
        return (TextMessage2) super.clone();
    }
}
