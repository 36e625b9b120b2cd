/*
 * Chat message whose JSON content is parsed into a VerifyMemberMessageEntity when the copy is
 * made. parseFromNet forces status 3 and display type 1012. parseFromDB accepts only messages
 * already stored with 1012. getSendContent encrypts the raw content.
 */
package com.fenvilin.letalk.imservice.entity;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.message.VerifyMemberMessageEntity;
import com.fenvilin.letalk.imservice.support.MessageIdGenerator;
import com.fenvilin.letalk.security.Security;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class VerifyMemberMessage extends ChatMessage implements Serializable {
    /**
     * Null when the content is empty or is not valid JSON for the entity.
     */
    public VerifyMemberMessageEntity messageEntity;


    public VerifyMemberMessage() {
        super();
        msgId = MessageIdGenerator.getInstance().nextTimestampId();
    }

    private VerifyMemberMessage(ChatMessage msg) {
        super();
        this.id = msg.getId();
        this.msgId = msg.getMsgId();
        this.fromId = msg.getFromId();
        this.toId = msg.getToId();
        this.sessionKey = msg.getSessionKey();
        this.content = msg.getContent();
        if (!TextUtils.isEmpty(content)) {
            try {
                messageEntity = JsonParser.fromJson(content, VerifyMemberMessageEntity.class);
            } catch (JsonSyntaxException e) {
                // no-op
            }
        }
        this.msgType = msg.getMsgType();
        this.displayType = msg.getDisplayType();
        this.status = msg.getStatus();
        this.created = msg.getCreated();
        this.updated = msg.getUpdated();
        this.uuid = msg.getUuid();
    }

    /**
     * Status 3 and display type 1012 are set no matter what the source held.
     */
    public static VerifyMemberMessage parseFromNet(ChatMessage msg){
        VerifyMemberMessage message = new VerifyMemberMessage(msg);

        // 1.status
        message.setStatus(3);

        // 2.displayType
        message.setDisplayType(1012);
        return message;
    }

    public static VerifyMemberMessage parseFromDB(ChatMessage msg) {
        // Any other display type throws a RuntimeException, so the caller must check it first.
        if (msg.getDisplayType() != 1012) {
            throw new RuntimeException("#VerifyMemberMessage# parseFromDB,not SHOW_VERIFY_MEMBER_TYPE");
        }
        return new VerifyMemberMessage(msg);
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public byte[] getSendContent() {

        byte[] dataBody = null;
        // The encrypted bytes are decoded and re-encoded as UTF-8. If the encoding is refused,
        // null is returned after the trace is printed.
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
