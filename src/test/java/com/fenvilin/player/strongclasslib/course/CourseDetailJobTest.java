/*
 * Drives the course detail screen against the stub servers, opened through the course page's
 * "CourseDetails" bridge. It checks the chapter and section text, the URLs that the introduction
 * and evaluation web views load, two ratings sent through the evaluation page's "Comment" bridge,
 * and the share intent's payload. It then calls the same bridge again with the network cleared and
 * checks the stored copy of the course. The servers are stopped in the finally block, so a failed
 * assertion does not leave them running.
 */
package com.fenvilin.player.strongclasslib.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.ShareActivity;
import com.fenvilin.player.strongclasslib.CourseDriver;
import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.stubserver.CourseStore;
import com.fenvilin.stubserver.StubServers;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The course detail, opened by the course page's bridge once the course is bought: its chapters and
 * sections with their study state, the introduction and evaluation pages, a rating, the share; offline,
 * the course as it was stored.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailJobTest {

    @Test
    public void showsTheCourseTakesARatingAndShares() throws Exception {
        // StartDriver.startServers is called directly rather than CourseDriver.startServers, so no
        // media length or storage size is registered; nothing plays in this test.
        StubServers servers = StartDriver.startServers();
        try {
            CourseDetailActivity detail = CourseDriver.openCourseDetail();
            String screen = StartDriver.screen(detail);
            assertTrue(screen, screen.contains("分数的初步认识\n有效期至：2027-12-31"));
            assertTrue(screen, screen.contains("未学习\n认识几分之一\n第1节"));
            // Pins the order of the rows: chapter heading, chapter number, study state, section
            // name, section number, and the size "0B" of the first section, followed directly by
            // the second chapter.
            assertTrue(screen, screen.contains("第一单元 分数的意义\n第1章\n未学习\n认识几分之一\n第1节\n0B\n第二单元 练习与比较\n第2章\n未学习\n分数练习\n第1节\n"));
            assertTrue(screen, screen.contains("未学习\n比较分数的大小\n第2节\n"));
            // The progress text reads 0 of 4 sections.
            assertTrue(screen, screen.contains("0节\n/4节"));
            WebView introduce = (WebView) detail.findViewById(R.id.view_course_detail_introduce);
            // Checked only by prefix, so the ticket value that follows is not pinned.
            assertTrue(shadowOf(introduce).getLastLoadedUrl().startsWith(
                    "https://index.learnhub.example/auth/m/portal/browse/content.htm?courseId=501&ticket="));

            // The evaluation web view must be shown after this tab tap, before its URL is checked.
            assertTrue(StartDriver.tap(detail, "评价"));
            WebView evaluate = (WebView) detail.findViewById(R.id.view_course_detail_evaluate);
            assertTrue(evaluate.isShown());
            assertTrue(shadowOf(evaluate).getLastLoadedUrl().startsWith("https://index.learnhub.example/auth/m/portal/browse/evaluate.htm?courseId=501&ticket="));
            // the evaluation page's "Comment" button: four stars and a word
            rate(detail, evaluate, R.id.ck_comment_rb4, "讲得很清楚");
            assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
            // The stub server keeps each accepted rating in comments, so a size of 1 means exactly
            // one post arrived.
            assertEquals(1, servers.api.courses.comments.size());
            JsonObject comment = servers.api.courses.comments.get(0);
            assertEquals(4, comment.get("star").getAsInt());
            assertEquals("讲得很清楚", comment.get("content").getAsString());
            assertEquals(10002, comment.get("userId").getAsLong());
            // a second rating of the same course is refused with the server's word
            rate(detail, evaluate, R.id.ck_comment_rb2, "再评一次");
            assertEquals("您已评价过该课程", ShadowToast.getTextOfLatestToast());
            // Still 1: the refused rating added nothing on the server.
            assertEquals(1, servers.api.courses.comments.size());

            CourseDriver.tapIcon(detail.findViewById(R.id.btn_course_detail_view_share));
            // lastStarted returns the newest started intent, and resolved fills in its component
            // through the manifest, so the class name can be compared.
            Intent share = CourseDriver.resolved(CourseDriver.lastStarted());
            assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
            // The share's data URI carries a JSON object in its "content" query parameter, which
            // holds the name, buyNum and id read below.
            JsonObject content = new JsonParser().parse(share.getData().getQueryParameter("content")).getAsJsonObject();
            assertEquals("分数的初步认识", content.get("name").getAsString());
            assertEquals(4, content.get("buyNum").getAsInt());
            assertEquals(CourseStore.COURSE_ID, content.get("id").getAsLong());

            // with no network the page opens the course again from what was stored
            ConnectivityManager network = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(network).setActiveNetworkInfo(null);
            // CourseDriver.web still holds the course page opened at the start, so its bridge is
            // reached again without a new login.
            CourseDriver.call(CourseDriver.bridge(CourseDriver.web.findViewById(com.fenvilin.letalk.R.id.webView), "CourseDetails"),
                    "onPurchased", CourseStore.COURSE_ID);
            Activity offline = CourseDriver.chapters(StartDriver.next());
            // Offline, the share button is hidden, while the course and section texts match the
            // online ones.
            assertFalse(offline.findViewById(R.id.btn_course_detail_view_share).isShown());
            screen = StartDriver.screen(offline);
            assertTrue(screen, screen.contains("分数的初步认识\n有效期至：2027-12-31"));
            assertTrue(screen, screen.contains("未学习\n认识几分之一\n第1节"));
            assertTrue(screen, screen.contains("未学习\n比较分数的大小\n第2节\n"));
        } finally {
            servers.stop();
        }
    }

    /**
     * Calls the bridge's Comment method with no arguments, which must show a dialog, and taps the
     * star through tapIcon, so the star must be shown with a size. It sets the words and settles
     * before "提交" is tapped. The caller checks the toast that results.
     */
    private static void rate(CourseDetailActivity detail, WebView evaluate, int star, String words) throws Exception {
        CourseDriver.call(CourseDriver.bridge(evaluate, "Comment"), "Comment");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View view = dialog.getWindow().getDecorView();
        CourseDriver.tapIcon(view.findViewById(star));
        ((EditText) view.findViewById(R.id.et_comment_input)).setText(words);
        StartDriver.settle();
        assertTrue(StartDriver.tap(view, "提交"));
    }
}
