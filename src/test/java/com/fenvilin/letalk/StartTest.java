package com.fenvilin.letalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;

import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.activity.login.LoginActivity;
import com.fenvilin.letalk.ui.activity.login.UserGuideActivity;
import com.fenvilin.letalk.ui.widget.GuideBanner;
import com.fenvilin.stubserver.StubServers;
import com.fenvilin.stubserver.UserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start as a user meets it, stub servers on loopback: the first start shows the
 * guide, skipping it opens the login screen; a wrong password is refused with the server's
 * message; the sample user reaches the main screen, and the app keeps the school's chat level.
 * Started from a link naming a page of another host, the main screen opens no page. The guide
 * keeps its images when the screen turns.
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

    @Test
    public void theGuideKeepsItsImagesWhenTheScreenTurns() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE);
            ActivityController<UserGuideActivity> guide = Robolectric.buildActivity(UserGuideActivity.class,
                    app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
            StartDriver.settle();
            guide.recreate();
            StartDriver.settle();

            GuideBanner banner = (GuideBanner) guide.get().findViewById(R.id.sgb);
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertFalse(banner.getData().isEmpty());
            for (Bitmap image : banner.getData()) {
                assertFalse(image.isRecycled());
            }
            assertNull(StartDriver.next());
        } finally {
            servers.stop();
        }
    }
}
