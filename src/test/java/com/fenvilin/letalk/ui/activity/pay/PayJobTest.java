package com.fenvilin.letalk.ui.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.js.PurchaseJsObject;
import com.fenvilin.letalk.security.codec.StringCodec;
import com.fenvilin.letalk.ui.activity.LeTalkCommonWebActivity;
import com.fenvilin.letalk.wxapi.WXPayEntryActivity;
import com.fenvilin.player.strongclasslib.CourseDriver;
import com.fenvilin.stubserver.StubServers;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying a course, the app started by the course page's link and "student" logged in: the page's
 * "buy" button hands the order to the purchase screen (its agreement's name coloured); with no pay
 * app there it asks for one, with Alipay the order is prepaid on the stub server and Alipay (a
 * stand-in) answers unpaid, with WeChat it is prepaid and WeChat (a stand-in) answers unpaid on its
 * result screen, whose buttons (labelled by their hints, the code empties their text) close it or
 * go back to buying; a course's own page (pay type 1) leads to the course.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {

    @Test
    public void theCoursePurchaseScreenAnswersUnpaidForEachWayToPay() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            // the course page, as the launch link opens it; its "buy" button hands the order to the purchase screen
            LeTalkCommonWebActivity web = CourseDriver.openCoursePage();
            String buy = "ltnative://open?url=" + Uri.encode(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
            CourseDriver.call(CourseDriver.bridge(web.findViewById(R.id.webView), "CourseDetails"), "payScClick",
                    StringCodec.base64Encode(("{\"orderId\":\"7007\",\"payAmount\":99.5,\"toBuyAddress\":\"" + buy + "\"}").getBytes("UTF-8")));
            Activity pay = StartDriver.next();
            String shown = StartDriver.screen(pay);
            assertTrue(shown, shown.contains("￥99.5"));
            Spanned agreement = (Spanned) ((TextView) pay.findViewById(R.id.pay_agreement)).getText();
            ForegroundColorSpan span = agreement.getSpans(0, agreement.length(), ForegroundColorSpan.class)[0];
            assertEquals("《课程购买服务协议》", agreement.subSequence(agreement.getSpanStart(span), agreement.getSpanEnd(span)).toString());

            assertTrue(StartDriver.tap(pay, "支付宝支付"));
            payButton(pay);
            assertEquals(pay.getString(R.string.pay_module_please_install_ALiPay_first), ShadowToast.getTextOfLatestToast());
            assertEquals(0, servers.api.pay.prepaidWith("7007"));

            install("com.eg.android.AlipayGphone");
            install("com.tencent.mm");
            payButton(pay);
            Activity result = StartDriver.next();
            assertEquals(PaymentFailActivity.class, result.getClass());
            assertTrue(StartDriver.screen(result).contains(pay.getString(R.string.pay_fail)));
            assertEquals(1, servers.api.pay.prepaidWith("7007"));
            result.finish();

            // WeChat: prepaid, WeChat answers unpaid and its result screen offers the order's details, which close it and the purchase screen
            assertTrue(StartDriver.tap(pay, "微信支付"));
            payButton(pay);
            assertEquals(2, servers.api.pay.prepaidWith("7007"));
            Activity wechat = StartDriver.next();
            assertEquals(WXPayEntryActivity.class, wechat.getClass());
            shown = StartDriver.screen(wechat);
            assertTrue(shown, shown.contains(pay.getString(R.string.pay_fail) + "\n<" + pay.getString(R.string.pay_module_check_order_detail) + ">\n"));
            assertEquals(View.GONE, wechat.findViewById(R.id.bt_back_sc).getVisibility());
            wechat.findViewById(R.id.bt_back).performClick();
            StartDriver.settle();
            assertTrue(wechat.isFinishing());
            assertTrue(pay.isFinishing());

            // the same answer paid (the test's own): the order's details close the screen, 继续购买 opens the course page again
            Intent paid = new Intent(wechat.getIntent()).putExtra("_wxapi_baseresp_errcode", 0);
            wechat = StartDriver.start(paid);
            shown = StartDriver.screen(wechat);
            assertTrue(shown, shown.contains(pay.getString(R.string.pay_success) + "\n<" + pay.getString(R.string.pay_module_check_order_detail)
                    + ">\n<" + pay.getString(R.string.pay_module_continue_to_buy) + ">\n"));
            wechat.findViewById(R.id.bt_back).performClick();
            assertTrue(wechat.isFinishing());
            wechat = StartDriver.start(paid);
            wechat.findViewById(R.id.bt_back_sc).performClick();
            StartDriver.settle();
            assertTrue(wechat.isFinishing());
            Activity again = StartDriver.next();
            assertEquals(LeTalkCommonWebActivity.class, again.getClass());
            assertEquals(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl(), shadowOf((WebView) again.findViewById(R.id.webView)).getLastLoadedUrl());

            // WeChat's answer for a course bought on its own page (pay type 1) leads to the course
            PayResp resp = new PayResp();
            resp.errCode = 0;
            resp.extData = "7##1##0##course";
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            wechat = StartDriver.start(new Intent(pay, WXPayEntryActivity.class).putExtras(extras));
            shown = StartDriver.screen(wechat);
            assertTrue(shown, shown.contains(pay.getString(R.string.pay_success) + "\n<" + pay.getString(R.string.common_look_the_course_home_page) + ">\n"));
            assertEquals(View.GONE, wechat.findViewById(R.id.bt_back_sc).getVisibility());
        } finally {
            servers.stop();
        }
    }

    private static void payButton(Activity pay) {
        pay.findViewById(R.id.Bt_pay).performClick();
        StartDriver.settle();
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{new Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
