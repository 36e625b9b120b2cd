package com.fenvilin.letalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.activity.login.LoginActivity;
import com.fenvilin.stubserver.StubServers;
import com.fenvilin.stubserver.UserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start as a user meets it, stub servers on loopback: the first start shows the
 * guide, skipping it opens the login screen; a wrong password is refused with the server's
 * message; the sample user reaches the main screen, and the app keeps the school's chat level.
 * Started from a link naming a page of another host, the main screen opens no page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsToLoginAndTheSampleUserToTheMainScreen() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity login = StartDriver.loginScreen("http://www.example.com/x");
            assertNotNull(login);
            assertEquals(LoginActivity.class, login.getClass());

            StartDriver.login(login, UserStore.SAMPLE_ACCOUNT, "wrong-password");
            assertNull(StartDriver.next());
            assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

            StartDriver.login(login, UserStore.SAMPLE_ACCOUNT, UserStore.SAMPLE_PASSWORD);
            Activity main = StartDriver.next();
            assertNotNull(StartDriver.screen(login), main);
            assertEquals(MainActivity.class, main.getClass());
            StartDriver.settle();
            assertNull(StartDriver.next());
            // the sample school's chat level, asked for on the logged-in start, is kept
            assertEquals(99, LoginPrefs.getInstance().getWhiteListLevel());
        } finally {
            servers.stop();
        }
    }
}
