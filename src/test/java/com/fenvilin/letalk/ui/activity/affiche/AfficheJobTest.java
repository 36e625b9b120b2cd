package com.fenvilin.letalk.ui.activity.affiche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.http.entity.message.MessageNotify;
import com.fenvilin.letalk.ui.activity.message.MessageTodoActivity;
import com.fenvilin.letalk.ui.adapter.AfficheListAdapter;
import com.fenvilin.stubserver.NoticeStore;
import com.fenvilin.stubserver.StubServers;
import com.fenvilin.stubserver.UserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Announcements, notices and to-dos from the chat tab of the main screen, "demo" logged in: the
 * announcement session lists the announcements, a row opens its detail and reading marks it on the
 * server (one withdrawn meanwhile is said to be gone), a link in it to another host opens without the
 * ticket; the notices' session lists them; the to-do session opens the to-dos by state.
 */
@RunWith(RobolectricTestRunner.class)
public class AfficheJobTest {

    @Test
    public void announcementsNoticesAndToDosFromTheChatTab() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            long now = System.currentTimeMillis();
            NoticeStore store = servers.api.notices;
            store.add(new NoticeStore.Affiche("a1", 1, "系统维护通知", "本周六晚进行系统维护。", "平台", now - 2000, false));
            store.add(new NoticeStore.Affiche("a2", 1, "期末安排", "期末考试安排已发布。", "平台", now - 1000, false));
            store.add(new NoticeStore.Affiche("a3", 1, "放假通知", null, "平台", now - 1500, false));
            store.add(new NoticeStore.Notice("n7", 10001, 201, "班级通知", "运动会", "下周一举行运动会。", now - 3000, 0, false));
            store.add(new NoticeStore.Notice("n8", 10001, 201, "班级通知", "作业提交", "请在周五前提交作业。", now - 2500, 0, false));
            Activity main = StartDriver.mainScreen(UserStore.SAMPLE_ACCOUNT, UserStore.SAMPLE_PASSWORD);

            assertTrue(StartDriver.tap(main, "期末考试安排已发布。"));
            Activity list = StartDriver.next();
            String shown = StartDriver.screen(list);
            // as in a chat, the newest last
            assertTrue(shown, shown.indexOf("系统维护通知") < shown.indexOf("期末安排"));
            // one with no text: its detail closes, saying the data cannot be shown
            assertTrue(StartDriver.tap(list, "放假通知"));
            assertTrue(StartDriver.next().isFinishing());
            assertTrue(StartDriver.tap(list, "期末安排"));
            Activity detail = StartDriver.next();
            assertTrue(StartDriver.screen(detail).contains("期末安排"));
            WebView content = detail.findViewById(R.id.wv_view);
            assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("期末考试安排已发布。"));
            assertEquals(0, store.unreadAffiches(10001, 1));
            // a link in the text to another host opens without the ticket
            shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "http://www.example.com/x");
            Activity link = StartDriver.next();
            assertEquals("http://www.example.com/x", shadowOf((WebView) link.findViewById(R.id.webView)).getLastLoadedUrl());
            StartDriver.back(link);
            detail.finish();
            // one withdrawn while its row still shows: its detail says it is no longer there
            store.withdraw("a1");
            assertTrue(StartDriver.tap(list, "系统维护通知"));
            detail = StartDriver.next();
            shown = StartDriver.screen(detail);
            assertTrue(shown, shown.contains(detail.getString(R.string.announcement_over_time)));
            detail.finish();
            list.finish();

            assertTrue(StartDriver.tap(main, "请在周五前提交作业。"));
            shown = StartDriver.screen(StartDriver.next());
            assertTrue(shown, shown.contains("运动会") && shown.contains("作业提交"));
            assertEquals(0, store.unreadNotices(10001, 201));

            // the to-do session is the last row: the user scrolls down to it
            RecyclerView sessions = main.findViewById(R.id.rv_recent_session);
            sessions.scrollToPosition(sessions.getAdapter().getItemCount() - 1);
            StartDriver.settle();
            assertTrue(StartDriver.screen(main), StartDriver.tap(main, "批改三年级二班作业。"));
            MessageTodoActivity todo = (MessageTodoActivity) StartDriver.next();
            ViewPager pages = todo.findViewById(R.id.message_page);
            assertTrue(StartDriver.tap(todo, "已逾期"));
            assertEquals(1, pages.getCurrentItem());
            // pending, overdue and finished, each on its page
            assertTrue(pageShows(pages, 0, "批改作业") && !pageShows(pages, 0, "填写报表"));
            assertTrue(pageShows(pages, 1, "填写报表") && !pageShows(pages, 1, "提交教案"));
            assertTrue(pageShows(pages, 2, "提交教案"));
            assertFalse(pageShows(pages, 2, "批改作业"));
        } finally {
            servers.stop();
        }
    }

    /** A notice pushed into the empty notice list, then an older one loaded: both are listed. */
    @Test
    public void olderNoticeLoadsAfterOnePushedIntoTheEmptyList() {
        AfficheListAdapter adapter = new AfficheListAdapter(RuntimeEnvironment.getApplication(), 201);
        long now = System.currentTimeMillis();
        adapter.appendItems(Collections.singletonList(notify("n2", now)));
        adapter.insertItems(Collections.singletonList(notify("n1", now - 600000)));
        assertEquals(2, adapter.getAnnounces().size());
    }

    private static MessageNotify notify(String id, long time) {
        MessageNotify notify = new MessageNotify();
        notify.notifyId = id;
        notify.startTime = String.valueOf(time);
        return notify;
    }

    private static boolean pageShows(ViewPager pages, int page, String text) {
        return StartDriver.texts(pages.getChildAt(page)).contains(text + "\n");
    }
}
