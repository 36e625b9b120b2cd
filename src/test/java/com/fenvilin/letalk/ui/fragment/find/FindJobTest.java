package com.fenvilin.letalk.ui.fragment.find;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.LeTalkCommonWebActivity;
import com.fenvilin.letalk.ui.activity.WrongTopicActivity;
import com.fenvilin.letalk.ui.activity.WrongTopicDetailActivity;
import com.fenvilin.letalk.ui.activity.setting.RelatedBindActivity;
import com.fenvilin.stubserver.StubServers;
import com.fenvilin.stubserver.UserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The find tab's discover page built from the stub server for the logged-in role, here a parent's:
 * under the child's name, its banner opening the children screen, its widget the children's flowers
 * (a web page for the child), and the links the school set up for parents, one the child's
 * wrong-question book (the teacher's page: see ChangeRoleJobTest; it leads to the OA jobs, see OaJobTest),
 * one to another host, opened without the ticket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FindJobTest {

    /**
     * Taps the banner the find tab shows (of several, the one the turning row is at): the screen its
     * link opens, of this class.
     */
    static Activity tapBanner(Activity main, Class<? extends Activity> type) {
        ViewGroup loop = (ViewGroup) main.findViewById(R.id.inflate_vs_loop_find);
        View shown = loop != null && loop.isShown() ? StartDriver.shownPage((ViewPager) loop.getChildAt(0))
                : main.findViewById(R.id.inflate_vs_not_loop_find_banner);
        View banner = shown.findViewById(R.id.sdv);
        assertTrue(banner.isShown() && banner.isEnabled());
        banner.performClick();
        StartDriver.settle();
        Activity opened = StartDriver.next();
        assertEquals(type, opened == null ? null : opened.getClass());
        return opened;
    }

    @Test
    public void theParentsDiscoverPageUnderTheChildsNameAndTheWrongQuestionBook() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            // one more link the school set up, to a page on another host
            Map<Long, String[]> labels = ReflectionHelpers.getField(servers.api.find, "labels");
            String[] links = Arrays.copyOf(labels.get(102L), labels.get(102L).length + 2);
            links[links.length - 2] = "外站";
            links[links.length - 1] = "http://www.example.com/x";
            labels.put(102L, links);
            Activity main = StartDriver.mainScreen("parent", "pare1234");
            assertTrue(StartDriver.tap(main, "发现"));
            String shown = StartDriver.screen(main);
            assertTrue(shown, shown.contains("演示学生的家长\n"));
            // the parent's widget, the children's flowers, above the school's links
            assertTrue(shown, shown.contains("奖惩\n+6\n-2\n家校\n我的孩子\n亲子聊天管理\n错题本\n课表\n"));
            StartDriver.back(tapBanner(main, RelatedBindActivity.class));
            Activity flowers = StartDriver.open(main, "奖惩", LeTalkCommonWebActivity.class);
            String page = shadowOf((WebView) flowers.findViewById(R.id.webView)).getLastLoadedUrl();
            assertTrue(page, page.startsWith("https://www.school.example/h5/flower.html?") && page.contains("studentId=10002"));
            StartDriver.back(flowers);
            // it opens without the ticket
            Activity other = StartDriver.open(main, "外站", LeTalkCommonWebActivity.class);
            assertEquals("http://www.example.com/x", shadowOf((WebView) other.findViewById(R.id.webView)).getLastLoadedUrl());
            StartDriver.back(other);

            // the wrong-question book: both wrong answers, then the maths one by the subject filter, its detail;
            // in edit mode a delete with nothing chosen asks nothing, the chosen one is deleted on the server
            Activity book = StartDriver.open(main, "错题本", WrongTopicActivity.class);
            shown = StartDriver.screen(book);
            assertTrue(shown, shown.contains("演示学生\n全部科目\n全部时间\n语文\n2025/01/01 08:00\n古诗默写\n数学\n2026/01/01 08:00\n10以内的加法\n"));

            assertTrue(StartDriver.tap(book, "全部科目"));
            View popup = ReflectionHelpers.<PopupWindow>getField(book, "popupWindow").getContentView();
            assertTrue(StartDriver.tapItem(popup, "数学"));
            shown = StartDriver.screen(book);
            assertTrue(shown, shown.contains("数学\n2026/01/01 08:00\n10以内的加法\n") && !shown.contains("古诗默写"));
            assertTrue(StartDriver.tapItem(book.getWindow().getDecorView(), "10以内的加法"));
            Activity detail = StartDriver.next();
            assertEquals(WrongTopicDetailActivity.class, detail.getClass());
            assertTrue(StartDriver.screen(detail).contains("数学\n2026/01/01 08:00\n10以内的加法\n"));
            StartDriver.back(detail);

            assertTrue(StartDriver.tap(book, "编辑"));
            assertTrue(StartDriver.tap(book, "删除"));
            assertFalse(StartDriver.screen(book).contains("-- dialog"));
            assertTrue(StartDriver.tapItem(book.getWindow().getDecorView(), "10以内的加法"));
            assertTrue(StartDriver.tap(book, "删除"));
            assertTrue(StartDriver.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
            shown = StartDriver.screen(book);
            assertTrue(shown, shown.contains("暂无错题") && !shown.contains("10以内的加法"));
        } finally {
            servers.stop();
        }
    }
}
