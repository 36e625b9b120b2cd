package com.fenvilin.letalk.ui;

import static com.fenvilin.letalk.imservice.manager.ChatJobTest.logIn;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.read;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.readPush;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.sendText;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.protobuf.ChatProto2;
import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.fenvilin.letalk.security.Security;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.activity.message.MessageActivity;
import com.fenvilin.stubserver.GroupStore;
import com.fenvilin.stubserver.StubServers;
import com.fenvilin.stubserver.UserStore;
import com.google.protobuf.nano.MessageNano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.UUID;

/**
 * A group chat started from the chat tab's "+" popup (发起群聊) with two friends of "demo", named
 * in the dialog that asks; both friends are online on plain sockets. The group chat opens, and its
 * details show the three members. From the details: the member list, renaming with 保存 as the
 * toolbar shows it (a blank name can't be saved), the notice, parent leaving, each told to student
 * and shown on the details, also reopened; the group's QR card; the contacts tab's 群聊 lists it
 * beside a second group; a group student made goes when he dissolves it with his two texts in it
 * unread, and the 消息 tab's badge then adds up the rows' counts (his text to demo still counted);
 * the owner dissolves the first, told to student, with the toast 解散群成功, and its row goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GroupChatTest {

    private static final long DEMO = 10001;

    @Test
    public void groupChatIsStartedFromThePlusPopup() throws Exception {
        StubServers servers = StartDriver.startServers();
        try (Socket student = new Socket("127.0.0.1", servers.im.getPort()); Socket parent = new Socket("127.0.0.1", servers.im.getPort())) {
            befriend(servers, 10002, "student", "stud1234");
            befriend(servers, 10003, "parent", "pare1234");
            Activity main = StartDriver.logInOnScreen();
            student.setSoTimeout(20000);
            DataOutputStream studentOut = new DataOutputStream(student.getOutputStream());
            DataInputStream studentIn = new DataInputStream(student.getInputStream());
            DataOutputStream parentOut = new DataOutputStream(parent.getOutputStream());
            logIn(studentOut, studentIn, "student", "stud1234");
            logIn(parentOut, new DataInputStream(parent.getInputStream()), "parent", "pare1234");
            Activity chat = startGroup(main, "三人小组");
            assertEquals(MessageActivity.class, chat.getClass());
            assertEquals("演示老师邀请你加入了群聊", GroupLeaveTest.tip(studentIn));
            assertTrue(StartDriver.screen(chat), StartDriver.screen(chat).contains("三人小组\n"));
            assertTrue(StartDriver.tap(chat, "更多"));
            Activity info = StartDriver.next();
            String details = StartDriver.screen(info);
            assertTrue(details, details.contains("演示老师\n演示家长\n演示学生\n群成员\n3人\n") && details.contains("三人小组\n"));
            GroupStore.Group group = servers.im.groups.get(20001);

            Activity members = open(info, R.id.ll_group_member);
            String shown = StartDriver.screen(members);
            assertTrue(shown, shown.contains("演示老师\n") && shown.contains("演示家长\n") && shown.contains("演示学生\n"));
            assertNotNull(StartDriver.screen(members), StartDriver.shownMenuItem(members, R.id.menu_menu));
            // a remark given meanwhile shows in the open list; it is then taken back
            IMContactManager.getInstance().setRemark(DEMO, 10003, "家长甲");
            StartDriver.settle();
            assertTrue(StartDriver.screen(members), StartDriver.screen(members).contains("家长甲\n"));
            IMContactManager.getInstance().setRemark(DEMO, 10003, "");
            StartDriver.settle();
            StartDriver.back(members);

            Activity rename = open(info, R.id.tv_group_name);
            EditText groupName = (EditText) rename.findViewById(R.id.cet_remark);
            groupName.setText("  ");
            StartDriver.settle();
            assertFalse(StartDriver.tapMenu(rename, R.id.menu_save));
            groupName.setText("改名小组");
            StartDriver.settle();
            assertTrue(StartDriver.tapMenu(rename, R.id.menu_save));
            assertEquals("改名小组", group.name);
            assertEquals("演示老师修改群名为改名小组", GroupLeaveTest.tip(studentIn));

            Activity notice = open(info, R.id.group_affiche);
            ((EditText) notice.findViewById(R.id.ed_announce_content)).setText("明天开会");
            assertTrue(StartDriver.tap(notice, "完成"));
            assertTrue(StartDriver.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
            assertEquals("明天开会", group.notice);
            assertEquals("明天开会", MessageNano.mergeFrom(new LetalkMessages.GroupNotice(), readPush(studentIn, 1055)).content);
            details = StartDriver.screen(info);
            assertTrue(details, details.contains("改名小组\n") && details.contains("明天开会\n"));

            LetalkMessages.Ack quit = new LetalkMessages.Ack();
            quit.seq = group.id;
            write(parentOut, 4, 1025, quit);
            assertEquals("演示家长退出了群聊", GroupLeaveTest.tip(studentIn));
            StartDriver.settle();
            assertTrue(StartDriver.screen(info), StartDriver.screen(info).contains("群成员\n2人\n"));

            ArrayList<View> qrCode = new ArrayList<>();
            info.getWindow().getDecorView().findViewsWithText(qrCode, "群二维码", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            ImageView qrImage = (ImageView) qrCode.get(0);
            assertTrue(qrImage.isShown() && qrImage.getDrawable() != null && qrImage.getWidth() > 0);
            qrImage.performClick();
            StartDriver.settle();
            Activity card = StartDriver.next();
            assertTrue(StartDriver.screen(card), StartDriver.screen(card).contains("改名小组"));
            assertNotNull(((ImageView) card.findViewById(R.id.iv_qr)).getDrawable());
            StartDriver.back(card);

            startGroup(main, "第二小组");
            assertEquals("演示老师邀请你加入了群聊", GroupLeaveTest.tip(studentIn));
            StartDriver.tab(main, R.id.tabbutton_contact);
            assertTrue(StartDriver.tapItem(main.getWindow().getDecorView(), "群聊"));
            String groups = StartDriver.screen(StartDriver.next());
            assertTrue(groups, groups.contains("改名小组") && groups.contains("第二小组"));
            StartDriver.back(info);
            assertTrue(StartDriver.tap(chat, "更多"));
            info = StartDriver.next();
            details = StartDriver.screen(info);
            assertTrue(details, details.contains("改名小组\n") && details.contains("明天开会\n"));

            LetalkMessages.BlobRecord dissolve = new LetalkMessages.BlobRecord();
            dissolve.version = GroupLeaveTest.create(studentOut, studentIn, "学生小组");
            StartDriver.settle();
            StartDriver.tab(main, R.id.tabbutton_chat);
            assertTrue(StartDriver.screen(main), StartDriver.screen(main).contains("学生小组\n"));
            LetalkMessages.SessionInfo3 newName = new LetalkMessages.SessionInfo3();
            newName.timestamp = dissolve.version;
            newName.title = "学生新组";
            write(studentOut, 4, 1029, newName);
            readPush(studentIn, 4);
            StartDriver.settle();
            assertTrue(StartDriver.screen(main), StartDriver.screen(main).contains("学生新组\n"));
            for (String text : new String[] {"周五开会", "带上课本"}) {
                ProtoMessages.Device message = new ProtoMessages.Device();
                message.sessionId = dissolve.version;
                message.category = 17;
                message.token = Security.getInstance().EncryptMsg(text);
                message.model = UUID.randomUUID().toString();
                write(studentOut, 3, 769, message);
            }
            sendText(studentOut, studentIn, 10002, DEMO, "作业交了");
            StartDriver.settle();
            write(studentOut, 4, 1097, dissolve);
            readPush(studentIn, 4);
            StartDriver.settle();
            assertFalse(StartDriver.screen(main), StartDriver.screen(main).contains("学生新组"));
            TextView badge = (TextView) main.findViewById(R.id.tabbutton_chat).findViewById(R.id.tab_unread_notify);
            assertTrue(StartDriver.screen(main), StartDriver.screen(main).contains("演示学生\n作业交了\n"));
            assertEquals(StartDriver.screen(main), String.valueOf(rowsUnread(main)), badge.isShown() ? badge.getText().toString() : "0");
            assertTrue(StartDriver.screen(main), StartDriver.screen(main).contains("改名小组\n"));

            Activity delete = open(info, R.id.bt_del_quit);
            assertTrue(StartDriver.tap(delete, "删除群"));
            assertTrue(StartDriver.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
            assertNull(servers.im.groups.get(group.id));
            assertEquals("该群已被解散", GroupLeaveTest.tip(studentIn));
            assertEquals(MainActivity.class, StartDriver.next().getClass());
            assertEquals("解散群成功", ShadowToast.getTextOfLatestToast());
            assertFalse(StartDriver.screen(main), StartDriver.screen(main).contains("改名小组"));
        } finally {
            servers.stop();
        }
    }

    /** The unread counts the chat tab's session rows show, added up. */
    private static int rowsUnread(Activity main) {
        View list = main.findViewById(R.id.session_name);
        while (!(list instanceof RecyclerView)) {
            list = (View) list.getParent();
        }
        int total = 0;
        for (int i = 0; i < ((RecyclerView) list).getChildCount(); i++) {
            TextView count = (TextView) ((RecyclerView) list).getChildAt(i).findViewById(R.id.session_unread);
            total += count != null && count.isShown() ? Integer.parseInt(count.getText().toString()) : 0;
        }
        return total;
    }

    /** Taps a view of the group's details; the screen it opens. */
    private static Activity open(Activity details, int id) {
        assertTrue(StartDriver.tap(details.findViewById(id)));
        return StartDriver.next();
    }

    /** 发起群聊 from the chat tab's "+" popup; the member picker it opens. */
    public static Activity openPicker(Activity main) {
        StartDriver.tab(main, R.id.tabbutton_chat);
        assertTrue(StartDriver.tapMenu(main, R.id.menu_add_friend));
        assertTrue(StartDriver.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "发起群聊"));
        return StartDriver.next();
    }

    /** 发起群聊 from the chat tab's "+" popup with the two friends, named in the dialog; the group chat it opens. */
    public static Activity startGroup(Activity main, String title) {
        Activity select = openPicker(main);
        assertTrue(StartDriver.tapItem(select.getWindow().getDecorView(), "演示家长"));
        assertTrue(StartDriver.tapItem(select.getWindow().getDecorView(), "演示学生"));
        assertTrue(StartDriver.screen(select), StartDriver.tap(select, "确定(2)"));
        Dialog name = ShadowDialog.getLatestDialog();
        for (View view : name.getWindow().getDecorView().getTouchables()) {
            if (view instanceof EditText) {
                ((EditText) view).setText(title);
            }
        }
        assertTrue(StartDriver.tap(name.getWindow().getDecorView(), "确定"));
        return StartDriver.next();
    }

    /** The user asks "demo" to be friends and demo, logged in on a plain socket before the app starts, accepts. */
    public static void befriend(StubServers servers, long userId, String account, String password) throws Exception {
        try (Socket demo = new Socket("127.0.0.1", servers.im.getPort()); Socket other = new Socket("127.0.0.1", servers.im.getPort())) {
            DataOutputStream demoOut = new DataOutputStream(demo.getOutputStream());
            DataInputStream demoIn = new DataInputStream(demo.getInputStream());
            DataOutputStream otherOut = new DataOutputStream(other.getOutputStream());
            DataInputStream otherIn = new DataInputStream(other.getInputStream());
            logIn(demoOut, demoIn, UserStore.SAMPLE_ACCOUNT, UserStore.SAMPLE_PASSWORD);
            logIn(otherOut, otherIn, account, password);
            ChatProto2.DeviceInfo ask = new ChatProto2.DeviceInfo();
            ask.ownerId = userId;
            ask.targetId = DEMO;
            write(otherOut, 2, 544, ask);
            read(otherIn);
            read(demoIn);
            ChatProto2.ContactEntry accept = new ChatProto2.ContactEntry();
            accept.ownerId = userId;
            accept.targetId = DEMO;
            write(demoOut, 2, 547, accept);
            read(demoIn);
        }
    }
}
