package com.fenvilin.letalk;

import android.app.Activity;

import com.fenvilin.stubserver.StubServers;
import com.fenvilin.stubserver.UserStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * The program's start (README): the stub servers, then the app from its manifest and its LAUNCHER
 * activity under Robolectric; prints each screen it reaches. On the login screen it logs in with
 * -Dstart.account / -Dstart.password (default: the sample user).
 * Run: mvn -B -o -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    private static StubServers servers;

    @BeforeClass
    public static void startServers() throws IOException {
        servers = StartDriver.startServers();
    }

    @AfterClass
    public static void stopServers() throws IOException {
        servers.stop();
    }

    @Test
    public void run() {
        String account = System.getProperty("start.account", UserStore.SAMPLE_ACCOUNT);
        String password = System.getProperty("start.password", UserStore.SAMPLE_PASSWORD);
        boolean loggedIn = false;
        Activity screen = StartDriver.launch();
        for (int step = 0; screen != null && step < 8; step++) {
            System.out.print(StartDriver.screen(screen));
            Activity next = StartDriver.next();
            if (next == null && StartDriver.tap(screen, "跳过")) {
                System.out.println("-- tapping 跳过");
                next = StartDriver.next();
            }
            if (next == null && !loggedIn && screen.getClass().getSimpleName().equals("LoginActivity")) {
                loggedIn = true;
                System.out.println("-- logging in as " + account);
                StartDriver.login(screen, account, password);
                next = StartDriver.next();
                if (next == null) {
                    System.out.print(StartDriver.screen(screen));
                }
            }
            screen = next;
        }
    }
}
