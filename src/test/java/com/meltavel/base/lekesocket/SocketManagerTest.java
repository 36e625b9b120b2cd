/*
 * Tests SocketManager's static lifecycle against a ServerSocket on a free loopback port. The test
 * side speaks the frame format that readFrame and writeFrame implement: a 4-byte big-endian
 * length, then that many UTF-8 bytes. Each test calls init with a listener, then connect, then
 * accepts the client's link and reads or writes frames on it. Listener and callback results land
 * in AtomicReferences, which await polls while idling the main looper. tearDown closes and
 * uninitialises the manager after each test, so its static state does not carry into the next one.
 */
package com.meltavel.base.lekesocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.meltavel.lekemobileclassmainmodule.login.socket.ISocketLoginApi;
import com.meltavel.mobilemiddle.socket.socketdata.login.request.SocketPreLoadingRequest;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketPreLoadingReply;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The class socket against a loopback server: an action sent through a SocketManager.create proxy
 * arrives as one {"m","p"} frame, a keep-alive request is answered, and a pushed action reaches
 * its registered callback parsed into its class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocketManagerTest {

    /**
     * Stays null until onConnected fires; await stops on any non-null value, so a false also ends
     * the wait and then fails the assertTrue.
     */
    private final AtomicReference<Boolean> connected = new AtomicReference<>();
    /**
     * Set by the registered callback to "action=SimpleClassName:onlineCount".
     */
    private final AtomicReference<Object> received = new AtomicReference<>();

    @After
    public void tearDown() {
        // close runs before unInit, so the link is shut down while the manager is still
        // initialised.
        SocketManager.close();
        SocketManager.unInit();
    }

    @Test
    public void actionsGoOutAndComeBackFramed() throws Exception {
        // Port 0 picks a free port, the backlog is 1, and only loopback is bound; the 5000 ms
        // timeout makes accept throw instead of hanging if the client never connects.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            SocketManager.init(new OnSocketConnectListener() {
                public void onConnected(boolean ok) { connected.set(ok); }
                public void onReConnected(boolean ok) { }
                public void onConnectClosed() { }
                public void onConnectedInterrupt() { }
                public void onConnectException(Throwable cause) { }
            });
            // addAction maps action "112" to SocketPreLoadingReply, so a pushed frame with m 112
            // is parsed into that class before onCallback receives it.
            SocketManager.register(this, new OnSocketCallback() {
                @Override
                public void onCallback(@NonNull String action, @NonNull Object obj) {
                    received.set(action + "=" + obj.getClass().getSimpleName() + ":"
                            + ((SocketPreLoadingReply) obj).getOnlineCount());
                }
            }).addAction("112", SocketPreLoadingReply.class);
            // Connects only after the callback is registered, so the pushed frame later in the
            // test has a receiver.
            SocketManager.connect("127.0.0.1", server.getLocalPort());
            try (Socket peer = server.accept()) {
                peer.setSoTimeout(5000);
                DataInputStream in = new DataInputStream(peer.getInputStream());
                DataOutputStream out = new DataOutputStream(peer.getOutputStream());
                // Nothing is sent until onConnected has reported the link.
                await(connected);
                assertTrue(connected.get());

                SocketPreLoadingRequest request = new SocketPreLoadingRequest();
                request.setUsername("pupil");
                request.setLessonId(7);
                // The proxy from create turns this interface call into one frame; the test expects
                // m 0 and the request's fields under p.
                SocketManager.create(ISocketLoginApi.class).loginSocket(request);
                JSONObject sent = new JSONObject(readFrame(in));
                assertEquals(0, sent.getInt("m"));
                assertEquals("pupil", sent.getJSONObject("p").getString("username"));
                assertEquals(7, sent.getJSONObject("p").getLong("lessonId"));

                // The manager must answer a keep-alive request frame with the matching response
                // frame on the same link.
                writeFrame(out, "{\"alive\":\"request\"}");
                assertEquals("{\"alive\":\"response\"}", readFrame(in));

                // The expected "112=SocketPreLoadingReply:3" pins both the class chosen by
                // addAction and the parsed onlineCount.
                writeFrame(out, "{\"m\":112,\"p\":{\"onlineCount\":3,\"denied\":false}}");
                await(received);
                assertEquals("112=SocketPreLoadingReply:3", received.get());
            }
        }
    }

    /** Unanswered keep-alives are repeated every readerIdleTime / maxHeartCount ms; the third drops the link. */
    @Test
    public void unansweredKeepAlivesDropTheLink() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            SocketManager.init(new SocketManager.Builder(new OnSocketConnectListener() {
                public void onConnected(boolean ok) { }
                public void onReConnected(boolean ok) { }
                public void onConnectClosed() { }
                public void onConnectedInterrupt() { }
                public void onConnectException(Throwable cause) { }
            }).readerIdleTime(300));
            SocketManager.connect("127.0.0.1", server.getLocalPort());
            try (Socket peer = server.accept()) {
                peer.setSoTimeout(3000);
                DataInputStream in = new DataInputStream(peer.getInputStream());
                // The loop stops at 10 frames. An EOFException from readFrame means the client
                // closed the link, while a 3000 ms silence would throw SocketTimeoutException and
                // fail the test.
                int requests = 0;
                try {
                    while (requests < 10) {
                        assertEquals("{\"alive\":\"request\"}", readFrame(in));
                        requests++;
                    }
                } catch (EOFException closed) {
                    // refreshed
                }
                // At least 3 keep-alives must arrive before the drop, and the drop must come
                // before a 10th.
                assertTrue(requests >= 3 && requests < 10);
            }
        }
    }

    /** A connect cancelled by close leaves no trace: the next link's drop is an interrupt, not a close. */
    @Test
    public void aDropAfterACancelledConnectIsAnInterrupt() throws Exception {
        final AtomicReference<String> event = new AtomicReference<>();
        // A backlog of 2 lets both the cancelled link and the second one queue before anything is
        // accepted.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            SocketManager.init(new OnSocketConnectListener() {
                public void onConnected(boolean ok) { connected.set(ok); }
                public void onReConnected(boolean ok) { }
                public void onConnectClosed() { event.set("closed"); }
                public void onConnectedInterrupt() { event.set("interrupted"); }
                public void onConnectException(Throwable cause) { }
            });
            SocketManager.connect("127.0.0.1", server.getLocalPort());
            // close right after connect cancels the first attempt before it can report.
            SocketManager.close();
            SocketManager.connect("127.0.0.1", server.getLocalPort());
            await(connected);
            server.setSoTimeout(500);
            try {
                // Each queued link is accepted and closed at once; the 500 ms timeout ends the
                // loop once no further link arrives.
                while (true) {
                    server.accept().close();
                }
            } catch (SocketTimeoutException drained) {
                // every link the client opened is dropped
            }
            await(event);
            assertEquals("interrupted", event.get());
        }
    }

    /**
     * readInt takes the 4-byte big-endian length and readFully blocks for that many bytes,
     * throwing EOFException if the stream ends first; for example, {"alive":"request"} is 19
     * bytes, so its prefix is 00 00 00 13.
     */
    public static String readFrame(DataInputStream in) throws Exception {
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        return new String(body, "UTF-8");
    }

    /**
     * Mirror of readFrame; flush pushes the frame out at once instead of leaving it in the
     * stream's buffer.
     */
    public static void writeFrame(DataOutputStream out, String msg) throws Exception {
        byte[] body = msg.getBytes("UTF-8");
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    /**
     * Waits until the reference holds any non-null value.
     */
    private static void await(final AtomicReference<?> ref) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() { return ref.get() != null; }
        });
    }

    /** Callbacks are posted to the main looper, which the test drives. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 5000 ms. On timeout the loop just returns, and the caller's assertion
        // then fails. Each pass runs the tasks posted to the main looper and sleeps 10 ms, so the
        // socket threads can progress.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
