package com.fenvilin.letalk.ui;

import static com.fenvilin.letalk.imservice.manager.ChatJobTest.studentSent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;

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
            Activity main = StartDriver.logInOnScreen();
            assertEquals(MainActivity.class, main.getClass());
            studentSent(student, "明天交作业");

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
