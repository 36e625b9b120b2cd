/*
 * Represents a group invitation as a chat message whose content is the JSON form of a GroupInvite,
 * also held in the public inviteMessage field. Received and stored messages are copied through a
 * private constructor that tries to parse that JSON. Messages sent from this device are built by
 * buildForSend, which serializes the invite and fills in ids, timestamps and type codes. Before
 * sending, getSendContent encrypts the content with the Security singleton.
 */
package com.fenvilin.letalk.imservice.entity;

import android.text.TextUtils;

import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.message.GroupInvite;
import com.fenvilin.letalk.imservice.support.MessageIdGenerator;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.security.Security;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 邀请消息
 * msgType:
 *      26
 * display:
 *      展示类型 1008
 *
 */
public class InviteMessage extends ChatMessage implements Serializable {

    public InviteMessage(){
        msgId = MessageIdGenerator.getInstance().nextTimestampId();
    }

    /**
     * Stays null when the content is empty or is not valid GroupInvite JSON, so readers must check
     * it before use.
     */
    public GroupInvite inviteMessage;

    private InviteMessage(ChatMessage chatMessage){
        id = chatMessage.getId();
        msgId = chatMessage.getMsgId();
        fromId = chatMessage.getFromId();
        toId = chatMessage.getToId();
        sessionKey = chatMessage.getSessionKey();

        content = chatMessage.getContent();
        // A parse failure is swallowed, so a malformed invite still loads as a message that keeps
        // its raw content.
        if(!TextUtils.isEmpty(content)){
            try {
                inviteMessage = JsonParser.fromJson(content, GroupInvite.class);
            } catch (com.google.gson.JsonSyntaxException e) {
                // 内容无法解析时不设置邀请信息
            }
        }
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
    public static InviteMessage parseFromNet(ChatMessage chatMessage){
        InviteMessage textMessage = new InviteMessage(chatMessage);
        // Network copies are always stamped with status 3 and display type 1008, overriding what
        // arrived.
        textMessage.setStatus(3);
        textMessage.setDisplayType(1008);
        return textMessage;
    }

    /**
     * 通过db数据构造，来源于db
     */
    public static InviteMessage parseFromDB(ChatMessage chatMessage){
        // Unlike the other message types, this database path does not validate the display type.
        // It keeps the stored status and overwrites the display type with 1008.
        InviteMessage textMessage = new InviteMessage(chatMessage);
        textMessage.setDisplayType(1008);
        return textMessage;
    }

    /**
     * 在本地构造待发送的消息
     */
    public static InviteMessage buildForSend(GroupInvite groupInvite,ContactUser contactUser,SessionEntity session){
        InviteMessage message = new InviteMessage();
        // Seconds since the epoch from the configured calendar, narrowed to int. For example,
        // 1,700,000,000,123 ms becomes 1,700,000,000, well below the int limit of 2,147,483,647.
        int time = (int) (SystemConfig.getInstance().getCalendar().getTimeInMillis() / 1000);
        message.setFromId(contactUser.getPeerId());
        message.setToId(session.getPeerId());
        message.setUpdated(time);
        message.setCreated(time);
        message.setDisplayType(1008);
        message.setGIfEmo(true);
        message.setMsgType(26);
        message.setStatus(1);
        // The same GroupInvite instance is kept in the field and serialized into content. Changes
        // made to that object after this point are not reflected in content.
        message.inviteMessage = groupInvite;
        message.setContent(JsonParser.toJson(groupInvite));
        // Runs only after the sender, receiver and type fields are assigned, and before the uuid
        // is set.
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
            // Encrypts the JSON content and round-trips it through a UTF-8 string. If the encoding
            // exception is caught, the method returns null.
            String encryptMsg = new String(Security.getInstance().EncryptMsg(content),"utf-8");
            sendContent = encryptMsg.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sendContent;
    }


}
