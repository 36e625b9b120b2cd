/*
 * Wraps a chat message whose content describes a shared item, and keeps the parsed Share beside
 * the raw content string. Both parse paths copy the base fields, let the copy constructor parse
 * the share, and take the display type from it. buildForSend makes a new outgoing message from an
 * existing message's content. getSendContent encrypts that content.
 */
package com.fenvilin.letalk.imservice.entity;

import android.text.TextUtils;

import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.share.Share;
import com.fenvilin.letalk.imservice.support.MessageIdGenerator;
import com.fenvilin.letalk.security.Security;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class ShareMessage extends ChatMessage implements Serializable {

    /**
     * Null when the content is empty or Share.getShare yields nothing. In that case the display
     * type falls back to 45055.
     */
    public Share share;

    public ShareMessage() {
        super();
        msgId = MessageIdGenerator.getInstance().nextTimestampId();
    }

    private ShareMessage(ChatMessage msg) {
        super();
        this.id = msg.getId();
        this.msgId = msg.getMsgId();
        this.fromId = msg.getFromId();
        this.toId = msg.getToId();
        this.sessionKey = msg.getSessionKey();

        this.content = msg.getContent();
        // Empty or null content skips parsing and leaves share null.
        if (!TextUtils.isEmpty(content)) {
            this.share = Share.getShare(content);
        }

        this.msgType = msg.getMsgType();
        this.displayType = msg.getDisplayType();
        this.status = msg.getStatus();
        this.created = msg.getCreated();
        this.updated = msg.getUpdated();
        this.uuid = msg.getUuid();
    }

    /**
     * Differs from parseFromDB only by forcing status 3. For example, a share whose getType() is 7
     * gets display type 7, and a missing share gets 45055.
     */
    public static ShareMessage parseFromNet(ChatMessage msg) {
        ShareMessage sm = new ShareMessage(msg);

        // 1.status
        sm.setStatus(3);

        // 2.displayType
        if (sm.share == null) {
            sm.setDisplayType(45055);
        } else {
            sm.setDisplayType(sm.share.getType());
        }
        return sm;
    }

    public static ShareMessage parseFromDB(ChatMessage msg) {
        ShareMessage sm = new ShareMessage(msg);
        if (sm.share == null) {
            sm.setDisplayType(45055);
        } else {
            sm.setDisplayType(sm.share.getType());
        }
        return sm;
    }

    /**
     * The share is parsed again from shareMsg's content instead of being taken from shareMsg. The
     * display type is copied as is, not derived from the share.
     */
    public static ShareMessage buildForSend(ChatMessage shareMsg, ContactUser loginContact,
                                            SessionEntity session) {
        ShareMessage sm = new ShareMessage();

        int now = (int) (SystemConfig.getInstance().getCalendar().getTimeInMillis() / 1000);
        sm.setFromId(loginContact.getPeerId());
        sm.setToId(session.getPeerId());
        sm.setUpdated(now);
        sm.setCreated(now);

        sm.setDisplayType(shareMsg.getDisplayType());
        sm.setGIfEmo(true);
        // Session type 2 selects message type 25; any other session type selects 3.
        int msgType = session.getType() == 2 ? 25
                : 3;
        sm.setMsgType(msgType);

        sm.setStatus(1);
        sm.share = Share.getShare(shareMsg.getContent());

        sm.setContent(shareMsg.getContent());

        // build sessionKey
        sm.buildSessionKey(true);
        // 03  uuid
        sm.setUuid(UUID.randomUUID().toString());

        return sm;
    }

    @Override
    public String getContent() {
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
