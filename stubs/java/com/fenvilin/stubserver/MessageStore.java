// Stand-in for the app's IM server, its message part: holds the relayed messages of each conversation by id, for recall and history.
package com.fenvilin.stubserver;

import com.fenvilin.letalk.protobuf.ChatProto;
import com.fenvilin.letalk.protobuf.ProtoMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A conversation is a pair of users (session type 1) or a group (session type 2, message types
 * 17-28 and 112-116 as ChatMessage.getSessionType reads them). Message ids count from 1 in each
 * conversation, as the app's history requests ask for id ranges of one conversation. A message as
 * the app reads it back (MessageConverter.convertMsgInfo): {@code ChatProto.MediaFile} size = sender,
 * mediaType = msgId, width = time, codec = msgType, data = content as sent, mime = uuid, duration 2 =
 * recalled.
 */
public class MessageStore {

    private final Map<String, List<ProtoMessages.Device>> conversations = new ConcurrentHashMap<>();
    /** The recalled messages, with the time (seconds) of their recall. */
    private final Map<ProtoMessages.Device, Integer> recalled = new ConcurrentHashMap<>();

    static int sessionTypeOf(int msgType) {
        return msgType >= 17 && msgType <= 28 || msgType >= 112 && msgType <= 116 ? 2 : 1;
    }

    /** Gives a message (timestamp = sender, sessionId = receiver, category = type) its id in the conversation and its time, and keeps it. */
    synchronized void store(ProtoMessages.Device message) {
        List<ProtoMessages.Device> list = conversation(message.timestamp, sessionTypeOf(message.category), message.sessionId);
        message.platform = list.size() + 1;
        message.version = (int) (System.currentTimeMillis() / 1000);
        list.add(message);
    }

    /** The message msgId of the conversation of userId with peerId, or null. */
    synchronized ProtoMessages.Device find(long userId, int sessionType, long peerId, int msgId) {
        List<ProtoMessages.Device> list = conversation(userId, sessionType, peerId);
        return msgId >= 1 && msgId <= list.size() ? list.get(msgId - 1) : null;
    }

    /** Up to count messages of the conversation with ids up to lastId, newest first. */
    synchronized List<ProtoMessages.Device> before(long userId, int sessionType, long peerId, int lastId, int count) {
        List<ProtoMessages.Device> list = conversation(userId, sessionType, peerId);
        List<ProtoMessages.Device> found = new ArrayList<>();
        for (int i = Math.min(lastId, list.size()); i >= 1 && found.size() < count; i--) {
            found.add(list.get(i - 1));
        }
        return found;
    }

    void recall(ProtoMessages.Device message) {
        recalled.put(message, (int) (System.currentTimeMillis() / 1000));
    }

    /** The messages recalled after a time (seconds). */
    List<ProtoMessages.Device> recalledSince(int time) {
        List<ProtoMessages.Device> found = new ArrayList<>();
        for (Map.Entry<ProtoMessages.Device, Integer> entry : recalled.entrySet()) {
            if (entry.getValue() > time) {
                found.add(entry.getKey());
            }
        }
        return found;
    }

    ChatProto.MediaFile toMediaFile(ProtoMessages.Device message) {
        ChatProto.MediaFile file = new ChatProto.MediaFile();
        file.size = message.timestamp;
        file.mediaType = message.platform;
        file.width = message.version;
        file.codec = message.category;
        file.data = message.token;
        file.mime = message.model;
        file.duration = recalled.containsKey(message) ? 2 : 0;
        return file;
    }

    private List<ProtoMessages.Device> conversation(long userId, int sessionType, long peerId) {
        String key = sessionType == 2 ? "group " + peerId : "users " + Math.min(userId, peerId) + " " + Math.max(userId, peerId);
        List<ProtoMessages.Device> list = conversations.get(key);
        if (list == null) {
            conversations.putIfAbsent(key, new ArrayList<ProtoMessages.Device>());
            list = conversations.get(key);
        }
        return list;
    }
}
