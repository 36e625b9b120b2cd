/*
 * Starts the stub servers, logs demo into the app and student onto a plain socket through
 * ChatJobTest, then checks the NotificationManager shadow for what is posted when student's text
 * arrives. No activity is built, so the app runs as if in the background. The try-with-resources
 * closes student's socket and finally stops the servers.
 */
package com.fenvilin.letalk.imservice.manager;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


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
        try (ChatJobTest.Streams student = ChatJobTest.logInDemoAndStudent(servers)) {
            ChatJobTest.sendText(student.out(), student.in(), STUDENT, DEMO, "在吗");

            Context app = RuntimeEnvironment.getApplication();
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Polled, since the message arrives on the app's own threads; exactly one notification
            // is expected for one text.
            ChatJobTest.waitFor(() -> shadowOf(manager).size() == 1);
            Notification notification = shadowOf(manager).getAllNotifications().get(0);
            // The title is the app name and the text counts the new messages, here 1.
            assertEquals("LeTalk", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("1条新消息", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } finally {
            servers.stop();
        }
    }
}
