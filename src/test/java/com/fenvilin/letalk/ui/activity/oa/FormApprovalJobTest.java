package com.fenvilin.letalk.ui.activity.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.ui.activity.oa.form.FormAddActivity;
import com.fenvilin.letalk.ui.activity.oa.form.FormMainActivity;
import com.fenvilin.letalk.ui.activity.oa.form.FormPassAndRefuseActivity;
import com.fenvilin.letalk.ui.activity.oa.form.FormPreviewActivity;
import com.fenvilin.letalk.ui.activity.oa.form.FormSearchActivity;
import com.fenvilin.letalk.ui.fragment.setting.AccountDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The sample teacher sends four forms from the approval screen (the first after trying without its
 * reason), withdraws one (撤销), edits one (编辑) and searches his own; the head of the school, logged in, searches his pending forms, passes one, returns one (after
 * trying without picking whom to) and refuses one; a handled form shows its approval record and no
 * approve buttons; the teacher, logged in again, sees each form's state. Each list's rows show their
 * own fields only.
 */
@RunWith(RobolectricTestRunner.class)
public class FormApprovalJobTest {

    @Test
    @Config(qualifiers = "h1600dp")
    public void sendWithdrawEditThenPassReturnAndRefuse() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = StartDriver.logInOnScreen();
            Activity forms = approvals(main);
            // the reason is required: without it nothing is sent
            Activity add = StartDriver.open(forms, "请假", FormAddActivity.class);
            assertTrue(StartDriver.tap(add, "提交"));
            assertEquals("请输入事由", ShadowToast.getTextOfLatestToast());
            assertFalse(add.isFinishing());
            fill(add, "看病");
            send(forms, "报销", "买书", "30");
            send(forms, "出差", "听课", "杭州");
            send(forms, "请假", "开会");
            Activity preview = preview(forms, "我发起的", "开会");
            assertTrue(StartDriver.tap(preview, "撤销"));
            assertTrue(StartDriver.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "撤销"));
            assertTrue(preview.isFinishing());
            preview = preview(forms, "我发起的", "看病");
            Activity edit = StartDriver.open(preview, "编辑", FormAddActivity.class);
            assertEquals("看病", edits(edit).get(0).getText().toString());
            edits(edit).get(0).setText("看牙");
            assertTrue(StartDriver.tap(edit, "提交"));
            assertTrue(edit.isFinishing());
            StartDriver.back(preview);
            assertEquals("[出差]", search(forms, "我发起的", "听课"));
            assertEquals("[]", search(forms, "我发起的", " "));

            // the head of the school: his three pending forms, searched, then handled
            main = AccountDriver.logOutAndIn(main, "principal", "prin1234");
            forms = approvals(main);
            assertTrue(StartDriver.tap(forms, "待我审批"));
            assertEquals("[出差\n审批中\n事由\n听课\n目的地\n杭州\n, 报销\n审批中\n事由\n买书\n金额\n30\n, 请假\n审批中\n事由\n看牙\n]",
                    rows(forms).toString());
            assertEquals("[报销]", search(forms, "买书"));
            handle(preview(forms, "待我审批", "看牙"), "同意", "准假");
            Activity back = handle(preview(forms, "待我审批", "买书"), "退回", "发票不全");
            assertEquals("请选择退回的审批人", ShadowToast.getTextOfLatestToast());
            assertTrue(StartDriver.tap(back, "演示老师"));
            assertTrue(StartDriver.tap(back, "提交"));
            assertTrue(StartDriver.screen(back), back.isFinishing());
            handle(preview(forms, "待我审批", "听课"), "拒绝", "本周有课");
            assertEquals("[请假]", search(forms, "我已审批", "看牙"));
            assertEquals("[出差\n已拒绝\n事由\n听课\n目的地\n杭州\n, 报销\n已退回\n事由\n买书\n金额\n30\n, 请假\n已通过\n事由\n看牙\n]",
                    rows(forms).toString());

            // a handled form: its approval record, no approve buttons
            preview = preview(forms, "我已审批", "看牙");
            String shown = StartDriver.screen(preview);
            assertTrue(shown, shown.contains("演示老师\n发起申请\n") && shown.contains("王校长\n已通过\n准假\n"));
            assertTrue(preview.findViewById(R.id.activity_priview_approve_list).getHeight() > 0);
            assertFalse(shown, shown.contains("\n同意\n") || shown.contains("\n退回\n"));
            StartDriver.back(preview);

            // the teacher sees each state, his OA info looked up anew when the list opens
            main = AccountDriver.logOutAndIn(main, "demo", "demo1234");
            Field known = OaSignRepository.class.getDeclaredField("cacheOAUserInfoArray");
            known.setAccessible(true);
            ((LongSparseArray<?>) known.get(OaSignRepository.getInstance())).clear();
            for (File kept : new File(RuntimeEnvironment.getApplication().getCacheDir(), "user_org").listFiles()) {
                assertTrue(kept.delete());
            }
            forms = approvals(main);
            assertEquals("[请假\n已撤销\n事由\n开会\n, 出差\n已拒绝\n事由\n听课\n目的地\n杭州\n, 报销\n已退回\n事由\n买书\n金额\n30\n, 请假\n已通过\n事由\n看牙\n]",
                    rows(forms).toString());
        } finally {
            servers.stop();
        }
    }

    private static Activity approvals(Activity main) {
        assertTrue(StartDriver.tap(main, "发现"));
        return StartDriver.open(main, "审批", FormMainActivity.class);
    }

    /** Opens a new form of this template, fills it and sends it. */
    private static void send(Activity forms, String template, String... fields) {
        fill(StartDriver.open(forms, template, FormAddActivity.class), fields);
    }

    /** Fills the form, field by field, and sends it. */
    private static void fill(Activity add, String... fields) {
        for (int i = 0; i < fields.length; i++) {
            edits(add).get(i).setText(fields[i]);
        }
        assertTrue(StartDriver.tap(add, "提交"));
        assertTrue(StartDriver.screen(add), add.isFinishing());
    }

    /** The form showing this text on the tab's list, opened. */
    private static Activity preview(Activity forms, String tab, String text) {
        // a tab loads its list when selected
        assertTrue(StartDriver.tap(forms, tab.equals("我发起的") ? "我已审批" : "我发起的"));
        assertTrue(StartDriver.tap(forms, tab));
        assertTrue(StartDriver.screen(forms), StartDriver.tapItem(forms.getWindow().getDecorView(), text));
        Activity preview = StartDriver.next();
        assertEquals(FormPreviewActivity.class, preview.getClass());
        return preview;
    }

    /** Taps 同意, 拒绝 or 退回 on the form, types the opinion and sends it; the handling screen. */
    private static Activity handle(Activity preview, String action, String opinion) {
        Activity handle = StartDriver.open(preview, action, FormPassAndRefuseActivity.class);
        edits(handle).get(0).setText(opinion);
        assertTrue(StartDriver.tap(handle, "提交"));
        return handle;
    }

    /** The templates the search of the pending tab finds by this keyword. */
    private static String search(Activity forms, String key) {
        return search(forms, "待我审批", key);
    }

    private static String search(Activity forms, String tab, String key) {
        assertTrue(StartDriver.tap(forms, "我发起的"));
        assertTrue(StartDriver.tap(forms, tab));
        Activity search = StartDriver.open(forms, "搜索", FormSearchActivity.class);
        edits(search).get(0).setText(key);
        StartDriver.settle();
        List<String> found = new ArrayList<>();
        for (String name : new String[]{"请假", "报销", "出差"}) {
            if (StartDriver.screen(search).contains(name + "\n")) {
                found.add(name);
            }
        }
        StartDriver.back(search);
        return found.toString();
    }

    /** The rows the shown form list reads, each below its date. */
    private static List<String> rows(View root) {
        List<String> found = new ArrayList<>();
        if (root.getId() == R.id.form_title && root.isShown()) {
            String row = StartDriver.texts((View) root.getParent());
            found.add(row.substring(row.indexOf('\n') + 1));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(rows(((ViewGroup) root).getChildAt(i)));
        }
        return found;
    }

    private static List<String> rows(Activity activity) {
        return rows(activity.getWindow().getDecorView());
    }

    private static List<EditText> edits(Activity activity) {
        return edits(activity.getWindow().getDecorView());
    }

    private static List<EditText> edits(View root) {
        List<EditText> found = new ArrayList<>();
        if (root instanceof EditText && root.isShown()) {
            found.add((EditText) root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(edits(((ViewGroup) root).getChildAt(i)));
        }
        return found;
    }
}
