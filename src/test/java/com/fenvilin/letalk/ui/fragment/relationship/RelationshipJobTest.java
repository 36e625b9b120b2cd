/*
 * Drives the app under Robolectric against stub servers, using AccountDriver to tap rows by their
 * shown text and type into fields, and checks the screen text and the latest toast after each
 * step. changePassword alters the stub's user record in the middle of the flow by calling the API
 * over HTTP, outside the app. The app's pending bind then meets a password it no longer matches.
 * The servers are stopped in finally, so a failed assertion does not leave them running.
 */
package com.fenvilin.letalk.ui.fragment.relationship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.fragment.setting.AccountDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLEncoder;

/**
 * The parent finds a second child by account and password (a wrong password refused), binds it
 * as its mother (refused while the child's password had changed) and sees both children; the
 * child, logged in, sees its parent.
 */
@RunWith(RobolectricTestRunner.class)
public class RelationshipJobTest {

    @Test
    public void parentBindsASecondChildWhoThenSeesItsParent() throws Exception {
        // The servers must be up before the first screen logs in; they stay up until the finally
        // block.
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = AccountDriver.myTab("parent", "pare1234");
            assertTrue(StartDriver.screen(main).contains("我的孩子\n演示学生\n"));
            Activity related = AccountDriver.tap(main, "演示学生");
            AccountDriver.tap(related, "绑定孩子");
            AccountDriver.type(related, R.id.cet_username, "student2");
            AccountDriver.type(related, R.id.cet_password, "stud1234");
            AccountDriver.tap(related, "下一步");
            assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
            // Only the password is retyped; the account field still holds student2 from the first
            // try.
            AccountDriver.type(related, R.id.cet_password, "stud5678");
            AccountDriver.tap(related, "下一步");
            String bind = StartDriver.screen(related);
            assertTrue(bind, bind.contains("乐号：student2\n") && bind.contains("请选择你与演示学生二的关系\n"));
            // The relation chosen here is still selected when 确定 is tapped again after the
            // refusal.
            AccountDriver.tap(related, "妈妈");
            // meanwhile the child changed its password on its own phone: the server refuses the bind
            changePassword(servers, "student2", "stud5678", "stud0000");
            AccountDriver.tap(related, "确定");
            assertEquals("绑定失败", ShadowToast.getTextOfLatestToast());
            // After the refusal the relation page stays open, so the bind can be retried without
            // starting over.
            assertTrue(StartDriver.screen(related).contains("请选择你与演示学生二的关系\n"));
            // Restoring stud5678 lets the retried bind and the later login as student2 succeed.
            changePassword(servers, "student2", "stud0000", "stud5678");
            AccountDriver.tap(related, "确定");
            String children = StartDriver.screen(related);
            assertTrue(children, children.contains("乐号：student\n") && children.contains("演示学生二\n演示学校\n一年级2班\n"));

            // Closes the children screen so the log-out starts from the main screen's tabs.
            StartDriver.back(related);
            Activity childMain = AccountDriver.logOutAndIn(main, "student2", "stud5678");
            assertEquals(MainActivity.class, childMain.getClass());
            // Switches tabs by clicking the tab's inner container, then settles the pending work
            // before reading the screen.
            childMain.findViewById(R.id.tabbutton_my).findViewById(R.id.tab_btn_container).performClick();
            StartDriver.settle();
            assertTrue(StartDriver.screen(childMain).contains("我的家长\n演示家长\n"));
            String parents = StartDriver.screen(AccountDriver.tap(childMain, "演示家长"));
            assertTrue(parents, parents.contains("妈妈\n演示家长\n"));
        } finally {
            servers.stop();
        }
    }

    /** The user changes its password as its own phone would, through the server. */
    private static void changePassword(StubServers servers, String account, String old, String now) throws Exception {
        // The stub record supplies the userId. The values are joined into the JSON by hand, so
        // they are not escaped.
        String data = "{\"userId\":" + servers.users.find(account).id + ",\"oldPassWord\":\"" + old + "\",\"newPassWord\":\"" + now + "\"}";
        // The ticket comes from logging in with the old password. The data goes URL-encoded as a
        // GET parameter, and the response is closed unread.
        new URL("http://127.0.0.1:" + servers.api.getPort() + "/api/w/invoke.htm?_s=user&_m=modifyPassword&ticket="
                + servers.users.login(account, old) + "&data=" + URLEncoder.encode(data, "UTF-8")).openStream().close();
        // Because the response is not read, the stub's record is what shows the change took
        // effect.
        assertTrue(servers.users.find(account).passwordMatches(now));
    }
}
