/*
 * Sends a request whose command id has no handler on the stub server, so it is never answered, and
 * watches how the app's request layer ends it. An anonymous subclass counts every encode as one
 * send, and counts only the onError calls that match a chosen code. One test lets the retry timer
 * run out; the other drops the connection while the request waits.
 */
package com.fenvilin.letalk.imservice.manager;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.protobuf.EmptyMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** A request the server never answers: sent again three times, then reported as timed out (code 0) once. */
@RunWith(RobolectricTestRunner.class)
public class RequestRetryTest {

    @Test
    public void anUnansweredRetryRequestIsSentFourTimesThenTimesOut() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            ChatJobTest.logInAsDemo();
            final AtomicInteger sends = new AtomicInteger();
            final AtomicInteger timeouts = new AtomicInteger();
            // A timeout of 100 keeps all four sends and the timeout within the wait; code 0 makes
            // only timeout errors count.
            ProtoRequest<EmptyMessages.EmptyMessage> request = unanswered(sends, timeouts, 0, 100);
            request.setRetry(true);
            IMProxy.sendTask(request);
            ChatJobTest.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return timeouts.get() > 0;
                }
            });
            // Four encodes are one first send plus three resends; a fifth would mean resending
            // past that count.
            assertEquals(4, sends.get());
            assertEquals(1, timeouts.get());
        } finally {
            servers.stop();
        }
    }

    /** A request still unanswered when the server drops the connection fails at once (code 1). */
    @Test
    public void anUnansweredRequestFailsWhenTheConnectionDrops() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            ChatJobTest.logInAsDemo();
            final AtomicInteger sends = new AtomicInteger();
            final AtomicInteger failures = new AtomicInteger();
            // A timeout of 600000, far beyond the other test's 100, means a failure seen here
            // comes from the dropped connection and not from the timer.
            IMProxy.sendTask(unanswered(sends, failures, 1, 600000));
            ChatJobTest.waitFor(() -> sends.get() == 1);
            // Closing only after the first send ensures the request is pending on the connection
            // when it drops.
            servers.im.sessionOf(10001).close();
            ChatJobTest.waitFor(() -> failures.get() == 1);
        } finally {
            servers.stop();
        }
    }

    /** A timed request that no handler on the server answers, counting its sends and its errors of the given code. */
    private static ProtoRequest<EmptyMessages.EmptyMessage> unanswered(final AtomicInteger sends, final AtomicInteger errors, final int code, int timeOut) {
        ProtoRequest<EmptyMessages.EmptyMessage> request = new ProtoRequest<EmptyMessages.EmptyMessage>(new EmptyMessages.EmptyMessage()) {
            @Override
            public byte[] encode() {
                // encode runs once for each send, so this counter also counts resends.
                sends.incrementAndGet();
                return super.encode();
            }

            @Override
            public void onError(int error, int requestId, Bundle bundle) {
                // Errors with any other code are ignored, so each test counts only the outcome it
                // expects.
                if (error == code) {
                    errors.incrementAndGet();
                }
            }
        };
        request.setServiceId(7);
        request.setCmdId(1799);   // no handler on the server: no answer
        request.setTimeOutSupported(true);
        request.setTimeOut(timeOut);
        return request;
    }
}
