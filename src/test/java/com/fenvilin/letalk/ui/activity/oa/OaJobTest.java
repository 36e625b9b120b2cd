package com.fenvilin.letalk.ui.activity.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.oa.sign.FieldSignInMainActivity;
import com.fenvilin.stubserver.StubServers;
import com.fenvilin.stubserver.UserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * OA from the teacher's discover page: its office link opens the sign-in screen, which shows the
 * teacher's department, the place the AMap stand-in locates and, from the office's rule on the stub
 * server, today's sign button (on or off duty); the monitor link lists the classes the teacher
 * teaches.
 */
@RunWith(RobolectricTestRunner.class)
public class OaJobTest {

    @Test
    public void theSignInScreenAndTheMonitorFromTheDiscoverPage() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = StartDriver.mainScreen(UserStore.SAMPLE_ACCOUNT, UserStore.SAMPLE_PASSWORD);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            // where the phone is: the AMap stand-in reads Android's location
            LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(30.27);
            here.setLongitude(120.15);
            here.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(here);

            assertTrue(StartDriver.tap(main, "发现"));
            String discover = StartDriver.screen(main);
            assertTrue(discover, discover.contains("办公\n考勤打卡\n审批\n实时监控\n"));
            assertTrue(StartDriver.tap(main, "考勤打卡"));
            Activity sign = StartDriver.next();
            assertEquals(FieldSignInMainActivity.class, sign.getClass());
            String shown = StartDriver.screen(sign);
            // the sign button (on or off duty, late, as the time of day has it) with the clock, then the place
            assertTrue(shown, shown.matches("(?s).*教务处\n演示老师\n\\S*打卡\n\\d\\d:\\d\\d:\\d\\d\n30.27000, 120.15000\n.*"));
            sign.finish();

            // the monitor lists the classes the teacher teaches
            assertTrue(StartDriver.tap(main, "实时监控"));
            Activity monitor = StartDriver.next();
            shown = StartDriver.screen(monitor);
            assertTrue(shown, shown.contains("一年级1班\n一年级2班\n"));
        } finally {
            servers.stop();
        }
    }
}
