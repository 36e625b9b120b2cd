/*
 * Groups text and image parts into one message and back: the public constructor wraps parts built
 * in memory, parseFromDB splits a stored row into typed parts, and getContent joins the parts' own
 * contents into the stored JSON array. Each parsed part shares the record's id, msgId, sender,
 * receiver, session, times and uuid, differing only in display type and content.
 */
package com.fenvilin.letalk.imservice.entity;

import com.fenvilin.letalk.datebase.entity.ChatMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A received message of text and images mixed (display type 4), kept as its parts in order.
 * Stored content is a JSON array of {displayType, content}, one per part; each part is a text
 * (display type 1) or an image (display type 2) message with the record's own fields.
 */
public class ChatRecordMessage extends ChatMessage implements Serializable {

    private List<ChatMessage> msgList = new ArrayList<>();

    /** parts holds at least one message; the record takes its fields from the first. */
    public ChatRecordMessage(List<ChatMessage> parts) {
        super();
        // Copying also takes the first part's display type; the next line overrides it with 4.
        copyFields(parts.get(0));
        this.displayType = 4;
        // Keeps the caller's list itself, so later changes to that list show in the record.
        this.msgList = parts;
    }

    /**
     * Copies the row's fields but leaves msgList empty for parseFromDB to fill.
     */
    private ChatRecordMessage(ChatMessage msg, boolean unused) {
        super();
        copyFields(msg);
    }

    private void copyFields(ChatMessage msg) {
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

    public static ChatRecordMessage parseFromDB(ChatMessage msg) throws JSONException {
        if (msg.getDisplayType() != 4) {
            throw new RuntimeException("#ChatRecordMessage# parseFromDB,not MIX_TYPE");
        }
        ChatRecordMessage record = new ChatRecordMessage(msg, true);
        // Unlike the audio and image parsers, bad JSON is not swallowed here: JSONArray and the
        // get calls throw JSONException to the caller.
        JSONArray parts = new JSONArray(msg.getContent());
        List<ChatMessage> list = new ArrayList<>(parts.length());
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = parts.getJSONObject(i);
            ChatMessage entity = new ChatMessage();
            entity.setId(msg.getId());
            entity.setMsgId(msg.getMsgId());
            entity.setFromId(msg.getFromId());
            entity.setToId(msg.getToId());
            entity.setSessionKey(msg.getSessionKey());
            entity.setMsgType(msg.getMsgType());
            entity.setStatus(msg.getStatus());
            entity.setCreated(msg.getCreated());
            entity.setUpdated(msg.getUpdated());
            entity.setUuid(msg.getUuid());
            entity.setDisplayType(part.getInt("displayType"));
            entity.setContent(part.getString("content"));
            // Display type 2 goes to ImageMessage.parseFromDB; every other type goes to
            // TextMessage3.parseFromDB.
            list.add(entity.getDisplayType() == 2 ? ImageMessage.parseFromDB(entity) : TextMessage3.parseFromDB(entity));
        }
        record.msgList = list;
        return record;
    }

    @Override
    public String getContent() {
        JSONArray parts = new JSONArray();
        try {
            for (ChatMessage part : msgList) {
                JSONObject object = new JSONObject();
                object.put("displayType", part.getDisplayType());
                // Each part's getContent is stored as a string, so an image part's JSON envelope
                // ends up nested, escaped, inside this array.
                object.put("content", part.getContent());
                parts.put(object);
            }
        } catch (JSONException e) {
            // On failure the array holds only the parts added before it.
            e.printStackTrace();
        }
        return parts.toString();
    }

    public List<ChatMessage> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<ChatMessage> msgList) {
        this.msgList = msgList;
    }
}
