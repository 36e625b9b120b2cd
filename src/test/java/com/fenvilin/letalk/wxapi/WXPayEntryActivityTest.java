/*
 * Builds the WeChat payment result screen from a PayResp carrying a non-zero error code. It checks
 * that the screen shows the failure text and a button labelled for returning to payment, and that
 * clicking the button finishes the activity.
 */
package com.fenvilin.letalk.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WXPayEntryActivityTest {

    @Test
    public void aFailedCoursePaymentIsShownAndLeadsBackToPaying() {
        Application app = RuntimeEnvironment.getApplication();
        // IMProxy is initialised with the application before the activity is built.
        IMProxy.getInstance().initialize(app, null);
        PayResp resp = new PayResp();
        resp.errCode = -2;
        resp.extData = "7##1##0##course";
        Bundle extras = new Bundle();
        // toBundle writes the response into the extras, which reach the activity through its
        // starting intent.
        resp.toBundle(extras);

        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(app, WXPayEntryActivity.class).putExtras(extras)).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_belowView).getVisibility());
        assertEquals(activity.getString(R.string.pay_fail), ((TextView) activity.findViewById(R.id.tv_payResult)).getText().toString());
        Button back = (Button) activity.findViewById(R.id.bt_back);
        assertEquals(activity.getString(R.string.pay_module_return_payment_interface), back.getText().toString());
        // Clicking the return button must finish this screen.
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
