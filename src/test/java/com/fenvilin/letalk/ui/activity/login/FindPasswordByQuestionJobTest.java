package com.fenvilin.letalk.ui.activity.login;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.fragment.setting.AccountDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 需要帮助 → 通过密保问题找回密码: the account's question, a wrong answer refused, the right one, a new password. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordByQuestionJobTest {

    @Test
    public void recoverBySecurityQuestionAndReset() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity find = FindPasswordJobTest.openRecovery(R.id.tv_security_question);
            // the account edited while its questions are on the way: they are not shown for the new one
            AccountDriver.type(find, R.id.Cet_leID, "student");
            find.findViewById(R.id.Tv_code_nub).performClick();
            AccountDriver.type(find, R.id.Cet_leID, "student2");
            assertFalse(StartDriver.screen(find), StartDriver.screen(find).contains("你就读的小学叫什么？"));
            AccountDriver.type(find, R.id.Cet_leID, "student");
            AccountDriver.tap(find, "获取密保问题");
            String answer = StartDriver.screen(find).contains("你就读的小学叫什么？\n") ? "实验小学" : "数学";
            FindPasswordJobTest.answer(find, R.id.tv_answer_detail, "不知道", "答案错误", answer);
            FindPasswordJobTest.reset(find, servers, "Quest2024x");
        } finally {
            servers.stop();
        }
    }
}
