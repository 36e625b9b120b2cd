/*
 * Runs a loopback HTTP server whose handler answers by the _m parameter of the query, points
 * ServerConfig's system property at it, and calls requestParsed with a placeholder host, which
 * then reaches this server. The callback records the parsed ApiResponse or the error message in
 * fields, and call polls the main looper until one of them is set. Each test gets its own server,
 * and the property is cleared after it.
 */
package com.fenvilin.letalk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The RPC call to an invoke.htm endpoint: a placeholder host goes to the server the host setting
 * names, and the answer is parsed into a result or an error with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpManager2Test {

    /**
     * Written by the server's handler thread or by the callback, and read by the test after call
     * returns.
     */
    private HttpServer server;
    private String lastQuery;
    private ApiResponse result;
    private String error;
    private boolean answered;
    /**
     * Counts hits with _m=flaky, so only the first of them fails.
     */
    private int flakyHits;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/w/invoke.htm", exchange -> {
            lastQuery = exchange.getRequestURI().getQuery();
            // && binds tighter than ||, so "down" fails every time while "flaky" fails only on its
            // first hit: flakyHits++ compares the old value, 0 on the first hit and 1 on the next.
            if (lastQuery.contains("_m=down") || lastQuery.contains("_m=flaky") && flakyHits++ == 0) {
                // A length of -1 sends the 503 with no body.
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            // "late" sends currentTime as JSON null, to check that the answer still parses.
            String time = lastQuery.contains("_m=late") ? "null" : "1700000000";
            String body = !lastQuery.contains("_m=expired")
                    ? "{\"success\":true,\"message\":\"\",\"code\":\"0\",\"datas\":{\"name\":\"张三\"},\"currentTime\":" + time + "}"
                    : "{\"success\":false,\"message\":\"票据已失效\",\"code\":\"401\"}";
            // The length is counted in UTF-8 bytes, not characters: each Chinese character takes
            // three bytes.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Set after start, since only then is the chosen port known.
        System.setProperty(ServerConfig.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerConfig.PROPERTY);
        server.stop(0);
    }

    /**
     * Only answered is reset; result and error keep what earlier calls in the same test left until
     * a callback overwrites them.
     */
    private void call(String method) throws Exception {
        answered = false;
        HttpManager2.getInstance().requestParsed("http://api.school.example/api/w/invoke.htm", "T1", "user", method,
                "{\"userId\":7}", new HttpManager2.KeyedItem(1L, null), new HttpManager2.ResultCallback() {
                    @Override
                    public void onResult(HttpManager2.KeyedItem item, ApiResponse res) {
                        answered = true;
                        result = res;
                    }

                    @Override
                    public void onResultError(HttpManager2.KeyedItem item, String msg) {
                        answered = true;
                        error = msg;
                    }
                });
        // Waits at most 250 times 20 ms, about 5 seconds, idling the main looper so a callback
        // posted there runs.
        for (int i = 0; i < 250 && !answered; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void successAnswerIsParsed() throws Exception {
        call("ok");
        // getQuery returns the decoded query, so the data parameter shows up as raw JSON after the
        // ticket, service and method.
        assertEquals("ticket=T1&_s=user&_m=ok&data={\"userId\":7}", lastQuery);
        assertEquals("张三", result.datas.get("name").getAsString());
        assertEquals("0", result.code);
        assertEquals(1700000000L, result.currentTime);
        assertNull(error);
    }

    @Test
    public void nullCurrentTimeIsParsed() throws Exception {
        call("late");
        assertEquals("张三", result.datas.get("name").getAsString());
    }

    @Test
    public void requestAfterExhaustedRetriesIsStillRetried() throws Exception {
        // "down" fails on every try, so its call ends once the retries run out; "flaky" then
        // succeeds only if its first failure is retried, which shows retrying still works after
        // the earlier request exhausted its retries.
        call("down");
        call("flaky");
        assertEquals("张三", result.datas.get("name").getAsString());
    }

    @Test
    public void errorAnswerGivesServerMessage() throws Exception {
        call("expired");
        assertEquals("票据已失效", error);
        // A new test instance starts with result null, and an error answer never sets it.
        assertNull(result);
    }
}
