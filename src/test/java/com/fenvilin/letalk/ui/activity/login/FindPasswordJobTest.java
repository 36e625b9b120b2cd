package com.fenvilin.letalk.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.fragment.setting.AccountDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 需要帮助 → 通过手机找回密码: the image code, the SMS code sent to the account's phone, a new
 * password (a mismatched confirmation refused), which the server then holds; the
 * login screen, where the forgotten password was refused, logs in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordJobTest {

    /**
     * From the launcher to the login screen, where a forgotten password is refused, then its
     * 需要帮助 popup and the way of recovery in this row.
     */
    static Activity openRecovery(int row) {
        return openRecovery(forgotten(), row);
    }

    /** From the launcher to the login screen, where a forgotten password is refused. */
    static Activity forgotten() {
        Activity login = StartDriver.loginScreen(null);
        StartDriver.login(login, "student", "Forgot2024");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        return login;
    }

    /** The login screen's 需要帮助 popup and the way of recovery in this row. */
    static Activity openRecovery(Activity login, int row) {
        AccountDriver.tap(login, "需要帮助");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
        StartDriver.settle();
        return StartDriver.next();
    }

    /** Types a wrong answer into this field of the recovery page and taps 下一步: refused with this toast; then the right one. */
    static void answer(Activity find, int field, String wrong, String refused, String right) {
        AccountDriver.type(find, field, wrong);
        AccountDriver.tap(find, "下一步");
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        AccountDriver.type(find, field, right);
        AccountDriver.tap(find, "下一步");
    }

    /**
     * The reset page: the new password, which the server then holds for student; the login
     * screen it returns to logs in with it.
     */
    static void reset(Activity find, StubServers servers, String password) {
        AccountDriver.type(find, R.id.Cet_pwd, password);
        AccountDriver.type(find, R.id.Cet_pwd_once, password);
        Activity main = AccountDriver.tap(find, "完成");
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(find.isFinishing());
        assertTrue(servers.users.find("student").passwordMatches(password));
        assertEquals(MainActivity.class, main.getClass());
    }

    @Test
    public void recoverByPhoneAndReset() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity find = openRecovery(R.id.tv_phone);
            AccountDriver.type(find, R.id.Cet_phone, "13800000002");
            AccountDriver.type(find, R.id.Cet_validate, servers.api.accounts.lastCode());
            AccountDriver.tap(find, "获取验证码");
            assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
            AccountDriver.type(find, R.id.Cet_code, servers.api.accounts.lastCode());
            AccountDriver.tap(find, "下一步");
            AccountDriver.type(find, R.id.Cet_pwd, "Again2024x");
            AccountDriver.type(find, R.id.Cet_pwd_once, "Again2024y");
            AccountDriver.tap(find, "完成");
            assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
            reset(find, servers, "Again2024x");
            // turned, the screen still holds one page: one Back closes it
            Activity turned = Robolectric.buildActivity(FindPasswordActivity.class,
                    new Intent().putExtra("FIND_PASSWORD_TYPE", 1)).setup().recreate().get();
            StartDriver.settle();
            turned.onBackPressed();
            assertTrue(turned.isFinishing());
        } finally {
            servers.stop();
        }
    }
}
