// Stand-in for the app's IM server, its recent-session part: keeps each user's one-to-one conversations with their last relayed message and the users they muted, and answers IMSessionManager's requests.
package com.fenvilin.stubserver;

import com.fenvilin.letalk.protobuf.ChatProto;
import com.fenvilin.letalk.protobuf.ChatProto2;
import com.fenvilin.letalk.protobuf.ChatProtos;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 2/513 recent sessions since a time ({@code SettingsRecord}: ownerId = the user, code = the time in
 * seconds, from IMSessionManager.syncLatestUpdateTime); answered with a push 514
 * {@code ConversationList} (ownerId = the user; one {@code SyncState} a conversation updated at or after
 * that time, as MessageConverter.toSessionEntity reads it: syncId = the other user, direction 1 = one to
 * one, offset = last msgId, limit = its type, cursor = its content as sent (encrypted), syncFlag = its
 * sender, lastTime = its time).
 * <p>
 * 1/268 mute a one-to-one session ({@code SyncRequest}, {@code ChunkData}: blockId = the other user,
 * index 1 = mute, 0 = unmute, from IMSessionManager.sendShieldRequest); no reply (the request has no
 * timeout), the user gets a push 269 {@code SyncData} (fromUser 0 = one to one, msgId = the other user,
 * toUser = the new state), which IMSessionManager.onShieldUpdate applies.
 * <p>
 * 1/272 the muted list ({@code HeartbeatRequest}, asked at login); reply {@code ChatProtos.PacketList}:
 * ids = the muted users (groups are muted through the group service, so offsets stay empty).
 */
public class SessionStore {

    /** user id -> (other user id -> last message between them). */
    private final Map<Long, Map<Long, ProtoMessages.Device>> last = new ConcurrentHashMap<>();
    /** user id -> the users whose messages it muted. */
    private final Map<Long, Set<Long>> muted = new ConcurrentHashMap<>();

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

    /** 1/268: mute or unmute one user; the new state is pushed back as 269. */
    void mute(ImServer.Session session, ImServer.Packet packet) throws IOException {
        ChatProtos.ChunkData request = MessageNano.mergeFrom(new ChatProtos.ChunkData(), packet.body);
        Set<Long> mine = mutedBy(session.getUser().id);
        if (request.index == 1) {
            mine.add(request.blockId);
        } else {
            mine.remove(request.blockId);
        }
        ChatProtos.SyncData state = new ChatProtos.SyncData();
        state.fromUser = 0;
        state.msgId = request.blockId;
        state.toUser = request.index == 1 ? 1 : 0;
        session.push(4, 269, state);
    }

    /** 1/272: the users this one muted. */
    void mutedList(ImServer.Session session, ImServer.Packet packet) throws IOException {
        ChatProtos.PacketList reply = new ChatProtos.PacketList();
        List<Long> mine = new ArrayList<>(mutedBy(session.getUser().id));
        reply.ids = new long[mine.size()];
        int i = 0;
        for (Long id : mine) {
            reply.ids[i++] = id;
        }
        session.reply(packet, reply);
    }

    private Set<Long> mutedBy(long userId) {
        muted.putIfAbsent(userId, ConcurrentHashMap.<Long>newKeySet());
        return muted.get(userId);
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
