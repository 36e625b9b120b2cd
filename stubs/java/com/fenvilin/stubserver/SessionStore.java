// Stand-in for the app's IM server, its recent-session part: keeps each user's one-to-one conversations with their last relayed message and answers IMSessionManager's list request.
package com.fenvilin.stubserver;

import com.fenvilin.letalk.protobuf.ChatProto;
import com.fenvilin.letalk.protobuf.ChatProto2;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 2/513 recent sessions since a time ({@code SettingsRecord}: ownerId = the user, code = the time in
 * seconds, from IMSessionManager.syncLatestUpdateTime); answered with a push 514
 * {@code ConversationList} (ownerId = the user; one {@code SyncState} a conversation updated at or after
 * that time, as MessageConverter.toSessionEntity reads it: syncId = the other user, direction 1 = one to
 * one, offset = last msgId, limit = its type, cursor = its content as sent (encrypted), syncFlag = its
 * sender, lastTime = its time).
 */
public class SessionStore {

    /** user id -> (other user id -> last message between them). */
    private final Map<Long, Map<Long, ProtoMessages.Device>> last = new ConcurrentHashMap<>();

    /** A relayed message (ids and time set by the server) becomes the last of the conversation on both sides. */
    void record(ProtoMessages.Device message) {
        of(message.timestamp).put(message.sessionId, message);
        of(message.sessionId).put(message.timestamp, message);
    }

    void handle(ImServer.Session session, ImServer.Packet packet) throws IOException {
        ChatProto2.SettingsRecord request = MessageNano.mergeFrom(new ChatProto2.SettingsRecord(), packet.body);
        long me = session.getUser().id;
        List<ChatProto.SyncState> states = new ArrayList<>();
        for (Map.Entry<Long, ProtoMessages.Device> entry : of(me).entrySet()) {
            ProtoMessages.Device message = entry.getValue();
            if (message.version >= request.code) {
                ChatProto.SyncState state = new ChatProto.SyncState();
                state.syncId = entry.getKey();
                state.direction = 1;
                state.offset = message.platform;
                state.limit = message.category;
                state.cursor = message.token;
                state.syncFlag = (int) message.timestamp;
                state.lastTime = message.version;
                states.add(state);
            }
        }
        ChatProto2.ConversationList reply = new ChatProto2.ConversationList();
        reply.ownerId = me;
        reply.syncStates = states.toArray(new ChatProto.SyncState[0]);
        session.push(4, 514, reply);
    }

    private Map<Long, ProtoMessages.Device> of(long userId) {
        Map<Long, ProtoMessages.Device> conversations = last.get(userId);
        if (conversations == null) {
            last.putIfAbsent(userId, new ConcurrentHashMap<Long, ProtoMessages.Device>());
            conversations = last.get(userId);
        }
        return conversations;
    }
}
