/*
 * Downloads a page lesson from the course detail, checks its saved files, and plays it offline.
 * There the second page appears as playback advances, and a completed record with gcId 2 and cwId
 * 301 is posted. The lesson is then reloaded into the same page container, and the course detail
 * is opened again to check that the stored row keeps its package URL and still plays offline. Next
 * the lesson plays online through the CourseDetails bridge, is paged by hand, and has its volume
 * raised by a drag. An id the server has no lesson for then shows no lesson and adds no record.
 */
package com.fenvilin.player.strongclasslib.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.LeTalkCommonWebActivity;
import com.fenvilin.player.strongclasslib.CourseDriver;
import com.fenvilin.player.strongclasslib.course.CourseDetailActivity;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.database.ResourceDao;
import com.fenvilin.player.strongclasslib.download.SectionDownloadInfo;
import com.fenvilin.player.strongclasslib.player.pages.PageContainer;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;
import com.fenvilin.stubserver.CourseStore;
import com.fenvilin.stubserver.StubServers;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * A page lesson: downloaded from the course detail and played offline page by page over its audio,
 * its study record sent with the section's ids; then played online from the web page's play bridge
 * and paged by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonJobTest {

    @Test
    public void downloadedLessonPlaysPageByPageAndOnlineFromThePage() throws Exception {
        StubServers servers = CourseDriver.startServers(12000);
        try {
            CourseDetailActivity detail = CourseDriver.openCourseDetail();
            LeTalkCommonWebActivity page = (LeTalkCommonWebActivity) CourseDriver.web;
            CourseDriver.download(detail, "认识几分之一", CourseStore.LESSON);
            // The package is unpacked under the cache path built from the course id, 2 and the
            // lesson id. The same 2 comes back later as the record's gcId. Each listed file must
            // exist with data in it.
            String saved = FileUtils2.buildCachePath(CourseStore.COURSE_ID, 2L, CourseStore.LESSON);
            for (String name : new String[]{"lesson.xml", "lesson.mp3", "json_info.txt", "pizza.png", "slide1_1.png"}) {
                assertTrue(name, new File(saved, name).length() > 0);
            }

            CourseDriver.tapRow(detail, "认识几分之一");
            Activity player = StartDriver.next();
            // The islocal extra is true when the player is started from the downloaded copy. The
            // online play later checks that it is false.
            assertTrue(player.getIntent().getBooleanExtra("islocal", false));
            String screen = StartDriver.screen(player);
            assertTrue(screen, screen.contains("认识几分之一\n00:0"));
            // The first page shows the title, a clock starting at 00:0, the total time /00:12, and
            // the four tab labels last. The second page's sentence is not yet shown.
            assertTrue(screen, screen.endsWith("认识几分之一\n/00:12\n<讨论>\n<笔记>\n<作业>\n<课件>\n"));
            assertFalse(screen, screen.contains("把一个披萨平均分成2份"));
            // past 0:10 of the audio: the second page
            for (int i = 0; i < 2; i++) {
                StartDriver.settle();
            }
            // After two settle rounds, the second page's sentence and the finished label must both
            // be on screen, and exactly one record must have been posted.
            screen = StartDriver.screen(player);
            assertTrue(screen, screen.contains("把一个披萨平均分成2份，每份是它的二分之一\n"));
            assertTrue(screen, screen.contains("学习完成"));
            assertEquals(1, servers.api.courses.answerRecords.size());
            JsonObject record = servers.api.courses.answerRecords.get(0);
            // gcId 2 matches the value in the cache path and cwId 301 matches the lesson. Both are
            // read as strings.
            assertEquals("2", record.get("gcId").getAsString());
            assertEquals("301", record.get("cwId").getAsString());
            assertTrue(record.get("isComplete").getAsBoolean());
            // the lesson loaded again into the same page container: its second page is gone
            PageContainer pages = (PageContainer) player.findViewById(R.id.page_container);
            pages.loadPages(XmlUtils.parseXml(FileUtils2.readFileToString(new File(saved, "lesson.xml").getPath())));
            screen = StartDriver.screen(player);
            assertFalse(screen, screen.contains("把一个披萨平均分成2份"));
            assertTrue(StartDriver.tap(player, "关闭"));
            CourseDriver.close(player);

            // the course detail opened again: the section keeps its package's address and plays offline
            CourseDriver.call(CourseDriver.bridge(page.findViewById(R.id.webView), "CourseDetails"), "onPurchased", CourseStore.COURSE_ID);
            // onPurchased on the CourseDetails bridge opens the course again, and the activity it
            // starts is passed through CourseDriver.chapters before the lesson row is tapped.
            Activity again = CourseDriver.chapters(StartDriver.next());
            SectionDownloadInfo stored = ResourceDao.queryResource(CourseStore.LESSON, CmakeGlobalData.getUserId());
            // The row stored for the current user must still hold the package URL ending in
            // 301.zip, and playing from it must again set islocal.
            assertTrue(stored.sectionModel.zipUrl, stored.sectionModel.zipUrl.endsWith("/cmake/pack/301.zip"));
            CourseDriver.tapRow(again, "认识几分之一");
            player = StartDriver.next();
            assertTrue(player.getIntent().getBooleanExtra("islocal", false));
            assertTrue(StartDriver.tap(player, "关闭"));
            CourseDriver.close(player);

            // the page's play button: the lesson online, in the demo mode, paged by hand
            CourseDriver.call(CourseDriver.bridge(page.findViewById(R.id.webView), "CourseDetails"), "playClick", (int) CourseStore.LESSON);
            Activity online = StartDriver.next();
            assertFalse(online.getIntent().getBooleanExtra("islocal", false));
            screen = StartDriver.screen(online);
            assertTrue(screen, screen.contains("认识几分之一\n00:0"));
            assertFalse(screen, screen.contains("把一个披萨平均分成2份"));
            CourseDriver.tapIcon(online.findViewById(R.id.iv_next_page));
            screen = StartDriver.screen(online);
            assertTrue(screen, screen.contains("把一个披萨平均分成2份，每份是它的二分之一\n"));
            // the first drag up on the right of the player turns the sound up
            AudioManager audio = (AudioManager) online.getSystemService(Context.AUDIO_SERVICE);
            int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            View decor = online.getWindow().getDecorView();
            // The drag starts at 90% of the decor width and at y 300. It moves up in twelve steps
            // of 15 pixels to y 120, 180 pixels in all, over 200 ms.
            float x = decor.getWidth() * 0.9f;
            long t = SystemClock.uptimeMillis();
            online.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
            for (int i = 1; i <= 12; i++) {
                online.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 300 - i * 15, 0));
            }
            online.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 120, 0));
            // The drag must raise the music stream by exactly two steps over the level read before
            // it.
            assertEquals(volume + 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            // a lesson the server does not have shows no page
            assertTrue(StartDriver.tap(online, "关闭"));
            CourseDriver.close(online);
            // Id 999 is one the server has no lesson for. The next screen must not show the lesson
            // title, and the record count must stay at the one from the offline play.
            CourseDriver.call(CourseDriver.bridge(page.findViewById(R.id.webView), "CourseDetails"), "playClick", 999);
            screen = StartDriver.screen(StartDriver.next());
            assertFalse(screen, screen.contains("认识几分之一"));
            assertEquals(1, servers.api.courses.answerRecords.size());
        } finally {
            servers.stop();
        }
    }
}
