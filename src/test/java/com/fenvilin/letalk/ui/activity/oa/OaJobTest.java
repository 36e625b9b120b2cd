package com.fenvilin.letalk.ui.activity.oa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.stubserver.StubServers;
import com.fenvilin.stubserver.UserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class OaJobTest {

    @Test
    public void oa() throws Exception {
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
            assertTrue(StartDriver.tap(main, "考勤打卡"));
            Activity sign = StartDriver.next();
            StartDriver.settle();
            System.out.println(StartDriver.screen(sign));
        } finally {
            servers.stop();
        }
    }
}
