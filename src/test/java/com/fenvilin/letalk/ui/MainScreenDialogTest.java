package com.fenvilin.letalk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Logged in, the main screen shows no dialog over it, on the chat tab and again on coming back to
 * it from the contact tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenDialogTest {

    @Test
    public void mainScreenShowsNoDialog() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = StartDriver.logInOnScreen();
            assertEquals(MainActivity.class, main.getClass());
            assertNoDialog(main);
            StartDriver.tab(main, R.id.tabbutton_contact);
            StartDriver.tab(main, R.id.tabbutton_chat);
            assertNoDialog(main);
        } finally {
            servers.stop();
        }
    }

    private static void assertNoDialog(Activity main) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.getClass().getName() + " over\n" + StartDriver.screen(main), dialog.isShowing());
        }
    }
}
