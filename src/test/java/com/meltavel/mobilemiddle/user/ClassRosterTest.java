/*
 * Checks that the UserService roster follows the pre-login reply and then the frames pushed on the
 * class socket. A local server socket plays the class server: it accepts the manager's connection
 * and writes a hand-up frame, then a logout frame, and each frame is awaited before its effects
 * are asserted.
 */
package com.meltavel.mobilemiddle.user;

import static com.meltavel.base.lekesocket.SocketManagerTest.await;
import static com.meltavel.base.lekesocket.SocketManagerTest.writeFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.google.gson.Gson;
import com.meltavel.base.lekesocket.OnSocketConnectListener;
import com.meltavel.base.lekesocket.SocketManager;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketPreLoadingReply;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * The class roster: the pre-login reply fills it through the user service, and the roster
 * actions pushed on the class socket move a student into the hand-up list and, on logout, out of
 * it and offline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassRosterTest {

    private final UserService service = new UserService();

    /**
     * SocketManager is used only through static calls, so its connection and init would outlive
     * the test unless they are closed and uninitialised here.
     */
    @After
    public void tearDown() {
        service.destroyModule();
        SocketManager.close();
        SocketManager.unInit();
    }

    @Test
    public void handUpAndLogoutFollowTheSocket() throws Exception {
        // Each person is a positional string array: the assertions below read the id from index 0
        // and the name from index 6, so user 9 is Teacher and user 11 is Amy.
        service.setPreLoginData(new Gson().fromJson("{\"teacherinfo\":[\"9\",\"0\",\"\",\"\",\"0\",\"0\",\"Teacher\",\"1\"],"
                + "\"studentinfos\":[[\"11\",\"4096\",\"\",\"\",\"0\",\"0\",\"Amy\",\"1\"]],\"studentCount\":1,\"onlineCount\":1}",
                SocketPreLoadingReply.class));
        assertEquals("Teacher", service.getUser(9).getName());
        final UserData amy = service.getUser(11);
        assertEquals("Amy", amy.getName());

        SocketManager.init(new OnSocketConnectListener() {
            public void onConnected(boolean ok) { }
            public void onReConnected(boolean ok) { }
            public void onConnectClosed() { }
            public void onConnectedInterrupt() { }
            public void onConnectException(Throwable cause) { }
        });
        service.initModule(null);
        // Port 0 takes any free port, bound to loopback only with a backlog of one. The
        // five-second timeout makes accept fail instead of hanging if the manager never connects.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            SocketManager.connect("127.0.0.1", server.getLocalPort());
            try (Socket peer = server.accept()) {
                DataOutputStream out = new DataOutputStream(peer.getOutputStream());
                writeFrame(out, "{\"m\":250,\"p\":{\"id\":11,\"enable\":true}}");
                // The frame is handled away from the test thread, so the hand-up count is polled
                // until it reaches one rather than read at once.
                await(new Callable<Boolean>() {
                    public Boolean call() { return ClassPersonsManager.get().getHandUpCount() == 1; }
                });
                assertEquals(amy, ClassPersonsManager.get().getHandUpList().get(0));

                // One logout frame must do both: mark the same UserData object offline and take it
                // out of the hand-up list, leaving the count at zero.
                writeFrame(out, "{\"m\":201,\"p\":{\"logouts\":[[\"11\",\"4096\",\"\",\"\",\"0\",\"0\",\"Amy\",\"0\"]],\"onlineCount\":0}}");
                await(new Callable<Boolean>() {
                    public Boolean call() { return !amy.isOnline(); }
                });
                assertFalse(amy.isOnline());
                assertEquals(0, ClassPersonsManager.get().getHandUpCount());
            }
        }
    }
}
