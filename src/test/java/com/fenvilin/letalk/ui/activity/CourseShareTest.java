package com.fenvilin.letalk.ui.activity;

import static com.fenvilin.letalk.imservice.manager.ChatJobTest.logIn;
import static com.fenvilin.letalk.ui.activity.ShareActivityTest.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.GroupChatTest;
import com.fenvilin.player.strongclasslib.CourseDriver;
import com.fenvilin.stubserver.CourseStore;
import com.fenvilin.stubserver.StubServers;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A course shared into a chat: "student", a friend of "demo", opens the course's web page from a
 * link, shares the course from the page's share button (share info the page can't read opens
 * nothing) and from the course detail's; both reach demo, and tapped in student's chat with demo
 * each opens the page it names, with student's ticket (a page on another host without it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CourseShareTest {

    private static final String OTHER = "http://www.example.com/x";

    public static final String PAGE = "http://index.learnhub.example/auth/m/portal/browse/content.htm?courseId=" + CourseStore.COURSE_ID;

    @Test
    public void aCourseSharedFromItsPageAndItsDetailOpensFromTheChat() throws Exception {
        StubServers servers = StartDriver.startServers();
        GroupChatTest.befriend(servers, 10002, "student", "stud1234");
        try (Socket demo = new Socket("127.0.0.1", servers.im.getPort())) {
            demo.setSoTimeout(20000);
            DataInputStream demoIn = new DataInputStream(demo.getInputStream());
            logIn(new DataOutputStream(demo.getOutputStream()), demoIn, "demo", "demo1234");
            Activity main = StartDriver.logIn("ltnative://open?url=" + Uri.encode(PAGE), "student", "stud1234");
            Activity page = StartDriver.start(CourseDriver.resolved(CourseDriver.lastStarted()));
            WebView web = (WebView) page.findViewById(R.id.webView);
            Object bridge = CourseDriver.bridge(web, "CourseDetails");
            CourseDriver.call(bridge, "initView", 1);
            page.findViewById(R.id.share).performClick();
            assertEquals("javascript: share()", shadowOf(web).getLastLoadedUrl());
            CourseDriver.call(bridge, "shareClick", base64("{\"courseId\":501"));
            assertNull(StartDriver.next());
            CourseDriver.call(bridge, "shareClick", base64("{\"courseId\":501,\"courseName\":\"分数的初步认识\",\"count\":3,\"price\":0,\"url\":\"" + PAGE + "\"}"));
            shareTo(StartDriver.next(), "演示老师");
            assertEquals(PAGE, url(content(demoIn)));

            CourseDriver.call(bridge, "onPurchased", CourseStore.COURSE_ID);
            Activity detail = StartDriver.next();
            CourseDriver.tapIcon(detail.findViewById(com.fenvilin.player.strongclasslib.R.id.btn_course_detail_view_share));
            shareTo(StartDriver.next(), "演示老师");
            String detailShare = url(content(demoIn));
            assertTrue(detailShare, detailShare.endsWith("/cmake/course/" + CourseStore.COURSE_ID));
            // a page on another host is shared as well
            CourseDriver.call(bridge, "shareClick", base64("{\"courseId\":501,\"courseName\":\"分数的初步认识\",\"count\":3,\"price\":0,\"url\":\"" + OTHER + "\"}"));
            shareTo(StartDriver.next(), "演示老师");
            assertEquals(OTHER, url(content(demoIn)));

            assertTrue(StartDriver.tap(main, "演示老师"));
            Activity chat = StartDriver.next();
            String[] opened = new String[3];
            for (int i = 0; i < 3; i++) {
                shareCard(chat, "分数的初步认识", i).performClick();
                StartDriver.settle();
                Activity course = StartDriver.next();
                opened[i] = shadowOf((WebView) course.findViewById(R.id.webView)).getLastLoadedUrl();
                StartDriver.back(course);
            }
            String ticket = "ticket=" + IMLoginManager.getInstance().getToken();
            assertEquals(PAGE + "&" + ticket, opened[0]);
            assertTrue(opened[1], opened[1].matches("http://127\\.0\\.0\\.1:\\d+/cmake/course/501\\?" + ticket));
            // the other host's page opens without the ticket
            assertEquals(OTHER, opened[2]);
        } finally {
            servers.stop();
        }
    }

    /** The share info as the page hands it to its bridge: Base64 of UTF-8 JSON. */
    private static String base64(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The address a shared item names. */
    private static String url(String share) {
        return new JsonParser().parse(share).getAsJsonObject().get("url").getAsString();
    }

    /** Picks the chat on the share screen and confirms. */
    private static void shareTo(Activity share, String chat) {
        assertTrue(StartDriver.screen(share), StartDriver.tapItem(share.getWindow().getDecorView(), chat));
        assertTrue(StartDriver.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertTrue(share.isFinishing());
    }

    /** The n-th share card in the chat showing this name: the clickable row around the name. */
    private static View shareCard(Activity chat, String name, int n) {
        for (View view : CourseDriver.views(chat.getWindow().getDecorView())) {
            if (view instanceof TextView && view.isShown() && name.contentEquals(((TextView) view).getText()) && n-- == 0) {
                while (!view.isClickable()) {
                    view = (View) view.getParent();
                }
                return view;
            }
        }
        throw new AssertionError(StartDriver.screen(chat));
    }
}
