/*
 * Walks one long flow against the stub servers, with every media source decoding as 12 seconds.
 * The course page's bridge opens the course list; a course is opened, one section is downloaded
 * and then checked in the offline list. With the network cleared, the downloaded section opens in
 * a player and one that was not downloaded is refused. The list and detail references are kept
 * across steps, so later taps act on screens opened earlier, and the exit helper requires that
 * each screen be finished and then destroyed.
 */
package com.fenvilin.player.strongclasslib.courseList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.player.strongclasslib.CourseDriver;
import com.fenvilin.player.strongclasslib.course.OfflineDownloadActivity;
import com.fenvilin.stubserver.CourseStore;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The course page's "my courses" link opens the user's course list; a course opened from it, a
 * section downloaded and listed under 已下载; with the network off, the downloaded section plays
 * from its package and one not downloaded is refused; the offline list and the course list left by
 * their exit buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseListJobTest {

    @Test
    public void myCoursesDownloadsAndOfflinePlay() throws Exception {
        // The length of 12000 ms is what makes the offline player show "/00:12".
        StubServers servers = CourseDriver.startServers(12000);
        try {
            // openCourse is called with no arguments and opens the course list.
            CourseDriver.call(CourseDriver.bridge(CourseDriver.openCoursePage().findViewById(R.id.webView), "CourseDetails"), "openCourse");
            Activity list = StartDriver.next();
            assertEquals(CourseListActivity.class, list.getClass());
            String screen = StartDriver.screen(list);
            assertTrue(screen, screen.contains("0章\n/4章\n分数的初步认识\n有效期至：2027-12-31\n"));
            View courses = list.getWindow().getDecorView();
            assertTrue(StartDriver.tapItem(courses, "分数的初步认识"));
            Activity detail = CourseDriver.chapters(StartDriver.next());
            // Waits through up to ten settles for the resource of CourseStore.LESSON to reach
            // status 3.
            CourseDriver.download(detail, "认识几分之一", CourseStore.LESSON);
            StartDriver.back(detail);

            Activity offline = StartDriver.open(list, "已下载", OfflineDownloadActivity.class);
            assertTrue(StartDriver.tapItem(offline.getWindow().getDecorView(), "分数的初步认识"));
            screen = StartDriver.screen(offline);
            assertTrue(screen, screen.contains("分数的初步认识\n已下载1节\n认识几分之一\n"));
            // Only the downloaded section is listed; "分数练习" was never downloaded.
            assertFalse(screen, screen.contains("分数练习"));
            exit(offline, R.id.btn_offline_download_view_excting);
            // Leaving the offline list must not finish the course list under it.
            assertFalse(list.isFinishing());

            ConnectivityManager network = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(network).setActiveNetworkInfo(null);
            // courses is the decor view captured above, so the tap again reaches the course list
            // that is still open.
            assertTrue(StartDriver.tapItem(courses, "分数的初步认识"));
            detail = CourseDriver.chapters(StartDriver.next());
            CourseDriver.tapRow(detail, "认识几分之一");
            Activity player = StartDriver.next();
            // The player for the downloaded section is started with islocal set to true.
            assertTrue(player.getIntent().getBooleanExtra("islocal", false));
            assertTrue(StartDriver.screen(player).contains("认识几分之一\n/00:12\n"));
            assertTrue(StartDriver.tap(player, "关闭"));
            CourseDriver.close(player);
            CourseDriver.tapRow(detail, "分数练习");
            // The section that was not downloaded gets this toast, and no activity starts, so next
            // returns null.
            assertEquals("网络异常，无法继续下载", ShadowToast.getTextOfLatestToast());
            assertNull(StartDriver.next());
            StartDriver.back(detail);
            exit(list, R.id.btn_course_list_view_excting);
            // Exiting the course list leaves the course page running.
            assertFalse(CourseDriver.web.isFinishing());
        } finally {
            servers.stop();
        }
    }

    /** Taps the screen's exit button, which shows with a size, and lets the system end the screen. */
    private static void exit(Activity activity, int button) {
        // The button must have a positive size, and close requires the screen to be finishing
        // before it lets the system end it.
        View exit = activity.findViewById(button);
        assertTrue(exit.getWidth() > 0 && exit.getHeight() > 0 && StartDriver.tap(exit));
        CourseDriver.close(activity);
        assertTrue(activity.isDestroyed());
    }
}
