package com.fenvilin.letalk.ui.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.ModifyNoStuInfoActivity;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 我的 -> profile of a parent -> 学校 -> 修改 with the school's staff code: a department and a role asked for. */
@RunWith(RobolectricTestRunner.class)
public class StaffCodeApplyJobTest {

    /** The role is chosen on the wheel first, which alone sends nothing; the department then, and the application waits on the school screen. */
    @Test
    public void departmentAndRoleAskedForByTheSchoolsCode() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = AccountDriver.myTab("parent", "pare1234");
            Activity profile = AccountDriver.tap(main, "演示家长");
            Activity school = AccountDriver.tap(profile, "学校");
            Activity modify = AccountDriver.tap(school, "修改");
            AccountDriver.invite(modify, servers, "SCH001");
            assertTrue(StartDriver.screen(modify), StartDriver.screen(modify).contains("学校：演示学校"));
            AccountDriver.tapDialog(R.id.libs_dialog_button2);
            Activity apply = StartDriver.next();
            assertEquals(ModifyNoStuInfoActivity.class, apply.getClass());

            // the wheel shows the roles with the first in the middle, where a touch settles it
            apply.findViewById(R.id.ll_role).performClick();
            View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            long now = SystemClock.uptimeMillis();
            wheel.findViewById(R.id.wheel_view_wv).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            wheel.findViewById(R.id.wheel_view_wv).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
            StartDriver.settle();
            wheel.findViewById(R.id.tv_confirm).performClick();
            int toasts = ShadowToast.shownToastCount();
            apply.findViewById(R.id.btn_yes).performClick();
            StartDriver.settle();
            assertTrue(!apply.isFinishing() && servers.api.accounts.applications.isEmpty() && toasts == ShadowToast.shownToastCount());

            apply.findViewById(R.id.ll_branch).performClick();
            Activity branches = StartDriver.next();
            assertTrue(StartDriver.screen(branches), StartDriver.tapItem(branches.getWindow().getDecorView(), "一年级组"));
            AccountDriver.tapDialog(R.id.libs_dialog_button2);
            assertTrue(StartDriver.screen(apply).contains("演示学校\n一年级组\n老师\n"));
            AccountDriver.tap(apply, "确定");
            // the branch change screen closes on the result of the other; the school screen asks again for what it shows
            StartDriver.closeFinished();
            String shown = StartDriver.screen(school);
            assertTrue(shown, shown.contains("等待验证\n") && shown.contains("部门：一年级组\n") && shown.contains("角色：老师\n"));
            assertEquals("一年级组", servers.api.accounts.applications.get(10003L).get("depName").getAsString());
        } finally {
            servers.stop();
        }
    }
}
