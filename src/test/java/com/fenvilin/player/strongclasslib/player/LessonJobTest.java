package com.fenvilin.player.strongclasslib.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.player.strongclasslib.CourseDriver;
import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.stubserver.CourseStore;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LessonJobTest {

    @Test
    public void smoke() throws Exception {
        StubServers servers = StartDriver.startServers();
        // the device's decoder: each mp3 lasts 12 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        try {
            Activity detail = CourseDriver.openCourseDetail();
            org.robolectric.shadows.ShadowStatFs.registerStats(com.fenvilin.player.strongclasslib.common.CmakeGlobalData.filePath, 100000, 100000, 100000);
            View row = (View) CourseDriver.find(detail.getWindow().getDecorView(), "认识几分之一").getParent();
            while (!(row instanceof com.fenvilin.player.strongclasslib.course.core.DetailSectionItemView)) {
                row = (View) row.getParent();
            }
            row.findViewById(R.id.icon_detail_section_download_btn).performClick();
            for (int i = 0; i < 5; i++) StartDriver.settle();
            System.out.println(StartDriver.screen(detail));
            CourseDriver.tapRow(detail, "认识几分之一");
            Activity player = StartDriver.next();
            System.out.println(player.getIntent().getExtras());
            System.out.println(StartDriver.screen(player));
            for (int i = 0; i < 3; i++) StartDriver.settle();
            System.out.println(StartDriver.screen(player));
            for (int i = 0; i < 5; i++) StartDriver.settle();
            System.out.println(StartDriver.screen(player));
            System.out.println(servers.api.courses.answerRecords);
        } finally {
            servers.stop();
        }
    }
}
