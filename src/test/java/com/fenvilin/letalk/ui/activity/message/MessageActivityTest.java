package com.fenvilin.letalk.ui.activity.message;

import static com.fenvilin.letalk.imservice.manager.ChatJobTest.logInAsStudent;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.read;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.imservice.event.LoginEvent;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;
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
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The chat window over the stub servers: "demo" (the app) opens the chat with "student" (a second
 * client on a plain socket). The text student sent before shows from the database; the text typed
 * and sent shows in the list and reaches student.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    private static final long DEMO = 10001;
    private static final long STUDENT = 10002;

    @Test
    public void chatShowsTheStoredMessageAndSendsTheTypedOne() throws Exception {
        StubServers servers = StartDriver.startServers();
        try (Socket student = new Socket("127.0.0.1", servers.im.getPort())) {
            student.setSoTimeout(20000);
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            IMProxy.getInstance().initialize(app, null);
            IMService service = Robolectric.buildService(IMService.class).create().startCommand(0, 1).get();
            IMProxy.getInstance().onServiceConnected(null, service.onBind(new Intent(app, IMService.class)));
            IMLoginManager.getInstance().login("demo", "demo1234", true);
            for (int i = 0; i < 20 && IMLoginManager.getInstance().getLoginState() != LoginEvent.LOGIN_OK; i++) {
                StartDriver.settle();
            }

            DataOutputStream out = new DataOutputStream(student.getOutputStream());
            DataInputStream in = new DataInputStream(student.getInputStream());
            logInAsStudent(out, in);
            ProtoMessages.Device text = new ProtoMessages.Device();
            text.timestamp = STUDENT;
            text.sessionId = DEMO;
            text.category = 1;
            text.token = Security.getInstance().EncryptMsg("明天交作业吗");
            text.model = UUID.randomUUID().toString();
            write(out, 3, 769, text);
            read(in);
            // the sender's profile arrives after the message: the chat is opened once it is known
            for (int i = 0; i < 10 && IMContactManager.getInstance().getUser(STUDENT) == null; i++) {
                StartDriver.settle();
            }

            Intent intent = new Intent(app, MessageActivity.class);
            intent.putExtra("chat_session_key", SessionKeyBuilder.buildSessionKey(STUDENT, 1));
            MessageActivity chat = (MessageActivity) StartDriver.start(intent);
            assertTrue(StartDriver.screen(chat), StartDriver.screen(chat).contains("明天交作业吗"));

            ((EditText) chat.findViewById(R.id.message_text)).setText("要交");
            chat.findViewById(R.id.send_message_btn).performClick();
            StartDriver.settle();
            assertTrue(StartDriver.screen(chat), StartDriver.screen(chat).contains("要交"));
            ProtoMessages.Device received = MessageNano.mergeFrom(new ProtoMessages.Device(), read(in));
            assertEquals("要交", new String(Security.getInstance().DecryptMsg(new String(received.token, StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        } finally {
            servers.stop();
        }
    }
}
