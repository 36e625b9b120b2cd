package com.fenvilin.player.strongclasslib.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.player.strongclasslib.CourseDriver;
import com.fenvilin.stubserver.CourseStore;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailJobTest {

    @Test
    public void smoke() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity detail = CourseDriver.openCourseDetail();
            System.out.println(StartDriver.screen(detail));
            CourseDriver.tapRow(detail, "认识几分之一");
            Activity player = StartDriver.next();
            System.out.println(StartDriver.screen(player));
            StartDriver.settle();
            System.out.println(StartDriver.screen(player));
        } finally {
            servers.stop();
        }
    }
}
