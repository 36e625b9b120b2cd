// Stand-in for the app's IM server, its part for joining a group whose owner must consent: holds the requests and lets the owner or an admin pass them.
package com.fenvilin.stubserver;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.fenvilin.letalk.security.Security;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service 4, beside GroupStore: 1090 the owner's consent to joining ({@code Quota}: id = 1 asked /
 * 0 not, timestamp = group), set by the owner or an admin. While a group asks it, a join by a
 * shared code (1044, {@code ContactInfo}: fromId = applicant, contactRemark = the applicant's name,
 * toId = group) is held and the group gets a message 115 {@code {"applicant", "applicant_name",
 * "checker", "source", "status": 0}}; a member who is neither the owner nor an admin adding someone
 * (1074, {@code TimeSample}: timestamp = group, label = user id) is held with a message 113
 * {@code {"inviter", "inviterName", "invitee", "inviteeName", "status": 0, "checker"}}. The message
 * is kept in the group's conversation (MessageStore) and pushed as 769 to the owner and the admins
 * online. 1033 passes one ({@code ReadAck}: readState = the message's id in the group, messageId =
 * group): the one who asked or was invited joins, told to the other members as GroupStore tells a
 * join, and the message's status becomes 1. Each is answered with an {@code Ack2}: id = the group,
 * code 0 = done (held, for 1044 and 1074), 1 = refused (not the owner or an admin, no such request,
 * or passed already). Any other request, and a join to a group that does not ask consent, is left
 * to GroupStore.
 */
public class GroupJoinStore {

    private final UserStore users;
    private final ImServer server;
    /** The groups whose owner must consent to joining. */
    private final Set<Long> consentAsked = ConcurrentHashMap.newKeySet();

    public GroupJoinStore(UserStore users, ImServer server) {
        this.users = users;
        this.server = server;
    }

    /** Answers the request, or returns false for GroupStore to answer it. */
    boolean handle(ImServer.Session session, ImServer.Packet packet) throws IOException {
        long me = session.getUser().id;
        LetalkMessages.Ack2 ack = new LetalkMessages.Ack2();
        ack.code = GroupStore.REFUSED;
        switch (packet.commandId) {
            case 1090: {
                LetalkMessages.Quota request = MessageNano.mergeFrom(new LetalkMessages.Quota(), packet.body);
                GroupStore.Group group = server.groups.get(request.timestamp);
                ack.id = request.timestamp;
                if (group != null && manages(group, me)) {
                    if (request.id == 1) {
                        consentAsked.add(group.id);
                    } else {
                        consentAsked.remove(group.id);
                    }
                    ack.code = GroupStore.DONE;
                }
                break;
            }
            case 1044:
            case 1074: {
                // who joins, from a join by code or a member's adding
                LetalkMessages.ContactInfo apply = packet.commandId == 1044
                        ? MessageNano.mergeFrom(new LetalkMessages.ContactInfo(), packet.body) : null;
                LetalkMessages.TimeSample add = apply == null ? MessageNano.mergeFrom(new LetalkMessages.TimeSample(), packet.body) : null;
                GroupStore.Group group = server.groups.get(apply != null ? apply.toId : add.timestamp);
                UserStore.User joining = apply != null ? session.getUser() : users.find(add.label);
                if (group == null || !consentAsked.contains(group.id) || joining == null || group.members.contains(joining.id)
                        || add != null && (manages(group, me) || !group.members.contains(me))) {
                    return false;
                }
                JsonObject request = new JsonObject();
                if (apply != null) {
                    request.addProperty("applicant", me);
                    request.addProperty("applicant_name", apply.contactRemark);
                    request.addProperty("source", 1);
                } else {
                    request.addProperty("inviter", me);
                    request.addProperty("inviterName", session.getUser().userName);
                    request.addProperty("invitee", joining.id);
                    request.addProperty("inviteeName", joining.userName);
                }
                request.addProperty("checker", group.ownerId);
                request.addProperty("status", 0);
                ask(group, me, apply != null ? 115 : 113, request);
                ack.id = group.id;
                ack.code = GroupStore.DONE;
                break;
            }
            case 1033: {
                LetalkMessages.ReadAck request = MessageNano.mergeFrom(new LetalkMessages.ReadAck(), packet.body);
                GroupStore.Group group = server.groups.get(request.messageId);
                ProtoMessages.Device asked = group == null || !manages(group, me) ? null
                        : server.messages.find(me, 2, group.id, request.readState);
                JsonObject content = asked == null || asked.category != 113 && asked.category != 115 ? null
                        : new JsonParser().parse(new String(Security.getInstance().DecryptMsg(new String(asked.token, StandardCharsets.UTF_8)),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                if (content != null && content.get("status").getAsInt() == 0) {
                    UserStore.User joined = users.find(content.get(asked.category == 115 ? "applicant" : "invitee").getAsString());
                    group.members.add(joined.id);
                    server.tellGroup(joined.id, group.id, joined.userName + "加入了群聊");
                    content.addProperty("status", 1);
                    asked.token = Security.getInstance().EncryptMsg(content.toString());
                    ack.code = GroupStore.DONE;
                }
                ack.id = request.messageId;
                break;
            }
            default:
                return false;
        }
        session.reply(packet, ack);
        return true;
    }

    private static boolean manages(GroupStore.Group group, long userId) {
        return group.ownerId == userId || group.admins.contains(userId);
    }

    /** A request of this type from this user, kept in the group and pushed to its owner and admins online. */
    private void ask(GroupStore.Group group, long from, int type, JsonObject content) throws IOException {
        ProtoMessages.Device message = new ProtoMessages.Device();
        message.timestamp = from;
        message.sessionId = group.id;
        message.category = type;
        message.token = Security.getInstance().EncryptMsg(content.toString());
        message.model = UUID.randomUUID().toString();
        server.messages.store(message);
        for (long checker : group.members) {
            ImServer.Session session = server.sessionOf(checker);
            if (session != null && manages(group, checker)) {
                session.push(4, 769, message);
            }
        }
    }
}
