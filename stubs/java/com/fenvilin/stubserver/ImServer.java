// Stand-in for the app's IM socket server (it cannot be had): a small loopback server speaking the app's packet format.
package com.fenvilin.stubserver;

import com.fenvilin.letalk.protobuf.ChatProto;
import com.fenvilin.letalk.protobuf.ChatProtos;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.google.protobuf.nano.MessageNano;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Packets, both ways: a 16-byte big-endian header {int length (header included), short version,
 * short flag, short serviceId, short commandId, short seq, short reserved} and a protobuf-nano body.
 * A reply keeps the request's header (same serviceId, commandId and seq), so the app hands it to the
 * request's TimedTask. A push the server starts carries, as MsgSocketManager.dispatchPacket reads it,
 * the command (e.g. 262) in the serviceId slot and its group (1 login, 2 contacts, 3 chat, 4 group,
 * 9 error) in the commandId slot, with seq 0.
 * <p>
 * Requests handled (serviceId/commandId from the request classes' {@code @RequestConfig}):
 * <ul>
 * <li>1/276 login ({@code SendMediaRequest}, body {@code ChatProtos.LoginRequest}: account (login name
 * or user id) + token = the ticket from the HTTP login, or account + password (plain or MD5)); reply
 * {@code ChatProtos.ErrorInfo}, code 0 = logged in, 1 = refused (message says why).</li>
 * <li>1/259 device report ({@code SendChatRequest2}, {@code ChatProtos.DeviceInfo}); reply ErrorInfo.</li>
 * <li>7/1793 heartbeat ({@code FileRequest}); reply with an empty body.</li>
 * <li>4/* groups: see {@link GroupStore}; joining a group whose owner must consent (1090, 1033, and 1044 and
 * 1074 while it asks): see {@link GroupJoinStore}.</li>
 * <li>2/520, 2/544, 2/547 friends: see {@link FriendStore}.</li>
 * <li>2/513 recent sessions: see {@link SessionStore}.</li>
 * <li>3/769 chat message ({@code GroupMessageRequest}, {@code ProtoMessages.Device}: timestamp = sender, sessionId =
 * receiver (a user, or a group for message types 17-28 and 112-116), platform = msgId, version = time, category =
 * msgType, token = content, model = uuid): kept in {@link MessageStore}, which gives msgId and time; the sender gets
 * {@code Event} kind 0, source = msgId, code = time; the receiver (a group's members but the sender) a push 769.</li>
 * <li>3/777 history ({@code GroupInfoRequest}, {@code Status}: version = user, kind = session type, timestamp = peer,
 * code = last msgId, subCode = count): push 778 {@code Report} (version = user, kind, timestamp = peer, peers = up to
 * count messages with ids up to code, newest first, as {@code MediaFile}s, see MessageStore).</li>
 * <li>3/781 messages by id ({@code GroupMembersRequest}, {@code Sequence}: version = user, kind, timestamp = peer,
 * codes = msgIds): push 782 {@code PeerRecord} (the same fields, peers = those the server holds).</li>
 * <li>3/832 recall ({@code GroupStatusRequest}, {@code Option}: mode = session type, from = peer, index = msgId); reply
 * {@code Profile} kind 0, or kind 1 with name = why (not the user's own message); the other side gets a push 834
 * {@code Setting} (level = session type, count = msgId, first = who recalled, start = the group).</li>
 * <li>3/771 read receipt ({@code GroupNoticeRequest}, {@code Usage}: startTime = reader, endTime = the other side
 * (a user or a group), count = msgId read, mode = session type): the other side gets a push 772 {@code Metrics} with
 * the same fields; no answer.</li>
 * <li>3/770 delivery acks ({@code GroupSettingRequest}, {@code Event}: source = msgId, userId = receiver,
 * timestamp = sender, result = session type), sent without a timeout: the app waits for no answer and gets none.</li>
 * <li>3/835 sync after login ({@code GroupIdRequest}, {@code Marker2}: kind = the time of the last sync): push 848
 * {@code Envelope} (kind = now, entries = one {@code Flags} a conversation with messages recalled since: time = the
 * peer or group, mode = session type, codes = their msgIds).</li>
 * <li>1/272 shield list and 1/268 mute: see {@link SessionStore}.</li>
 * </ul>
 * A second login of a user id kicks out the earlier session: it gets a push in group 3 (kick-out,
 * command {@link #KICK_OUT}, body ErrorInfo whose message says why), then its connection is closed.
 * Every other request before login gets ErrorInfo code 2 ("not logged in"); after login, one with no
 * handler gets no reply.
 */
public class ImServer {

    public static final int HEADER_LENGTH = 16;
    static final int LOGIN_OK = 0;
    static final int LOGIN_REFUSED = 1;
    static final int NOT_LOGGED_IN = 2;
    static final int KICK_OUT = 263;

    /** One decoded packet. */
    public static class Packet {
        public final short version;
        public final short flag;
        public final short serviceId;
        public final short commandId;
        public final short seq;
        public final byte[] body;

        public Packet(short version, short flag, short serviceId, short commandId, short seq, byte[] body) {
            this.version = version;
            this.flag = flag;
            this.serviceId = serviceId;
            this.commandId = commandId;
            this.seq = seq;
            this.body = body;
        }
    }

    /** One client connection. */
    public class Session implements Runnable {
        private final Socket socket;
        private final DataOutputStream out;
        private volatile UserStore.User user;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        public UserStore.User getUser() {
            return user;
        }

        @Override
        public void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    int length = in.readInt();
                    short version = in.readShort();
                    short flag = in.readShort();
                    short serviceId = in.readShort();
                    short commandId = in.readShort();
                    short seq = in.readShort();
                    in.readShort();
                    if (length < HEADER_LENGTH) {
                        throw new IOException("bad packet length " + length);
                    }
                    byte[] body = new byte[length - HEADER_LENGTH];
                    in.readFully(body);
                    handle(this, new Packet(version, flag, serviceId, commandId, seq, body));
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                close();
            }
        }

        /** Answers a request: same header, new body. */
        public void reply(Packet request, MessageNano body) throws IOException {
            write(request.serviceId, request.commandId, request.seq, body == null ? new byte[0] : MessageNano.toByteArray(body));
        }

        /** A packet the server starts (see the class comment for the header slots). */
        public void push(int group, int command, MessageNano body) throws IOException {
            write((short) command, (short) group, (short) 0, MessageNano.toByteArray(body));
        }

        private synchronized void write(short serviceId, short commandId, short seq, byte[] body) throws IOException {
            out.writeInt(HEADER_LENGTH + body.length);
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(serviceId);
            out.writeShort(commandId);
            out.writeShort(seq);
            out.writeShort(0);
            out.write(body);
            out.flush();
        }

        /** Closes the connection from the server's side (a dropped connection, for the client). */
        public void close() {
            UserStore.User current = user;
            if (current != null) {
                online.remove(current.id, this);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private final UserStore users;
    /** The groups (service 4, see GroupStore). */
    public final GroupStore groups;
    /** Joining a group whose owner must consent (service 4, see GroupJoinStore). */
    public final GroupJoinStore joins;
    /** The friends (service 2, see FriendStore). */
    public final FriendStore friends;
    /** The recent sessions (2/513, see SessionStore). */
    public final SessionStore sessions = new SessionStore();
    /** The relayed messages (service 3, see MessageStore). */
    public final MessageStore messages = new MessageStore();
    private final Map<Long, Session> online = new ConcurrentHashMap<>();
    private ServerSocket serverSocket;

    public ImServer(UserStore users) {
        this.groups = new GroupStore(users);
        this.joins = new GroupJoinStore(users, this);
        this.friends = new FriendStore(users, this);
        this.users = users;
    }

    /** Starts on the loopback address; port 0 picks a free one. */
    public void start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Session session = new Session(serverSocket.accept());
                    Thread thread = new Thread(session, "stub-im-session");
                    thread.setDaemon(true);
                    thread.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "stub-im-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
        }
        for (Session session : online.values()) {
            session.close();
        }
    }

    /** The session of a logged-in user, or null. */
    public Session sessionOf(long userId) {
        return online.get(userId);
    }

    void handle(Session session, Packet packet) throws IOException {
        int key = packet.serviceId << 16 | (packet.commandId & 0xffff);
        if (key == (1 << 16 | 276)) {
            login(session, packet);
            return;
        }
        if (session.user == null) {
            session.reply(packet, error(NOT_LOGGED_IN, "not logged in"));
            return;
        }
        switch (key) {
            case 1 << 16 | 259:
                session.reply(packet, error(LOGIN_OK, ""));
                break;
            case 1 << 16 | 272:
                sessions.mutedList(session, packet);
                break;
            case 1 << 16 | 268:
                sessions.mute(session, packet);
                break;
            case 7 << 16 | 1793:
                session.reply(packet, null);
                break;
            case 3 << 16 | 769:
                relay(session, packet);
                break;
            case 2 << 16 | 513:
                sessions.handle(session, packet);
                break;
            case 4 << 16 | 1090:
            case 4 << 16 | 1033:
            case 4 << 16 | 1044:
            case 4 << 16 | 1074:
                if (!joins.handle(session, packet)) {
                    groups.handle(session, packet, this);
                }
                break;
            default:
                if (packet.serviceId == 2) {
                    friends.handle(session, packet);
                }
                if (packet.serviceId == 4) {
                    groups.handle(session, packet, this);
                }
                if (packet.serviceId == 3) {
                    chat(session, packet);
                }
                break;
        }
    }

    private void login(Session session, Packet packet) throws IOException {
        ChatProtos.LoginRequest request = MessageNano.mergeFrom(new ChatProtos.LoginRequest(), packet.body);
        UserStore.User user = users.find(request.account);
        UserStore.User byTicket = users.byTicket(request.token);
        boolean accepted = user != null && (user == byTicket || user.passwordMatches(request.password));
        if (!accepted) {
            session.reply(packet, error(LOGIN_REFUSED, "用户名或密码错误"));
            return;
        }
        Session previous = online.put(user.id, session);
        session.user = user;
        if (previous != null && previous != session) {
            try {
                previous.push(3, KICK_OUT, error(LOGIN_REFUSED, "账号已在其他设备登录"));
            } catch (IOException e) {
                // the earlier client is already gone
            }
            previous.close();
        }
        session.reply(packet, error(LOGIN_OK, ""));
    }

    /**
     * 3/769: a chat message (ProtoMessages.Device) to sessionId, a user or a group; it gets its id and time
     * (MessageStore), the sender an Event ack, each receiver a push 769.
     */
    private void relay(Session session, Packet packet) throws IOException {
        ProtoMessages.Device message = MessageNano.mergeFrom(new ProtoMessages.Device(), packet.body);
        message.timestamp = session.user.id;
        messages.store(message);
        ProtoMessages.Event ack = new ProtoMessages.Event();
        ack.kind = 0;
        ack.source = message.platform;
        ack.code = message.version;
        session.reply(packet, ack);
        sessions.record(message);
        push(session.user.id, MessageStore.sessionTypeOf(message.category), message.sessionId, 769, message);
    }

    /**
     * A tip (message type 116, plain text) from a user into a group's conversation, kept and pushed as a
     * message to its members but that user: how a member learns that the group was made or its members changed.
     */
    void tellGroup(long from, long groupId, String text) throws IOException {
        ProtoMessages.Device tip = new ProtoMessages.Device();
        tip.timestamp = from;
        tip.sessionId = groupId;
        tip.category = 116;
        tip.token = text.getBytes(StandardCharsets.UTF_8);
        tip.model = UUID.randomUUID().toString();
        messages.store(tip);
        sessions.record(tip);
        push(from, 2, groupId, 769, tip);
    }

    /** A push to the other side of a conversation: the peer, or the group's members but the sender. */
    private void push(long from, int sessionType, long to, int command, MessageNano body) throws IOException {
        GroupStore.Group group = sessionType == 2 ? groups.get(to) : null;
        for (long userId : group != null ? group.members : Collections.singleton(to)) {
            Session receiver = online.get(userId);
            if (userId != from && receiver != null) {
                receiver.push(4, command, body);
            }
        }
    }

    /** Service 3 but 769: read receipt (771), history (777, 781), recall (832) and the sync after login (835); see the class comment. */
    private void chat(Session session, Packet packet) throws IOException {
        long me = session.user.id;
        switch (packet.commandId) {
            case 777: {
                ProtoMessages.Status request = MessageNano.mergeFrom(new ProtoMessages.Status(), packet.body);
                ProtoMessages.Report report = new ProtoMessages.Report();
                report.version = me;
                report.kind = request.kind;
                report.timestamp = request.timestamp;
                report.peers = toMediaFiles(messages.before(me, request.kind, request.timestamp, request.code, request.subCode));
                session.push(4, 778, report);
                break;
            }
            case 781: {
                ProtoMessages.Sequence request = MessageNano.mergeFrom(new ProtoMessages.Sequence(), packet.body);
                List<ProtoMessages.Device> found = new ArrayList<>();
                for (int msgId : request.codes) {
                    ProtoMessages.Device message = messages.find(me, request.kind, request.timestamp, msgId);
                    if (message != null) {
                        found.add(message);
                    }
                }
                ProtoMessages.PeerRecord record = new ProtoMessages.PeerRecord();
                record.version = me;
                record.kind = request.kind;
                record.timestamp = request.timestamp;
                record.peers = toMediaFiles(found);
                session.push(4, 782, record);
                break;
            }
            case 771: {
                ProtoMessages.Usage read = MessageNano.mergeFrom(new ProtoMessages.Usage(), packet.body);
                ProtoMessages.Metrics notify = new ProtoMessages.Metrics();
                notify.startTime = me;
                notify.endTime = read.endTime;
                notify.count = read.count;
                notify.mode = read.mode;
                push(me, read.mode, read.endTime, 772, notify);
                break;
            }
            case 835: {
                int since = MessageNano.mergeFrom(new ProtoMessages.Marker2(), packet.body).kind;
                Map<String, List<Integer>> recalls = new LinkedHashMap<>();
                for (ProtoMessages.Device message : messages.recalledSince(since)) {
                    int type = MessageStore.sessionTypeOf(message.category);
                    GroupStore.Group group = type == 2 ? groups.get(message.sessionId) : null;
                    long peer = type == 2 ? message.sessionId : message.timestamp == me ? message.sessionId : message.timestamp;
                    if (type == 2 ? group != null && group.members.contains(me) : message.timestamp == me || message.sessionId == me) {
                        recalls.computeIfAbsent(type + " " + peer, k -> new ArrayList<Integer>()).add(message.platform);
                    }
                }
                ProtoMessages.Envelope sync = new ProtoMessages.Envelope();
                sync.kind = (int) (System.currentTimeMillis() / 1000);
                sync.entries = new ProtoMessages.Flags[recalls.size()];
                int i = 0;
                for (Map.Entry<String, List<Integer>> entry : recalls.entrySet()) {
                    String[] key = entry.getKey().split(" ");
                    ProtoMessages.Flags flags = new ProtoMessages.Flags();
                    flags.mode = Integer.parseInt(key[0]);
                    flags.time = Long.parseLong(key[1]);
                    flags.codes = new int[entry.getValue().size()];
                    for (int j = 0; j < flags.codes.length; j++) {
                        flags.codes[j] = entry.getValue().get(j);
                    }
                    sync.entries[i++] = flags;
                }
                session.push(4, 848, sync);
                break;
            }
            case 832: {
                ProtoMessages.Option request = MessageNano.mergeFrom(new ProtoMessages.Option(), packet.body);
                ProtoMessages.Device message = messages.find(me, request.mode, request.from, request.index);
                ProtoMessages.Profile reply = new ProtoMessages.Profile();
                if (message == null || message.timestamp != me) {
                    reply.kind = 1;
                    reply.name = "只能撤回自己发送的消息";
                    session.reply(packet, reply);
                    break;
                }
                messages.recall(message);
                session.reply(packet, reply);
                ProtoMessages.Setting notify = new ProtoMessages.Setting();
                notify.level = request.mode;
                notify.count = request.index;
                notify.first = me;
                notify.start = request.from;
                push(me, request.mode, request.from, 834, notify);
                break;
            }
            default:
                break;
        }
    }

    private ChatProto.MediaFile[] toMediaFiles(List<ProtoMessages.Device> list) {
        ChatProto.MediaFile[] files = new ChatProto.MediaFile[list.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = messages.toMediaFile(list.get(i));
        }
        return files;
    }

    static ChatProtos.ErrorInfo error(int code, String message) {
        ChatProtos.ErrorInfo info = new ChatProtos.ErrorInfo();
        info.code = code;
        info.message = message;
        return info;
    }
}
