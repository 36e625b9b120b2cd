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
            ProtoRequest<EmptyMessages.EmptyMessage> request = new ProtoRequest<EmptyMessages.EmptyMessage>(new EmptyMessages.EmptyMessage()) {
                @Override
                public byte[] encode() {
                    sends.incrementAndGet();
                    return super.encode();
                }

                @Override
                public void onError(int error, int requestId, Bundle bundle) {
                    if (error == 0) {
                        timeouts.incrementAndGet();
                    }
                }
            };
            request.setServiceId(7);
            request.setCmdId(1799);   // no handler on the server: no answer
            request.setTimeOutSupported(true);
            request.setTimeOut(100);
            request.setRetry(true);
            IMProxy.sendTask(request);
            ChatJobTest.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return timeouts.get() > 0;
                }
            });
            assertEquals(4, sends.get());
            assertEquals(1, timeouts.get());
        } finally {
            servers.stop();
        }
    }
}
