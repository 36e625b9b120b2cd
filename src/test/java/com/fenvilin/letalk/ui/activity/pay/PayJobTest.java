package com.fenvilin.letalk.ui.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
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
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.wxapi.WXPayEntryActivity;
import com.fenvilin.stubserver.StubServers;
import com.fenvilin.stubserver.UserStore;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying a course, "demo" logged in: a course page in the app's web screen hands the order to the
 * purchase screen (its agreement's name coloured); with no pay app there it asks for one, with
 * Alipay the order is prepaid on the stub server and Alipay (a stand-in) answers unpaid, with
 * WeChat it is prepaid and WeChat pays nothing; WeChat's result screen shows one button a result.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {

    @Test
    public void theCoursePurchaseScreenAnswersUnpaidForEachWayToPay() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = StartDriver.mainScreen(UserStore.SAMPLE_ACCOUNT, UserStore.SAMPLE_PASSWORD);
            ChatUiHelper.openUrlInApp(main, "http://127.0.0.1:" + servers.api.getPort() + "/course/7.html");
            Activity web = StartDriver.next();
            // what the course page's "buy" button calls
            PurchaseJsObject course = (PurchaseJsObject) shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("CourseDetails");
            course.payScClick(StringCodec.base64Encode("{\"orderId\":\"7007\",\"payAmount\":99.5,\"toBuyAddress\":\"http://127.0.0.1/buy\"}".getBytes("UTF-8")));
            StartDriver.settle();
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

            assertTrue(StartDriver.tap(pay, "微信支付"));
            payButton(pay);
            assertEquals(2, servers.api.pay.prepaidWith("7007"));
            assertNull(StartDriver.next());

            // WeChat's answer for a course bought on its own page (pay type 1) leads to the course
            PayResp resp = new PayResp();
            resp.errCode = 0;
            resp.extData = "7##1##0##course";
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            Activity wechat = StartDriver.start(new Intent(pay, WXPayEntryActivity.class).putExtras(extras));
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

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
