package com.fenvilin.letalk.ui.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent of one child buys a course from its page: the pay screen and the order are the child's. */
@RunWith(RobolectricTestRunner.class)
public class ParentWithOneChildBuysTest {

    @Test
    public void theChildsOrderIsMade() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            PurchaseDriver.buy("parent", "pare1234");
            Activity pay = StartDriver.next();
            assertEquals(PayActivity.class, pay.getClass());
            assertTrue(StartDriver.screen(pay).contains("分数的初步认识\n演示学生\n"));
            assertEquals(10002, servers.api.pay.order("8001").get("userId").getAsLong());
        } finally {
            servers.stop();
        }
    }
}
