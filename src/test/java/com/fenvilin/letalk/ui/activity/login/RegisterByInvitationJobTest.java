package com.fenvilin.letalk.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.fragment.setting.AccountDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 注册账号 → 使用邀请码注册 with a class's code (a wrong code refused first): the class shown,
 * name, password and a security question, and the new student is logged in, in that class.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterByInvitationJobTest {

    /** From the launcher to the invitation form; this code sent with the image code; the screen that follows. */
    static Activity invite(StubServers servers, String code) {
        Activity register = AccountDriver.tap(StartDriver.loginScreen(null), "注册账号");
        AccountDriver.tap(register, "使用邀请码注册");
        AccountDriver.type(register, R.id.cet_invitation_code, "WRONG1");
        AccountDriver.type(register, R.id.Et_validate, servers.api.accounts.lastCode());
        register.findViewById(R.id.cb_agree_fr).performClick();
        AccountDriver.tap(register, "注册");
        assertEquals("邀请码错误", ShadowToast.getTextOfLatestToast());
        // the image code was used: a tap on it shows a new one
        register.findViewById(R.id.Iv_code).performClick();
        StartDriver.settle();
        AccountDriver.type(register, R.id.cet_invitation_code, code);
        AccountDriver.type(register, R.id.Et_validate, servers.api.accounts.lastCode());
        return AccountDriver.tap(register, "注册");
    }

    @Test
    public void studentRegistersWithTheClassCode() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity student = invite(servers, "CLS201");
            assertTrue(StartDriver.screen(student), StartDriver.screen(student).contains("一年级1班\n"));
            AccountDriver.tap(student, "信息无误，下一步");
            AccountDriver.type(student, R.id.Et_name, "新学生");
            AccountDriver.type(student, R.id.Et_password, "Stud2024x");
            student.findViewById(R.id.ll_security_question).performClick();
            StartDriver.settle();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm).performClick();
            StartDriver.settle();
            AccountDriver.type(student, R.id.cet_Answer, "实验小学");
            // the question cleared in the picker (取消) turns 注册 off until one is chosen again
            for (int id : new int[] {R.id.tv_cancel, R.id.tv_confirm}) {
                student.findViewById(R.id.ll_security_question).performClick();
                StartDriver.settle();
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
                StartDriver.settle();
                assertEquals(id == R.id.tv_confirm, student.findViewById(R.id.btn_register).isEnabled());
            }
            // the login screen logs in with the account the server gave, the student's id
            AccountDriver.tap(student, "注册");
            Activity main = StartDriver.next();
            assertEquals(MainActivity.class, main.getClass());
            StartDriver.tab(main, R.id.tabbutton_my);
            String my = StartDriver.screen(main);
            assertTrue(my, my.contains("新学生\n乐号：") && my.contains("\n学校\n演示学校\n班级\n一年级1班\n"));
            assertTrue(servers.users.find(my.replaceAll("(?s).*乐号：(\\d+)\n.*", "$1")).passwordMatches("Stud2024x"));
        } finally {
            servers.stop();
        }
    }
}
