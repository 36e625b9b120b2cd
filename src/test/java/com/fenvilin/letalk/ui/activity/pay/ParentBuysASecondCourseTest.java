/*
 * Buys once through PurchaseDriver and closes the dialog that call raises. It then sends a second
 * payClick for another course on the same page and reads the newest dialog's texts, which must
 * carry the new course's name.
 */
package com.fenvilin.letalk.ui.activity.pay;

import static org.junit.Assert.assertTrue;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.security.codec.StringCodec;
import com.fenvilin.player.strongclasslib.CourseDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A parent of two children closes the child dialog of one course, then buys another course from the page: the dialog shows the other course. */
@RunWith(RobolectricTestRunner.class)
public class ParentBuysASecondCourseTest {

    @Test
    public void theDialogShowsTheSecondCourse() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            PurchaseDriver.buy("parent2", "pare5678");
            // The result of tap is asserted so that a missing close control fails here rather than
            // at a later check.
            assertTrue(StartDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_cancel)));
            String course = "{\"courseId\":502,\"courseName\":\"小数的初步认识\",\"price\":9.9,\"originalPrice\":9.9}";
            // Reuses the page held in CourseDriver.web rather than opening a new one; like
            // PurchaseDriver, it sends the course JSON Base64-encoded from its UTF-8 bytes.
            CourseDriver.call(CourseDriver.bridge(CourseDriver.web.findViewById(R.id.webView), "CourseDetails"), "payClick",
                    StringCodec.base64Encode(course.getBytes("UTF-8")));
            // getLatestDialog is read again so the check sees the dialog this second call opened,
            // not the one closed above.
            String shown = StartDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(shown, shown.contains("小数的初步认识\n"));
        } finally {
            servers.stop();
        }
    }
}
