package com.fenvilin.letalk.imservice.manager;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.fenvilin.letalk.security.Security;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * A new message while the app is in the background (no activity started): "student" sends "demo"
 * a text and the app posts a system notification for it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundNotificationJobTest {

    private static final long DEMO = 10001;
    private static final long STUDENT = 10002;

    @Test
    public void aTextInTheBackgroundIsNotified() throws Exception {
        StubServers servers = StartDriver.startServers();
        try (Socket student = new Socket("127.0.0.1", servers.im.getPort())) {
            student.setSoTimeout(20000);
            ChatJobTest.logInAsDemo();
            DataOutputStream out = new DataOutputStream(student.getOutputStream());
            DataInputStream in = new DataInputStream(student.getInputStream());
            ChatJobTest.logInAsStudent(out, in);

            ProtoMessages.Device text = new ProtoMessages.Device();
            text.timestamp = STUDENT;
            text.sessionId = DEMO;
            text.category = 1;
            text.token = Security.getInstance().EncryptMsg("在吗");
            text.model = UUID.randomUUID().toString();
            ChatJobTest.write(out, 3, 769, text);
            ChatJobTest.read(in);

            Context app = RuntimeEnvironment.getApplication();
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            ChatJobTest.waitFor(() -> shadowOf(manager).size() == 1);
            Notification notification = shadowOf(manager).getAllNotifications().get(0);
            assertEquals("LeTalk", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("1条新消息", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } finally {
            servers.stop();
        }
    }
}
