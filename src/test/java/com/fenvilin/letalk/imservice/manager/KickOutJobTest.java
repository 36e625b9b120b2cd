package com.fenvilin.letalk.imservice.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.imservice.event.LoginEvent;
import com.fenvilin.stubserver.ImServer;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * Kick-out: "demo" logs in again from a second client; the server kicks the app's connection and
 * the app marks itself kicked out, logs out and does not connect again.
 */
@RunWith(RobolectricTestRunner.class)
public class KickOutJobTest {

    private static final long DEMO = 10001;

    @Test
    public void aSecondLoginElsewhereKicksTheAppOut() throws Exception {
        StubServers servers = StartDriver.startServers();
        try (Socket other = new Socket("127.0.0.1", servers.im.getPort())) {
            other.setSoTimeout(20000);
            ChatJobTest.logInAsDemo();
            // the calls a login starts (the user's detail, chat rules ...) are answered first
            StartDriver.settle();

            ChatJobTest.logIn(new DataOutputStream(other.getOutputStream()), new DataInputStream(other.getInputStream()), "demo", "demo1234");
            ImServer.Session second = servers.im.sessionOf(DEMO);

            ChatJobTest.waitFor(() -> IMLoginManager.getInstance().isKickedOut()
                    && IMLoginManager.getInstance().getLoginState() == LoginEvent.LOGIN_BREAK);
            assertFalse(IMLoginManager.getInstance().isLoggedIn());
            assertEquals("账号已在其他设备登录", IMLoginManager.getInstance().getKickOutMessage());
            StartDriver.settle();
            assertEquals(second, servers.im.sessionOf(DEMO));
        } finally {
            servers.stop();
        }
    }
}
