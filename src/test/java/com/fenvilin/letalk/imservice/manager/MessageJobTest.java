/*
 * Runs each message job against stub servers started fresh for every test, with the student logged
 * in over a plain socket beforehand and the demo account logged in through the app at a point each
 * test chooses. Outbound checks read the student's socket, parse a protobuf message and decrypt
 * its token where the content is encrypted. Inbound checks write a message for the app, read the
 * server's reply to learn the id it assigned, and then poll the database or managers with waitFor
 * until the app has stored the result. message builds inbound frames and decrypt reads outbound
 * content for all tests.
 */
package com.fenvilin.letalk.imservice.manager;

import static com.fenvilin.letalk.imservice.manager.ChatJobTest.read;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.waitFor;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.datebase.DatabaseManager;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.message.AtMessageContent;
import com.fenvilin.letalk.http.entity.message.AtMessageMember;
import com.fenvilin.letalk.http.entity.message.VideoMessageEntity;
import com.fenvilin.letalk.imservice.entity.AtMessage;
import com.fenvilin.letalk.imservice.entity.AudioMessage;
import com.fenvilin.letalk.imservice.entity.TextMessage3;
import com.fenvilin.letalk.imservice.entity.VideoMessage;
import com.fenvilin.letalk.imservice.support.MessageIdGenerator;
import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;
import com.fenvilin.letalk.security.Security;
import com.fenvilin.letalk.ui.handler.UserInfoHandler;
import com.fenvilin.letalk.ui.viewmodel.MessageViewModel;
import com.fenvilin.stubserver.StubServers;
import com.google.protobuf.nano.MessageNano;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The message jobs over the stub servers, "demo" being the app and "student" a plain socket:
 * voice and @ messages both ways, a video uploaded and sent, recall both ways, the read receipt of the open chat, and older
 * messages pulled from the server once the local ones are cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobTest {

    /**
     * User id of the demo account, the app's own login; inbound messages are addressed to it, and
     * the recall and receipt checks expect it as the acting user.
     */
    private static final long DEMO = 10001;
    /**
     * User id of the student account; message() writes it into every frame it builds, and the
     * student's session key is built from it.
     */
    private static final long STUDENT = 10002;

    private StubServers servers;
    /**
     * The student's socket streams: every outbound check reads from in(), and every inbound
     * message is written to out().
     */
    private ChatJobTest.Streams student;

    @Before
    public void studentLogsIn() throws Exception {
        servers = StartDriver.startServers();
        // The student logs in before the demo account, so the server already holds the student's
        // session when the app sends anything.
        student = ChatJobTest.logInAsStudent(new Socket("127.0.0.1", servers.im.getPort()));
    }

    @After
    public void stop() throws Exception {
        // the user logs out, so no reconnect of this test's login reaches into the next test of this JVM
        IMLoginManager.getInstance().logout();
        // settle lets the logout's work run before the student socket and the servers close
        // beneath it.
        StartDriver.settle();
        student.close();
        servers.stop();
    }

    @Test
    public void voiceGoesBothWays() throws Exception {
        ChatJobTest.logInAsDemo();
        // The three bytes 1, 2, 3 are the whole recording; the student must receive them, and the
        // app must save exactly three bytes when they come back.
        File recording = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.amr");
        try (FileOutputStream file = new FileOutputStream(recording)) {
            file.write(new byte[]{1, 2, 3});
        }
        // the app records no voice itself: one kept unsent in the database, resent from the chat screen
        ChatMessage stored = new ChatMessage();
        stored.setMsgId(MessageIdGenerator.getInstance().nextTimestampId());
        stored.setFromId(DEMO);
        stored.setToId(STUDENT);
        stored.setMsgType(2);
        stored.setDisplayType(3);
        // This JSON is what AudioMessage.parseFromDB reads; audiolength 3 here matches the length
        // later expected of the returned audio.
        stored.setContent("{\"audioPath\":\"" + recording.getPath() + "\",\"audiolength\":3}");
        stored.setUuid(UUID.randomUUID().toString());
        stored.buildSessionKey(true);
        // resendMessage is given the stored, unsent message, the way a retry from the chat screen
        // would pass it.
        IMMessageManager.getInstance().resendMessage(AudioMessage.parseFromDB(stored));
        StartDriver.settle();
        ProtoMessages.Device received = MessageNano.mergeFrom(new ProtoMessages.Device(), read(student.in()));
        assertEquals(2, received.category);
        // The token ends with the file's own bytes 1, 2, 3, after four leading bytes 0, 0, 0, 3.
        assertArrayEquals(new byte[]{0, 0, 0, 3, 1, 2, 3}, received.token);

        // The student sends the same token back to demo, so the app receives the voice it just
        // sent and must store it as a new inbound message.
        write(student.out(), 3, 769, message(DEMO, 2, received.token));
        // The server's reply to the student carries the assigned message id in its source field;
        // the database lookup below uses it.
        final int msgId = MessageNano.mergeFrom(new ProtoMessages.Event(), read(student.in())).source;
        // Messages from the student are filed under the student's session, built here with type 1;
        // the group test uses type 2.
        final String sessionKey = SessionKeyBuilder.buildSessionKey(STUDENT, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the message is stored and parses back as an AudioMessage, because
                // the app stores it asynchronously.
                return DatabaseManager.getInstance().getMessageByMsgId(msgId, sessionKey) instanceof AudioMessage;
            }
        });
        AudioMessage audio = (AudioMessage) DatabaseManager.getInstance().getMessageByMsgId(msgId, sessionKey);
        assertEquals(3, audio.getAudiolength());
        // A file length of 3 means only the recording's bytes were written to disk, not the whole
        // seven-byte token.
        assertEquals(3, new File(audio.getAudioPath()).length());
    }

    @Test
    public void videoIsUploadedAndItsUrlsReachThePeer() throws Exception {
        ChatJobTest.logInAsDemo();
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.png");
        // The bitmap is 40 pixels wide, which is the imageWidth the peer must receive in the video
        // entity.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream file = new FileOutputStream(cover)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // Eight bytes: their count is the videoSize of 8 checked below, and the uploaded copy must
        // equal them byte for byte.
        byte[] frames = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        try (FileOutputStream file = new FileOutputStream(clip)) {
            file.write(frames);
        }
        VideoMessage recorded = new VideoMessage();   // as MediaRecordingActivity hands it over
        recorded.setVideoPath(clip.getPath());
        recorded.setImagePath(cover.getPath());
        recorded.setVideoMessageEntity(new VideoMessageEntity());
        ContactEntity peer = new ContactEntity();
        peer.setPeerId(STUDENT);
        IMMessageManager.getInstance().uploadVideoMessage(VideoMessage.buildForSend(recorded, IMLoginManager.getInstance().getLoginInfo(), peer));
        StartDriver.settle();
        ProtoMessages.Device received = MessageNano.mergeFrom(new ProtoMessages.Device(), read(student.in()));
        assertEquals(6, received.category);
        // The token decrypts to JSON for VideoMessageEntity, carrying the cover width, the video
        // size and the upload URL.
        VideoMessageEntity entity = JsonParser.fromJson(decrypt(received.token), VideoMessageEntity.class);
        assertEquals(40, entity.imageWidth);
        assertEquals(8, entity.videoSize);
        byte[] uploaded = new byte[frames.length];
        // Downloading from videoUrl shows the clip itself reached the file server, not only that a
        // URL was sent.
        try (DataInputStream video = new DataInputStream(new URL(entity.videoUrl).openStream())) {
            video.readFully(uploaded);
        }
        assertArrayEquals(frames, uploaded);
    }

    @Test
    public void atMessageReachesTheGroupAndComesBack() throws Exception {
        // The student creates a group with a title and one member item holding demo's id, before
        // demo logs in.
        LetalkMessages.MessageBundle create = new LetalkMessages.MessageBundle();
        create.title = "三年级二班";
        create.items = new LetalkMessages.ItemRef[]{new LetalkMessages.ItemRef()};
        create.items[0].msgId = DEMO;
        write(student.out(), 4, 1105, create);
        // The server's acknowledgement returns the new group's id, which becomes the session id of
        // the @ message.
        final long groupId = MessageNano.mergeFrom(new LetalkMessages.Ack2(), read(student.in())).id;
        ChatJobTest.logInAsDemo();

        AtMessageContent content = new AtMessageContent();
        content.message = "@学生 交作业";
        // The one mentioned member is the student.
        content.members.add(new AtMessageMember(STUDENT, "学生", 3, 3));
        GroupEntity group = new GroupEntity();
        group.setPeerId(groupId);
        IMMessageManager.getInstance().sendAtMessage(AtMessage.buildForSend(content, IMLoginManager.getInstance().getLoginInfo(), group));
        StartDriver.settle();
        ProtoMessages.Device received = MessageNano.mergeFrom(new ProtoMessages.Device(), read(student.in()));
        // A group message arrives with the group id as its session id.
        assertEquals(groupId, received.sessionId);
        String json = decrypt(received.token);
        assertEquals(content.message, JsonParser.fromJson(json, AtMessageContent.class).message);

        // The same JSON is sent back with the student's id replaced by demo's, so the returned
        // mention names the app's own user; it is re-encrypted before writing.
        ProtoMessages.Device reply = message(groupId, 24, Security.getInstance().EncryptMsg(json.replace("10002", "10001")));
        write(student.out(), 3, 769, reply);
        final int msgId = MessageNano.mergeFrom(new ProtoMessages.Event(), read(student.in())).source;
        // Group sessions are keyed with type 2.
        final String sessionKey = SessionKeyBuilder.buildSessionKey(groupId, 2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ChatMessage message = DatabaseManager.getInstance().getMessageByMsgId(msgId, sessionKey);
                // Passes only once the stored message parses as an AtMessage whose first mentioned
                // member is demo, showing the id swap came through.
                return message instanceof AtMessage && ((AtMessage) message).atMessageContent.members.get(0).id == DEMO;
            }
        });
    }

    @Test
    public void recallWorksBothWays() throws Exception {
        ChatJobTest.logInAsDemo();
        ContactEntity peer = new ContactEntity();
        peer.setPeerId(STUDENT);
        final TextMessage3 text = TextMessage3.buildForSend("发错了", IMLoginManager.getInstance().getLoginInfo(), peer);
        IMMessageManager.getInstance().sendText(text);
        StartDriver.settle();
        // The platform field of the frame the student receives holds the message id, which must
        // equal the id the app recorded on the sent TextMessage3.
        int sent = MessageNano.mergeFrom(new ProtoMessages.Device(), read(student.in())).platform;
        assertEquals(sent, text.getMsgId());
        IMMessageManager.getInstance().recallMessage(text);
        StartDriver.settle();
        ProtoMessages.Setting notify = MessageNano.mergeFrom(new ProtoMessages.Setting(), read(student.in()));
        // The recall notice reaching the student gives the recalled id in count and the recaller,
        // demo, in first.
        assertEquals(sent, notify.count);
        assertEquals(DEMO, notify.first);
        final String sessionKey = SessionKeyBuilder.buildSessionKey(STUDENT, 1);
        // After the recall, the app's own copy of the message has status 7.
        assertEquals(7, DatabaseManager.getInstance().getMessageByMsgId(sent, sessionKey).getStatus());

        // The student now sends demo a text, and mine takes the id the server assigned to it.
        write(student.out(), 3, 769, message(DEMO, 1, Security.getInstance().EncryptMsg("我也发错了")));
        final int mine = MessageNano.mergeFrom(new ProtoMessages.Event(), read(student.in())).source;
        // settle lets the app store the incoming message before any recall for it arrives.
        StartDriver.settle();
        ProtoMessages.Option recall = new ProtoMessages.Option();
        recall.mode = 1;
        recall.from = DEMO;
        // The student first tries to recall demo's message sent above.
        recall.index = sent;
        write(student.out(), 3, 832, recall);
        assertEquals(1, MessageNano.mergeFrom(new ProtoMessages.Profile(), read(student.in())).kind);   // not the student's
        recall.index = mine;
        write(student.out(), 3, 832, recall);
        // Recalling the student's own message gets kind 0, and the app must then mark its copy
        // with status 7, the same status an outgoing recall gives.
        assertEquals(0, MessageNano.mergeFrom(new ProtoMessages.Profile(), read(student.in())).kind);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DatabaseManager.getInstance().getMessageByMsgId(mine, sessionKey).getStatus() == 7;
            }
        });
    }

    @Test
    public void aMessageReadInTheOpenChatIsReportedToItsSender() throws Exception {
        ChatJobTest.logInAsDemo();
        // Binding a view model to the student's session puts the chat in the open state, so a
        // message arriving in it counts as read.
        new MessageViewModel().bindSession(SessionKeyBuilder.buildSessionKey(STUDENT, 1), new UserInfoHandler(null));
        write(student.out(), 3, 769, message(DEMO, 1, Security.getInstance().EncryptMsg("看到了吗")));
        // The id the server assigned to the student's message; the read receipt must quote it.
        int msgId = MessageNano.mergeFrom(new ProtoMessages.Event(), read(student.in())).source;
        StartDriver.settle();
        // The next frame on the student's socket is the receipt: startTime carries the reader,
        // demo, and count carries the id of the message read.
        ProtoMessages.Metrics receipt = MessageNano.mergeFrom(new ProtoMessages.Metrics(), read(student.in()));
        assertEquals(DEMO, receipt.startTime);
        assertEquals(msgId, receipt.count);
    }

    @Test
    public void olderMessagesComeFromTheServer() throws Exception {
        // Both texts are sent before demo logs in, so they are held on the server and the app
        // learns of them only after login.
        for (String text : new String[]{"昨天的作业", "记得交"}) {
            write(student.out(), 3, 769, message(DEMO, 1, Security.getInstance().EncryptMsg(text)));
            // Each send's reply is read and discarded, so the next read on the socket sees the
            // next frame.
            read(student.in());
        }
        ChatJobTest.logInAsDemo();
        final String sessionKey = SessionKeyBuilder.buildSessionKey(STUDENT, 1);
        final ContactEntity peer = new ContactEntity();
        peer.setPeerId(STUDENT);
        // Waits until login has produced the session for the student.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return IMSessionManager.getInstance().getSessionByKey(sessionKey) != null;
            }
        });
        IMMessageManager.getInstance().clearLocalMessages();
        // Right after clearing, the first page is empty; the loop below keeps loading page 2 until
        // the server's two messages are stored locally.
        assertEquals(0, IMMessageManager.getInstance().loadHistoryMsg(1, sessionKey, peer).size());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return IMMessageManager.getInstance().loadHistoryMsg(2, sessionKey, peer).size() == 2;
            }
        });
        // The later text, 记得交, comes first, so history is ordered newest first.
        assertEquals("记得交", IMMessageManager.getInstance().loadHistoryMsg(2, sessionKey, peer).get(0).getContent());
    }

    /**
     * Builds an inbound frame from the student: timestamp holds the sender id, sessionId the
     * recipient (a user or a group), category the message type, token the content, and model a
     * fresh random UUID, so no two frames repeat it.
     */
    private static ProtoMessages.Device message(long to, int type, byte[] content) {
        ProtoMessages.Device message = new ProtoMessages.Device();
        message.timestamp = STUDENT;
        message.sessionId = to;
        message.category = type;
        message.token = content;
        message.model = UUID.randomUUID().toString();
        return message;
    }

    /**
     * Reverses EncryptMsg for a token: the bytes are read as UTF-8 text, decrypted, and the result
     * is decoded as UTF-8 again.
     */
    private static String decrypt(byte[] token) {
        return new String(Security.getInstance().DecryptMsg(new String(token, StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }
}
