/*
 * Drives the course page's bridge object directly with two payOfCMBC payloads and checks, through
 * StartDriver.next, which screens each one starts. The malformed payload must start nothing. The
 * complete one must start the bank screen and then the failure screen, whose order link closes
 * both.
 */
package com.fenvilin.letalk.ui.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.LeTalkCommonWebActivity;
import com.fenvilin.player.strongclasslib.CourseDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The course page's bank pay (payOfCMBC): a page's broken order opens nothing; an order goes to the bank, whose stand-in
 * answers unpaid, and the failure screen shows; its order button closes the bank pay screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BankPayTest {

    @Test
    public void theBankAnswersUnpaid() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            // The calls below go to the object the page's web view holds under the name
            // CourseDetails, not through page script.
            LeTalkCommonWebActivity web = CourseDriver.openCoursePage();
            Object page = CourseDriver.bridge(web.findViewById(R.id.webView), "CourseDetails");
            // The payload stops after its first key, so it is not valid JSON; next returning null
            // shows it started no screen.
            CourseDriver.call(page, "payOfCMBC", "{\"appId\":");
            assertNull(StartDriver.next());

            CourseDriver.call(page, "payOfCMBC", "{\"appId\":\"0010\",\"method\":\"pay\",\"requestData\":\"{}\","
                    + "\"orderUrl\":\"http://shop.example/order/9\",\"toBuyUrl\":\"http://shop.example/course/501\"}");
            // Two screens start in this order: the bank screen first, then the failure screen
            // above it.
            Activity bank = StartDriver.next();
            assertEquals(CMBCPayActivity.class, bank.getClass());
            Activity failed = StartDriver.next();
            assertEquals(PaymentFailActivity.class, failed.getClass());
            String shown = StartDriver.screen(failed);
            assertTrue(shown, shown.contains("支付失败\n<查看订单详情>\n"));
            // Tapping the order link and closing the failure screen must leave the bank screen
            // finishing, so the link closes it as well.
            assertTrue(StartDriver.tap(failed, "查看订单详情"));
            CourseDriver.close(failed);
            assertTrue(bank.isFinishing());
        } finally {
            // Stopping the servers in finally releases them even when an assertion fails, so the
            // next test can start its own.
            servers.stop();
        }
    }
}
