/*
 * Drives IMMessageManager against the stub servers started by StartDriver, logged in as demo. Each
 * step polls with ChatJobTest.waitFor until unread counts, server state or events posted on the
 * default EventBus show the result. Lists is registered before the work starts. In finally it is
 * unregistered and the servers are stopped, so a failing wait leaves no subscriber or open server
 * behind for the next test. The first test seeds announcements before login, since the unread
 * count and emergency list are fetched during login. The second seeds notices after login and asks
 * for each list explicitly.
 */
package com.fenvilin.letalk.imservice.manager;

import static com.fenvilin.letalk.imservice.manager.ChatJobTest.waitFor;
import static org.junit.Assert.assertNotNull;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.http.entity.affiche.AfficheSummary;
import com.fenvilin.letalk.http.entity.message.MessageNotify;
import com.fenvilin.letalk.http.entity.message.MessageTodo;
import com.fenvilin.letalk.imservice.entity.GroupMemberInfo;
import com.fenvilin.letalk.imservice.event.AfficheEvent;
import com.fenvilin.letalk.imservice.event.MessageState;
import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;
import com.fenvilin.stubserver.NoticeStore;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

/**
 * Announcements, notices and to-dos that IMMessageManager fetches over HTTP from the stub API
 * server, "demo" logged in: at login the newest announcement (with the unread count) and the
 * emergency one; then the lists, and reading them. The announcements and notices are put in the
 * server here (the sample data holds only demo's to-dos).
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementJobTest {

    /**
     * demo's user id on the stub servers; the notice store is queried by it.
     */
    private static final long DEMO = 10001;

    /** Collects the list events IMMessageManager posts, as "ACTION:firstId,secondId,...". */
    public static class Lists {
        /**
         * Copy-on-write, as events may be added from the posting thread while the test thread
         * calls contains.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        public void onEvent(AfficheEvent event) {
            // An event with null announcements still records its action as "ACTION:" with nothing
            // after, so an empty list shows as an event rather than as nothing.
            StringBuilder ids = new StringBuilder(event.getAction() + ":");
            for (AfficheSummary summary : event.getAnnounces() == null ? new ArrayList<AfficheSummary>() : event.getAnnounces()) {
                ids.append(summary.id).append(',');
            }
            events.add(ids.toString());
        }

        public void onEvent(MessageState event) {
            // To-do ids come before notice ids in one string; the tests match the exact string,
            // order and trailing comma included.
            StringBuilder ids = new StringBuilder(event.getAction() + ":");
            for (MessageTodo todo : event.getTodos() == null ? new ArrayList<MessageTodo>() : event.getTodos()) {
                ids.append(todo.todoId).append(',');
            }
            for (MessageNotify notify : event.getNotifies() == null ? new ArrayList<MessageNotify>() : event.getNotifies()) {
                ids.append(notify.notifyId).append(',');
            }
            events.add(ids.toString());
        }
    }

    @Test
    public void announcementsComeAtLoginAndAreListedAndRead() throws Exception {
        StubServers servers = StartDriver.startServers();
        Lists lists = new Lists();
        EventBus.getDefault().register(lists);
        try {
            long now = System.currentTimeMillis();
            // Two type-1 announcements, a2 a second newer than a1; only a2 has the last argument
            // true, matching the single emergency announcement waited for below.
            servers.api.notices.add(new NoticeStore.Affiche("a1", 1, "系统维护通知", "本周六晚进行系统维护。", "平台", now - 2000, false));
            servers.api.notices.add(new NoticeStore.Affiche("a2", 1, "紧急通知", "明日停课一天。", "平台", now - 1000, true));
            ChatJobTest.logInAsDemo();
            // The key built from -1002 and 101 names the platform session whose unread count the
            // login fetch sets, expected 2, one per seeded announcement.
            String platform = SessionKeyBuilder.buildSessionKey(-1002L, 101);
            waitFor(() -> unread(platform) == 2);
            assertNotNull(IMSessionManager.getInstance().getSessionByKey(platform));
            waitFor(() -> UnreadMsgManager.getInstance().getEmergencyAffiches().size() == 1);

            // Expected newest first, a2 then a1, with the trailing comma Lists appends.
            IMMessageManager.getInstance().getPlatformAfficheList(30, "");
            waitFor(() -> lists.events.contains("LE_KE_ANNOUNCE_LIST:a2,a1,"));
            // Reading type 101 clears demo's unread type-1 announcements on the server; the local
            // count is waited on only after getLatestAfficheByType fetches again.
            IMMessageManager.getInstance().readAffiche(101);
            waitFor(() -> servers.api.notices.unreadAffiches(DEMO, 1) == 0);
            IMMessageManager.getInstance().getLatestAfficheByType(101);
            waitFor(() -> unread(platform) == 0);
        } finally {
            EventBus.getDefault().unregister(lists);
            servers.stop();
        }
    }

    @Test
    public void noticesAndToDosAreListedAndNoticesRead() throws Exception {
        StubServers servers = StartDriver.startServers();
        Lists lists = new Lists();
        EventBus.getDefault().register(lists);
        try {
            ChatJobTest.logInAsDemo();
            long now = System.currentTimeMillis();
            // Notices n1 and n2 for demo under type 201, n2 a second newer, so the list event
            // reads n2,n1.
            servers.api.notices.add(new NoticeStore.Notice("n1", DEMO, 201, "班级通知", "作业提交", "请在周五前提交作业。", now - 2000, 0, false));
            servers.api.notices.add(new NoticeStore.Notice("n2", DEMO, 201, "班级通知", "运动会", "下周一举行运动会。", now - 1000, 0, false));
            IMMessageManager.getInstance().getMessageNotifyList(30, 0, 201);
            waitFor(() -> lists.events.contains("REMIND_MESSAGE_LIST:n2,n1,"));
            // Marks demo's type-201 notices read on the server, which the wait checks through the
            // store's unread count.
            IMMessageManager.getInstance().readNewNotice(201);
            waitFor(() -> servers.api.notices.unreadNotices(DEMO, 201) == 0);

            // to-dos by state: 1 pending, 3 overdue (past the closing time, not finished)
            IMMessageManager.getInstance().getMessageTodoList(30, 0, 1);
            // t1 and t3 come from the stub's sample to-dos for demo, one for each state asked.
            waitFor(() -> lists.events.contains("MESSAGE_TO_DO_LIST:t1,"));
            IMMessageManager.getInstance().getMessageTodoList(30, 0, 3);
            waitFor(() -> lists.events.contains("MESSAGE_TO_DO_LIST:t3,"));
        } finally {
            EventBus.getDefault().unregister(lists);
            servers.stop();
        }
    }

    /**
     * -1 when the session is unknown, so a wait for 0 cannot pass before the session exists.
     */
    private static int unread(String sessionKey) {
        GroupMemberInfo session = UnreadMsgManager.getInstance().findSession(sessionKey);
        return session == null ? -1 : session.getUnreadCnt();
    }
}
