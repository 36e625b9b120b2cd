package com.fenvilin.letalk.ui.activity.oa;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * OA from the teacher's discover page: its office links (attendance in AttendanceJobTest), and the monitor
 * link, which lists the classes the teacher teaches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OaJobTest {

    @Test
    public void theMonitorFromTheDiscoverPage() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = StartDriver.logInOnScreen();
            assertTrue(StartDriver.tap(main, "发现"));
            String discover = StartDriver.screen(main);
            assertTrue(discover, discover.contains("办公\n考勤打卡\n审批\n实时监控\n"));

            // the monitor lists the classes the teacher teaches
            assertTrue(StartDriver.tap(main, "实时监控"));
            Activity monitor = StartDriver.next();
            String shown = StartDriver.screen(monitor);
            assertTrue(shown, shown.contains("一年级1班\n一年级2班\n"));
        } finally {
            servers.stop();
        }
    }
}
