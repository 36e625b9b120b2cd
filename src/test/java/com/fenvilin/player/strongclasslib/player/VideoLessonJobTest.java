/*
 * Drives a video lesson end to end under Robolectric against stub servers. The lesson's row on the
 * course detail is tapped to open it online, and its test page container is reloaded. The lesson
 * is then downloaded as a video package and opened again from its row, and the HLS playlist and
 * segment are read back over HTTP from the local server. The servers are stopped in the finally
 * block, so a failed assertion does not leave them running.
 */
package com.fenvilin.player.strongclasslib.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.player.strongclasslib.CourseDriver;
import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.pages.TestPageContainer;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;
import com.fenvilin.stubserver.CourseStore;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The video lesson: online from the course detail, then downloaded and played offline, its HLS
 * playlist and segment served from the package by the player's local server.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLessonJobTest {

    @Test
    public void videoLessonOnlineAndFromItsPackage() throws Exception {
        // The handle returned here must be stopped, so everything after it sits inside the try.
        StubServers servers = CourseDriver.startServers(12000);
        try {
            Activity detail = CourseDriver.openCourseDetail();
            CourseDriver.tapRow(detail, "比较分数的大小");
            // StartDriver.next() yields the activity that the tap started; the online launch must
            // carry cwtype 2 and show the row's title.
            Activity online = StartDriver.next();
            assertEquals(2, online.getIntent().getIntExtra("cwtype", 0));
            String screen = StartDriver.screen(online);
            assertTrue(screen, screen.contains("比较分数的大小"));
            // its pages cleared and loaded again: only the new pages stay in the container
            TestPageContainer pages = (TestPageContainer) online.findViewById(R.id.test_page_container);
            // clearPages runs before loadPages, so a single empty pages document leaves exactly
            // one child; any page kept from the first load would push the count above 1.
            pages.clearPages();
            pages.loadPages(XmlUtils.parseXml("<pages version=\"2\" time=\"10\"></pages>"));
            assertEquals(1, pages.getChildCount());
            // tap returns whether a view with that text was found and tapped.
            assertTrue(StartDriver.tap(online, "关闭"));
            CourseDriver.close(online);

            // Once the download has finished, the same row tap must open the lesson with islocal
            // set to true instead of online.
            CourseDriver.download(detail, "比较分数的大小", CourseStore.VIDEO);
            CourseDriver.tapRow(detail, "比较分数的大小");
            Activity offline = StartDriver.next();
            assertTrue(offline.getIntent().getBooleanExtra("islocal", false));
            // what the video engine fetches: the local server's playlist and its segment
            String playlist = new String(read("http://localhost:10086/video.m3u8"), StandardCharsets.UTF_8);
            assertTrue(playlist, playlist.startsWith("#EXTM3U") && playlist.contains("video0.ts"));
            // 188 * 4 = 752, the exact byte length the whole segment must have.
            assertEquals(188 * 4, read("http://localhost:10086/video0.ts").length);
        } finally {
            servers.stop();
        }
    }

    /**
     * Reads the whole body of a URL into memory in 4096-byte chunks; try-with-resources closes the
     * stream even when a read throws, and an empty body gives an empty array.
     */
    private static byte[] read(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
