package com.fenvilin.letalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;

import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.libs.utils.AppInfo;
import com.fenvilin.stubserver.StubServers;
import com.fenvilin.stubserver.UserStore;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A login stored by an earlier run (same app version, password kept) skips the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StoredLoginTest {

    @Test
    public void storedLoginOpensTheMainScreen() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Application app = RuntimeEnvironment.getApplication();
            String ticket = servers.users.login(UserStore.SAMPLE_ACCOUNT, UserStore.SAMPLE_PASSWORD);
            ContactUser user = new Gson().fromJson("{\"leId\":\"demo\",\"name\":\"演示老师\"}", ContactUser.class);
            LoginPrefs.getInstance().init(app);
            LoginPrefs.getInstance().saveLogin(UserStore.SAMPLE_ACCOUNT, UserStore.SAMPLE_PASSWORD, 10001, ticket,
                    AppInfo.getVersionName(app) + "_" + AppInfo.getVersionCode(app), user);

            StartDriver.launch();
            Activity next = StartDriver.next();
            assertNotNull(next);
            assertEquals(MainActivity.class, next.getClass());
        } finally {
            servers.stop();
        }
    }
}
