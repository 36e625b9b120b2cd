/*
 * Runs the app end to end against stub servers. Two friends are added, demo logs in through a
 * launch link to a course page, and a group with both friends is started. The page's CourseDetails
 * bridge then shares two courses into that group. The chat-record search's 链接 tab must list both
 * courses, and tapping one must load its page. The servers are stopped in the finally block even
 * when an assertion fails.
 */
package com.fenvilin.letalk.ui.activity.group;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.GroupChatTest;
import com.fenvilin.letalk.ui.activity.CourseShareTest;
import com.fenvilin.player.strongclasslib.CourseDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/**
 * The links of a group chat's records: "demo", come from a course's page, starts a group with
 * "student" and "parent" and shares two courses into it from the page's share (选择一个群); the
 * group's chat-record search, under 链接, lists the two, and a link tapped opens its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GroupRecordQueryLinkTest {

    @Test
    public void coursesSharedIntoAGroupShowUnderItsLinks() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            GroupChatTest.befriend(servers, 10002, "student", "stud1234");
            GroupChatTest.befriend(servers, 10003, "parent", "pare1234");
            // The course page address goes in as the url parameter of the launch link, encoded
            // with Uri.encode so that its own query characters stay inside that one parameter.
            Activity main = StartDriver.logIn("ltnative://open?url=" + Uri.encode(CourseShareTest.PAGE), "demo", "demo1234");
            Activity page = StartDriver.start(CourseDriver.resolved(CourseDriver.lastStarted()));
            Activity chat = GroupChatTest.startGroup(main, "三人小组");
            Object bridge = CourseDriver.bridge(page.findViewById(R.id.webView), "CourseDetails");
            for (String course : new String[] {"分数的初步认识", "小数的初步认识"}) {
                // Both shares use courseId 501 and the same url, so the link list can only tell
                // the two courses apart by their names.
                String json = "{\"courseId\":501,\"courseName\":\"" + course + "\",\"count\":3,\"price\":0,\"url\":\"" + CourseShareTest.PAGE + "\"}";
                // The bridge gets the JSON as Base64 of its UTF-8 bytes, which keeps the Chinese
                // names intact; NO_WRAP keeps the Base64 on one line.
                CourseDriver.call(bridge, "shareClick", Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                Activity share = StartDriver.next();
                assertTrue(StartDriver.tapItem(share.getWindow().getDecorView(), "选择一个群"));
                Activity groups = StartDriver.next();
                assertTrue(StartDriver.screen(groups), StartDriver.tapItem(groups.getWindow().getDecorView(), "三人小组"));
                // Each share ends at the dialog shown after the group is picked, and its 确定 is
                // tapped before the next course is shared.
                assertTrue(StartDriver.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
            }
            assertTrue(StartDriver.tap(chat, "更多"));
            assertTrue(StartDriver.tap(StartDriver.next(), "查找聊天记录"));
            Activity search = StartDriver.next();
            assertTrue(StartDriver.tap(search, "链接"));
            Activity links = StartDriver.next();
            String shown = StartDriver.screen(links);
            // The trailing newline makes each name match only where a line of the screen text ends
            // with it.
            assertTrue(shown, shown.contains("分数的初步认识\n") && shown.contains("小数的初步认识\n"));
            assertTrue(StartDriver.tapItem(links.getWindow().getDecorView(), "分数的初步认识"));
            String opened = shadowOf((WebView) StartDriver.next().findViewById(R.id.webView)).getLastLoadedUrl();
            // Only the prefix is checked, so any ticket value after &ticket= passes.
            assertTrue(opened, opened.startsWith(CourseShareTest.PAGE + "&ticket="));
        } finally {
            servers.stop();
        }
    }
}
