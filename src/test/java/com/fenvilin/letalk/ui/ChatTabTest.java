package com.fenvilin.letalk.ui;

import static com.fenvilin.letalk.imservice.manager.ChatJobTest.logInAsStudent;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.read;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.fenvilin.letalk.security.Security;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.stubserver.StubServers;
import com.fenvilin.stubserver.UserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.UUID;

/**
 * The chat tab through the app's own screens: "demo" logs in and reaches the main screen; a text
 * "student" sends (a second client on a plain socket) shows in the tab's session list with its
 * unread count, and the tab's loading dialog is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTabTest {

    @Test
    public void aReceivedTextShowsInTheChatTabWithItsUnreadCount() throws Exception {
        StubServers servers = StartDriver.startServers();
        try (Socket student = new Socket("127.0.0.1", servers.im.getPort())) {
            student.setSoTimeout(20000);
            Activity guide = StartDriver.launch();
            assertTrue(StartDriver.tap(guide, "跳过"));
            StartDriver.login(StartDriver.next(), UserStore.SAMPLE_ACCOUNT, UserStore.SAMPLE_PASSWORD);
            Activity main = StartDriver.next();
            assertEquals(MainActivity.class, main.getClass());

            DataOutputStream out = new DataOutputStream(student.getOutputStream());
            DataInputStream in = new DataInputStream(student.getInputStream());
            logInAsStudent(out, in);

            ProtoMessages.Device text = new ProtoMessages.Device();
            text.timestamp = 10002;
            text.sessionId = 10001;
            text.category = 1;
            text.token = Security.getInstance().EncryptMsg("明天交作业");
            text.model = UUID.randomUUID().toString();
            write(out, 3, 769, text);
            read(in);   // the server's ack

            String screen = StartDriver.screen(main);
            for (int i = 0; i < 10 && !screen.contains("明天交作业"); i++) {
                StartDriver.settle();
                screen = StartDriver.screen(main);
            }
            assertTrue(screen, screen.contains("明天交作业\n"));
            assertTrue(screen, screen.contains("\n1\n"));
            // the tab removed the host's loading dialog (id 1); Robolectric's removeDialog only
            // forgets it, where Android's also dismisses it, so the shadow's record is what tells
            assertNull(shadowOf(main).getDialogById(1));
        } finally {
            servers.stop();
        }
    }
}
