package com.fenvilin.letalk.imservice.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.imservice.entity.ChatListItem;
import com.fenvilin.letalk.imservice.entity.TextMessage3;
import com.fenvilin.letalk.imservice.event.LoginEvent;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.protobuf.ChatProtos;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.fenvilin.letalk.security.Security;
import com.fenvilin.stubserver.StubServers;
import com.google.protobuf.nano.MessageNano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The chat job over the stub servers: the app logs in as "demo" (HTTP login, then the message
 * server); "student" is a second client on a plain socket. A text "student" sends shows in the
 * app's session list, counted unread; a text the app sends reaches "student".
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    private static final long DEMO = 10001;
    private static final long STUDENT = 10002;

    @Test
    public void textsGoBothWaysAndTheReceivedOneShowsInTheSessionList() throws Exception {
        StubServers servers = StartDriver.startServers();
        try (Streams student = logInDemoAndStudent(servers)) {
            sendText(student.out, student.in, STUDENT, DEMO, "你好，老师");
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    for (ChatListItem item : IMSessionManager.getInstance().buildSessionItems(new ArrayList<Long>())) {
                        if (item.getPeerId() == STUDENT && "你好，老师".equals(item.getContent()) && item.getUnreadCount() == 1) {
                            return true;
                        }
                    }
                    return false;
                }
            });

            ContactEntity peer = new ContactEntity();
            peer.setPeerId(STUDENT);
            IMMessageManager.getInstance().sendText(TextMessage3.buildForSend("收到", IMLoginManager.getInstance().getLoginInfo(), peer));
            StartDriver.settle();
            ProtoMessages.Device received = MessageNano.mergeFrom(new ProtoMessages.Device(), read(student.in));
            assertEquals(DEMO, received.timestamp);
            assertEquals("收到", new String(Security.getInstance().DecryptMsg(new String(received.token, StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        } finally {
            servers.stop();
        }
    }

    /** The app's IM service started and bound, and "demo" logged in to both servers. */
    static void logInAsDemo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IMProxy.getInstance().initialize(app, null);
        IMService service = Robolectric.buildService(IMService.class).create().startCommand(0, 1).get();
        IMProxy.getInstance().onServiceConnected(null, service.onBind(new Intent(app, IMService.class)));
        IMLoginManager.getInstance().login("demo", "demo1234", true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return IMLoginManager.getInstance().getLoginState() == LoginEvent.LOGIN_OK;
            }
        });
    }

    /** The streams of a user's plain socket; closing them closes the socket. */
    public record Streams(DataOutputStream out, DataInputStream in) implements AutoCloseable {
        @Override
        public void close() throws IOException {
            out.close();
        }
    }

    /** The app logged in as "demo", then "student" on a new plain socket: student's streams. */
    public static Streams logInDemoAndStudent(StubServers servers) throws Exception {
        logInAsDemo();
        return logInAsStudent(new Socket("127.0.0.1", servers.im.getPort()));
    }

    /** "student" logged in to the message server on this plain socket: its streams. */
    public static Streams logInAsStudent(Socket student) throws IOException {
        student.setSoTimeout(20000);
        Streams streams = new Streams(new DataOutputStream(student.getOutputStream()), new DataInputStream(student.getInputStream()));
        logInAsStudent(streams.out, streams.in);
        return streams;
    }

    /**
     * "student" logged in on the socket and sent "demo" this text; once the app logged in as demo
     * knows student's profile (it arrives after the message), student's streams.
     */
    public static Streams studentSent(Socket student, String text) throws Exception {
        Streams streams = logInAsStudent(student);
        sendText(streams.out, streams.in, STUDENT, DEMO, text);
        waitFor(() -> IMContactManager.getInstance().getUser(STUDENT) != null);
        return streams;
    }

    /** "student" logged in to the message server over a plain socket. */
    public static void logInAsStudent(DataOutputStream out, DataInputStream in) throws IOException {
        logIn(out, in, "student", "stud1234");
    }

    /** A user logged in to the message server over a plain socket. */
    public static void logIn(DataOutputStream out, DataInputStream in, String account, String password) throws IOException {
        ChatProtos.LoginRequest login = new ChatProtos.LoginRequest();
        login.account = account;
        login.password = password;
        write(out, 1, 276, login);
        assertEquals(0, MessageNano.mergeFrom(new ChatProtos.ErrorInfo(), read(in)).code);
    }

    /** A text from one user to another, sent over the user's plain socket; the server's ack read. */
    public static void sendText(DataOutputStream out, DataInputStream in, long from, long to, String content) throws IOException {
        ProtoMessages.Device text = new ProtoMessages.Device();
        text.timestamp = from;
        text.sessionId = to;
        text.category = 1;
        text.token = Security.getInstance().EncryptMsg(content);
        text.model = UUID.randomUUID().toString();
        write(out, 3, 769, text);
        read(in);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 20 && !condition.call(); i++) {
            StartDriver.settle();
        }
        assertTrue(condition.call());
    }

    public static void write(DataOutputStream out, int serviceId, int commandId, MessageNano body) throws IOException {
        byte[] bytes = MessageNano.toByteArray(body);
        out.writeInt(16 + bytes.length);
        out.writeShort(1);
        out.writeShort(0);
        out.writeShort(serviceId);
        out.writeShort(commandId);
        out.writeShort(1);
        out.writeShort(0);
        out.write(bytes);
        out.flush();
    }

    /** The body of the next packet the server pushes with this command; the packets before it are skipped. */
    public static byte[] readPush(DataInputStream in, int command) throws IOException {
        while (true) {
            int length = in.readInt();
            in.readInt();
            int pushed = in.readShort();
            in.readFully(new byte[6]);
            byte[] body = new byte[length - 16];
            in.readFully(body);
            if (pushed == command) {
                return body;
            }
        }
    }

    public static byte[] read(DataInputStream in) throws IOException {
        int length = in.readInt();
        in.readFully(new byte[12]);
        byte[] body = new byte[length - 16];
        in.readFully(body);
        return body;
    }
}
