package com.fenvilin.letalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.activity.login.LoginActivity;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * A login on the screen is kept: the app closed and started again opens the main screen. Logging
 * out from settings returns to the login screen (the account filled in, the password asked), and
 * so does the next start, where a login goes on with the service config out of reach.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredLoginTest {

    @Test
    public void aScreenLoginIsKeptUntilLogOut() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            assertEquals(MainActivity.class, StartDriver.logInOnScreen().getClass());
            StartDriver.closeAll();

            StartDriver.launch();
            Activity main = StartDriver.next();
            assertEquals(MainActivity.class, main.getClass());
            StartDriver.tab(main, R.id.tabbutton_my);
            assertTrue(StartDriver.tap(main, "设置"));
            Activity settings = StartDriver.next();
            assertTrue(StartDriver.tap(settings, "退出登录"));
            assertTrue(StartDriver.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出登录"));
            Activity login = StartDriver.next();
            assertEquals(LoginActivity.class, login.getClass());
            String screen = StartDriver.screen(login);
            assertTrue(screen, screen.contains("[demo]\n[请输入密码]\n"));
            StartDriver.closeAll();

            StartDriver.launch();
            login = StartDriver.next();
            assertEquals(LoginActivity.class, login.getClass());

            // the service config out of reach, the policy accepted at the first login: the login
            // still goes on
            Retrofit api = HttpManager2.getInstance().apiRetrofit;
            HttpManager2.getInstance().apiRetrofit = api.newBuilder().client(((OkHttpClient) api.callFactory()).newBuilder()
                    .addInterceptor(chain -> {
                        if (chain.request().url().encodedPath().endsWith("/down/app_ios.ini")) {
                            throw new IOException("no service config");
                        }
                        return chain.proceed(chain.request());
                    }).build()).build();
            StartDriver.login(login, "demo", "demo1234");
            assertEquals(MainActivity.class, StartDriver.next().getClass());
        } finally {
            servers.stop();
        }
    }
}
