// Stand-in for the app's IM server, its friend part (service 2): keeps friend requests and friendships and answers IMContactManager's requests.
package com.fenvilin.stubserver;

import com.fenvilin.letalk.protobuf.ChatProto;
import com.fenvilin.letalk.protobuf.ChatProto2;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The requests follow the protocol set out in IMContactManager (serviceId 2):
 * <ul>
 * <li>544 ask to be friends ({@code DeviceInfo}: ownerId = sender, targetId = the other user, content =
 * the verification text); reply {@code ChatMessage} (type 0 = sent, 1 = refused; ownerId, targetId,
 * content as asked); the other user, when online, gets a push 546 {@code AuthToken} (ownerId = sender,
 * targetId = the other user, token = the text).</li>
 * <li>547 answer a request ({@code ContactEntry}: ownerId = who asked, targetId = the sender, type 0 =
 * accept, any other type = refuse); reply {@code GroupInfo} (code 0 = done, 1 = no such request; ownerId,
 * targetId as sent). On accepting both are friends and both get a push 549 {@code UserInfo} (ownerId =
 * the sender, targetId = who asked, status 0, text = the verification text): IMContactManager's
 * onFriendAcceptedPush tells the two apart by ownerId. On refusing the request is dropped on both sides
 * (no push).</li>
 * <li>550 delete a friend ({@code MessageAck}: ownerId = the sender, targetId = the friend); reply
 * {@code FileChunk} (type 0 = done, 1 = not friends; ownerId, targetId as sent); both relations become
 * deleted (noticeType 3 in the list) and the other user, when online, gets a push 552 {@code Heartbeat}
 * (ownerId = the sender, targetId = the friend).</li>
 * <li>553 set a remark ({@code MediaInfo}: ownerId = the sender, targetId = the friend, content = the
 * remark); reply {@code SyncMessage} (type 0 = done, 1 = not friends; ownerId, targetId, content as
 * sent). The remark is the sender's own and comes back in the sender's list as the notice title.</li>
 * <li>520 the friend list changed since a version ({@code MessageStatus}: ownerId = the user, code = the
 * version the app holds); answered with a push 521 {@code MessageBatch} (ownerId = the user, code = the
 * current version, notices: noticeId = the other user, noticeType 0 = friend, 1 = request pending,
 * 3 = deleted, priority 1 = the user asked, 0 = the other asked, link = the verification text, title =
 * the user's remark).</li>
 * </ul>
 */
public class FriendStore {

    static final int FRIEND = 0;
    static final int PENDING = 1;
    static final int DELETED = 3;

    /** A relation between two users, seen from one of them. */
    static class Relation {
        final long peerId;
        final int status;
        final boolean asked;
        final String text;
        final int version;
        final String remark;

        Relation(long peerId, int status, boolean asked, String text, int version, String remark) {
            this.peerId = peerId;
            this.status = status;
            this.asked = asked;
            this.text = text;
            this.version = version;
            this.remark = remark;
        }
    }

    private final UserStore users;
    private final ImServer server;
    /** Each user's relations, by the other user's id. */
    private final Map<Long, Map<Long, Relation>> relations = new ConcurrentHashMap<>();
    private final AtomicInteger versions = new AtomicInteger(1);

    FriendStore(UserStore users, ImServer server) {
        this.users = users;
        this.server = server;
    }

    public boolean areFriends(long userId, long peerId) {
        Relation relation = of(userId).get(peerId);
        return relation != null && relation.status == FRIEND;
    }

    private Map<Long, Relation> of(long userId) {
        return relations.computeIfAbsent(userId, id -> new ConcurrentHashMap<>());
    }

    void handle(ImServer.Session session, ImServer.Packet packet) throws IOException {
        long me = session.getUser().id;
        switch (packet.commandId) {
            case 544: {
                ChatProto2.DeviceInfo request = MessageNano.mergeFrom(new ChatProto2.DeviceInfo(), packet.body);
                boolean sent = request.ownerId == me && request.targetId != me && users.find(String.valueOf(request.targetId)) != null;
                if (sent && !areFriends(me, request.targetId)) {
                    int version = versions.incrementAndGet();
                    of(me).put(request.targetId, new Relation(request.targetId, PENDING, true, request.content, version, ""));
                    of(request.targetId).put(me, new Relation(me, PENDING, false, request.content, version, ""));
                    ImServer.Session to = server.sessionOf(request.targetId);
                    if (to != null) {
                        ChatProto2.AuthToken push = new ChatProto2.AuthToken();
                        push.ownerId = me;
                        push.targetId = request.targetId;
                        push.token = request.content;
                        to.push(4, 546, push);
                    }
                }
                ChatProto2.ChatMessage reply = new ChatProto2.ChatMessage();
                reply.type = sent ? 0 : 1;
                reply.ownerId = request.ownerId;
                reply.targetId = request.targetId;
                reply.content = request.content;
                session.reply(packet, reply);
                break;
            }
            case 547: {
                ChatProto2.ContactEntry request = MessageNano.mergeFrom(new ChatProto2.ContactEntry(), packet.body);
                Relation asked = of(me).get(request.ownerId);
                boolean done = request.targetId == me && asked != null && asked.status == PENDING && !asked.asked;
                boolean accepted = done && request.type == 0;
                if (accepted) {
                    int version = versions.incrementAndGet();
                    of(me).put(request.ownerId, new Relation(request.ownerId, FRIEND, false, asked.text, version, ""));
                    of(request.ownerId).put(me, new Relation(me, FRIEND, true, asked.text, version, ""));
                } else if (done) {
                    of(me).remove(request.ownerId);
                    of(request.ownerId).remove(me);
                }
                ChatProto2.GroupInfo reply = new ChatProto2.GroupInfo();
                reply.code = done ? 0 : 1;
                reply.ownerId = request.ownerId;
                reply.targetId = request.targetId;
                session.reply(packet, reply);
                if (accepted) {
                    ChatProto2.UserInfo push = new ChatProto2.UserInfo();
                    push.ownerId = me;
                    push.targetId = request.ownerId;
                    push.status = 0;
                    push.text = asked.text;
                    ImServer.Session to = server.sessionOf(request.ownerId);
                    if (to != null) {
                        to.push(4, 549, push);
                    }
                    session.push(4, 549, push);
                }
                break;
            }
            case 550: {
                ChatProto2.MessageAck request = MessageNano.mergeFrom(new ChatProto2.MessageAck(), packet.body);
                boolean done = request.ownerId == me && areFriends(me, request.targetId);
                if (done) {
                    Relation mine = of(me).get(request.targetId);
                    int version = versions.incrementAndGet();
                    of(me).put(request.targetId, new Relation(request.targetId, DELETED, mine.asked, mine.text, version, ""));
                    of(request.targetId).put(me, new Relation(me, DELETED, !mine.asked, mine.text, version, ""));
                    ImServer.Session to = server.sessionOf(request.targetId);
                    if (to != null) {
                        ChatProto2.Heartbeat push = new ChatProto2.Heartbeat();
                        push.ownerId = me;
                        push.targetId = request.targetId;
                        to.push(4, 552, push);
                    }
                }
                ChatProto2.FileChunk reply = new ChatProto2.FileChunk();
                reply.type = done ? 0 : 1;
                reply.ownerId = request.ownerId;
                reply.targetId = request.targetId;
                session.reply(packet, reply);
                break;
            }
            case 553: {
                ChatProto2.MediaInfo request = MessageNano.mergeFrom(new ChatProto2.MediaInfo(), packet.body);
                boolean done = request.ownerId == me && areFriends(me, request.targetId);
                if (done) {
                    Relation mine = of(me).get(request.targetId);
                    of(me).put(request.targetId, new Relation(mine.peerId, mine.status, mine.asked, mine.text, versions.incrementAndGet(), request.content));
                }
                ChatProto2.SyncMessage reply = new ChatProto2.SyncMessage();
                reply.type = done ? 0 : 1;
                reply.ownerId = request.ownerId;
                reply.targetId = request.targetId;
                reply.content = request.content;
                session.reply(packet, reply);
                break;
            }
            case 520: {
                ChatProto2.MessageStatus request = MessageNano.mergeFrom(new ChatProto2.MessageStatus(), packet.body);
                List<ChatProto.Notice> notices = new ArrayList<>();
                for (Relation relation : of(me).values()) {
                    if (relation.version > request.code) {
                        ChatProto.Notice notice = new ChatProto.Notice();
                        notice.noticeId = relation.peerId;
                        notice.noticeType = relation.status;
                        notice.priority = relation.asked ? 1 : 0;
                        notice.link = relation.text;
                        notice.title = relation.remark;
                        notices.add(notice);
                    }
                }
                ChatProto2.MessageBatch batch = new ChatProto2.MessageBatch();
                batch.ownerId = me;
                batch.code = versions.get();
                batch.notices = notices.toArray(new ChatProto.Notice[0]);
                session.push(4, 521, batch);
                break;
            }
            default:
                break;
        }
    }
}
