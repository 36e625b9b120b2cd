package com.fenvilin.letalk.ui;

import static com.fenvilin.letalk.imservice.manager.ChatJobTest.studentSent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;

/**
 * The chat tab through the app's own screens: "demo" logs in and reaches the main screen; a text
 * "student" sends (a second client on a plain socket) shows in the tab's session list with its
 * unread count; no dialog shows over the main screen, after the login and after the text.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTabTest {

    @Test
    public void aReceivedTextShowsInTheChatTabWithItsUnreadCount() throws Exception {
        StubServers servers = StartDriver.startServers();
        try (Socket student = new Socket("127.0.0.1", servers.im.getPort())) {
            Activity main = StartDriver.logInOnScreen();
            assertEquals(MainActivity.class, main.getClass());
            assertNoDialog(main);
            studentSent(student, "明天交作业");

            String screen = StartDriver.screen(main);
            for (int i = 0; i < 10 && !screen.contains("明天交作业"); i++) {
                StartDriver.settle();
                screen = StartDriver.screen(main);
            }
            assertTrue(screen, screen.contains("明天交作业\n"));
            assertTrue(screen, screen.contains("\n1\n"));
            assertNoDialog(main);
        } finally {
            servers.stop();
        }
    }

    /** No dialog shows over the main screen (the tab's loading dialog is removed once the list is in). */
    private static void assertNoDialog(Activity main) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog + " over\n" + StartDriver.screen(main), dialog.isShowing());
        }
    }
}
