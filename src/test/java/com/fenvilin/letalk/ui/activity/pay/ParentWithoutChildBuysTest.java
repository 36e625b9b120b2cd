package com.fenvilin.letalk.ui.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A parent with no child bound is told to bind one before buying; no pay screen opens and no order is made. */
@RunWith(RobolectricTestRunner.class)
public class ParentWithoutChildBuysTest {

    @Test
    public void theParentIsToldToBindAChild() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            PurchaseDriver.buy("parent3", "pare9012");
            assertEquals("请先绑定孩子后再购买", ShadowToast.getTextOfLatestToast());
            assertNull(StartDriver.next());
            assertNull(servers.api.pay.order("8001"));
        } finally {
            servers.stop();
        }
    }
}
