package com.fenvilin.letalk.ui.activity.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.oa.form.FormAddActivity;
import com.fenvilin.letalk.ui.activity.oa.form.FormMainActivity;
import com.fenvilin.letalk.ui.activity.oa.form.FormPassAndRefuseActivity;
import com.fenvilin.letalk.ui.activity.oa.form.FormPreviewActivity;
import com.fenvilin.letalk.ui.activity.oa.form.FormSearchActivity;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The approval forms from the teacher's discover page: the approval link lists the office's form
 * templates; a form sent from one (refused on the screen while its required reason is empty)
 * shows in my applications and in the search; as the approver, the teacher passes one
 * colleague's form and refuses the other, which then show as handled.
 */
@RunWith(RobolectricTestRunner.class)
public class OaFormJobTest {

    /** A tall screen, so that the lists show all their rows at once. */
    @Test
    @Config(qualifiers = "h1600dp")
    public void approvalFormsFromTheDiscoverPage() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = StartDriver.logInOnScreen();
            assertTrue(StartDriver.tap(main, "发现"));
            Activity forms = StartDriver.open(main, "审批", FormMainActivity.class);
            String shown = StartDriver.screen(forms);
            assertTrue(shown, shown.contains("人事\n请假\n出差\n财务\n报销\n我发起的\n待我审批\n我已审批\n"));

            // the reason is required: without it nothing is sent
            Activity add = StartDriver.open(forms, "请假", FormAddActivity.class);
            // the head of the school approves the office director's forms
            assertTrue(StartDriver.screen(add), StartDriver.screen(add).contains("王校长\n"));
            assertTrue(StartDriver.tap(add, "提交"));
            assertEquals("请输入事由", ShadowToast.getTextOfLatestToast());
            assertFalse(add.isFinishing());
            sendForm(add, "看病");
            assertTrue(StartDriver.tap(forms, "报销"));
            sendForm(StartDriver.next(), "买书");

            // my applications, read back from the server
            assertTrue(StartDriver.tap(forms, "待我审批"));
            assertTrue(StartDriver.tap(forms, "我发起的"));
            shown = StartDriver.screen(forms);
            assertTrue(shown, shown.contains("报销\n审批中\n买书\n") && shown.contains("请假\n审批中\n看病\n"));
            Activity search = StartDriver.open(forms, "搜索", FormSearchActivity.class);
            edits(search.getWindow().getDecorView()).get(0).setText("看病");
            StartDriver.settle();
            shown = StartDriver.screen(search);
            assertTrue(shown, shown.contains("请假\n") && !shown.contains("报销\n"));
            search.finish();

            // as the approver: pass the colleague's leave, refuse the trip
            assertTrue(StartDriver.tap(forms, "待我审批"));
            handle(forms, "家中有事", "同意", "准假");
            handle(forms, "外出听课", "拒绝", "本周有课");
            assertTrue(StartDriver.tap(forms, "我已审批"));
            shown = StartDriver.screen(forms);
            assertTrue(shown, shown.contains("出差\n已拒绝\n外出听课\n") && shown.contains("请假\n已通过\n家中有事\n"));
            assertTrue(StartDriver.tap(forms, "待我审批"));
            shown = StartDriver.screen(forms);
            assertFalse(shown, shown.contains("家中有事") || shown.contains("外出听课"));
        } finally {
            servers.stop();
        }
    }

    private static void sendForm(Activity add, String reason) {
        edits(add.getWindow().getDecorView()).get(0).setText(reason);
        assertTrue(StartDriver.tap(add, "提交"));
        assertTrue(add.isFinishing());
    }

    /** Opens a waiting form by its text, taps 同意 or 拒绝 and sends the opinion. */
    private static void handle(Activity forms, String text, String action, String opinion) {
        assertTrue(StartDriver.tapItem(forms.getWindow().getDecorView(), text));
        Activity preview = StartDriver.next();
        assertEquals(FormPreviewActivity.class, preview.getClass());
        Activity handle = StartDriver.open(preview, action, FormPassAndRefuseActivity.class);
        edits(handle.getWindow().getDecorView()).get(0).setText(opinion);
        assertTrue(StartDriver.tap(handle, "提交"));
        assertTrue(StartDriver.screen(handle), handle.isFinishing());
        assertTrue(preview.isFinishing());
    }

    private static java.util.List<EditText> edits(View root) {
        java.util.List<EditText> found = new java.util.ArrayList<>();
        if (root instanceof EditText && root.isShown()) {
            found.add((EditText) root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(edits(((ViewGroup) root).getChildAt(i)));
        }
        return found;
    }
}
