/*
 * Buys as the student through PurchaseDriver and checks three things: the pay screen's texts, the
 * strikethrough on the original price, and the order the servers hold as 8001. It then works the
 * screen's own controls through the local tap helper. The agreement box is turned off and on
 * again, and payment is tried with the default way and then WeChat. After each attempt it counts
 * the prepay requests on the server.
 */
package com.fenvilin.letalk.ui.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.wxapi.WXPayEntryActivity;
import com.fenvilin.player.strongclasslib.CourseDriver;
import com.fenvilin.stubserver.StubServers;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A student buys a course from its page: the pay screen shows the course, the buyer and the price (the original struck
 * through) for the order the stub keeps; with the agreement unticked it does not pay; Alipay answers unpaid and the
 * failure shows, WeChat answers unpaid on its result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentBuysCourseTest {

    @Test
    public void theStudentsOrderIsKeptAndAnsweredUnpaid() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            PurchaseDriver.buy(CourseDriver.STUDENT, "stud1234");
            Activity pay = StartDriver.next();
            assertEquals(PayActivity.class, pay.getClass());
            String shown = StartDriver.screen(pay);
            // ￥29.9 is PurchaseDriver's originalPrice, and it comes before the paid price; only
            // that first figure carries the strike span.
            assertTrue(shown, shown.contains("分数的初步认识\n演示学生\n￥29.9 ￥19.9\n"));
            Spanned price = (Spanned) ((TextView) pay.findViewById(R.id.Tv_coursePrice)).getText();
            StrikethroughSpan struck = price.getSpans(0, price.length(), StrikethroughSpan.class)[0];
            assertEquals("￥29.9", price.subSequence(price.getSpanStart(struck), price.getSpanEnd(struck)).toString());
            // The order already exists on the server before any pay button is pressed, with user
            // 10002 and course 501.
            JsonObject order = servers.api.pay.order("8001");
            assertEquals(10002, order.get("userId").getAsLong());
            assertEquals(501, order.get("courseId").getAsLong());

            // the agreement unticked: the pay button is off
            tap(pay, R.id.SCB_protocol);
            assertFalse(pay.findViewById(R.id.Bt_pay).isEnabled());
            // The second tap ticks the agreement again; without it the pay button stays off and
            // the tap helper's enabled check fails below.
            tap(pay, R.id.SCB_protocol);

            // Without an Alipay or WeChat package installed, the pay button only asks for one, so
            // both are installed before paying.
            PayJobTest.install("com.eg.android.AlipayGphone");
            PayJobTest.install("com.tencent.mm");
            tap(pay, R.id.Bt_pay);
            // prepaidWith counts prepay requests for order 8001, one for each attempt: 1 here and
            // 2 after WeChat.
            assertEquals(1, servers.api.pay.prepaidWith("8001"));
            Activity failed = StartDriver.next();
            assertEquals(PaymentFailActivity.class, failed.getClass());
            assertTrue(StartDriver.screen(failed).contains("支付失败"));
            // Finishing the failure screen returns to the pay screen for the WeChat attempt.
            failed.finish();

            tap(pay, R.id.SCB_WeiXinPay);
            tap(pay, R.id.Bt_pay);
            assertEquals(2, servers.api.pay.prepaidWith("8001"));
            Activity wechat = StartDriver.next();
            assertEquals(WXPayEntryActivity.class, wechat.getClass());
            assertTrue(StartDriver.screen(wechat).contains("支付失败"));
        } finally {
            servers.stop();
        }
    }

    /**
     * Asserts the view is shown and enabled before clicking, then settles so the screens and
     * server calls the click starts are done before the next check.
     */
    private static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        StartDriver.settle();
    }
}
