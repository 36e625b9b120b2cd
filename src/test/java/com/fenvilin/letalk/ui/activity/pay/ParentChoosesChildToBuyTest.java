/*
 * Logs in as a parent of two children and buys through PurchaseDriver, then works the child
 * dialog. Its list must show both names in order, and the second is picked and confirmed. The pay
 * screen that starts, and the order the servers keep as 8001, must both belong to that child.
 */
package com.fenvilin.letalk.ui.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A parent of two children buys a course from its page for the child chosen in the dialog: the pay screen and the order are that child's. */
@RunWith(RobolectricTestRunner.class)
public class ParentChoosesChildToBuyTest {

    @Test
    public void theChosenChildsOrderIsMade() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            PurchaseDriver.buy("parent2", "pare5678");
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            String shown = StartDriver.texts(dialog);
            assertTrue(shown, shown.contains("林小雨\n林小风\n"));
            // tapItem picks the child's row; 确定 below confirms the choice.
            assertTrue(StartDriver.tapItem(dialog, "林小风"));
            assertTrue(StartDriver.tap(dialog, "确定"));
            Activity pay = StartDriver.next();
            assertEquals(PayActivity.class, pay.getClass());
            assertTrue(StartDriver.screen(pay).contains("分数的初步认识\n林小风\n"));
            // servers.api.pay.order reads back the order with id 8001; its userId of 10193 must be
            // the chosen child's.
            assertEquals(10193, servers.api.pay.order("8001").get("userId").getAsLong());
        } finally {
            servers.stop();
        }
    }
}
