/*
 * Closes demo's session from the server side and waits for the app to come back on its own; the
 * test makes no reconnect call. The wait passes only when the server holds a session for demo that
 * is a different object from the closed one, and the login manager reports LOGIN_OK.
 */
package com.fenvilin.letalk.imservice.manager;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.imservice.event.LoginEvent;
import com.fenvilin.stubserver.ImServer;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A dropped connection: the stub message server closes "demo"'s socket; the reconnect manager
 * connects and logs in again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectJobTest {

    private static final long DEMO = 10001;

    @Test
    public void droppedConnectionLogsInAgain() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            ChatJobTest.logInAsDemo();
            ImServer.Session first = servers.im.sessionOf(DEMO);
            first.close();
            ChatJobTest.waitFor(() -> servers.im.sessionOf(DEMO) != null && servers.im.sessionOf(DEMO) != first
                    && IMLoginManager.getInstance().getLoginState() == LoginEvent.LOGIN_OK);
        } finally {
            servers.stop();
        }
    }
}
