package com.fenvilin.letalk.ui.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.stubserver.StubServers;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;

/** The account screens' tests drive the app with these, on top of {@link StartDriver}. */
public class AccountDriver {

    /** Logs out from the 我的 tab's settings and logs in as this user: the new main screen. */
    public static Activity logOutAndIn(Activity main, String account, String password) {
        StartDriver.tab(main, R.id.tabbutton_my);
        tap(tap(main, "设置"), "退出登录");
        tapDialog(R.id.libs_dialog_button2);
        StartDriver.login(StartDriver.next(), account, password);
        return StartDriver.next();
    }

    /** From the launcher logged in as this user, on the main screen's 我的 tab. */
    public static Activity myTab(String account, String password) {
        Activity main = StartDriver.mainScreen(account, password);
        assertEquals(MainActivity.class, main.getClass());
        StartDriver.tab(main, R.id.tabbutton_my);
        return main;
    }

    /** From the launcher logged in as this user: 我的 → 设置 → 账号与安全 → this row, on the settings screen. */
    public static Activity accountAndSecurity(String account, String password, String row) {
        Activity settings = tap(myTab(account, password), "设置");
        tap(settings, "账号与安全");
        tap(settings, row);
        return settings;
    }

    /** Types the password into the dialog that asks for it and taps its confirm button. */
    public static void confirmPassword(Activity activity, String password) {
        type(activity, R.id.cet_content, password);
        tapDialog(R.id.libs_dialog_button2);
    }

    /**
     * Taps the row (the nearest clickable view) that shows this text; the activity it opens, else
     * the same. Screens that finished on the tap are closed, as the system closes them.
     */
    public static Activity tap(Activity activity, String text) {
        View row = find(activity.getWindow().getDecorView(), text);
        assertTrue(text + " not in\n" + StartDriver.screen(activity), row != null);
        while (!row.isClickable() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        row.performClick();
        StartDriver.closeFinished();
        Activity next = StartDriver.next();
        return next == null ? activity : next;
    }

    /** Taps this item of the activity's options menu, where the toolbar shows it enabled. */
    public static void tapMenu(Activity activity, int id) {
        assertTrue(StartDriver.screen(activity), StartDriver.tapMenu(activity, id));
    }

    /** Taps the view with this id in the latest dialog; screens that finished on it are closed. */
    public static void tapDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        StartDriver.closeFinished();
    }

    /** Types into the text field with this id, of the activity or else of the latest dialog. */
    public static void type(Activity activity, int id, String text) {
        View field = activity.findViewById(id);
        if (field == null || !field.isShown()) {
            field = ShadowDialog.getLatestDialog().findViewById(id);
        }
        ((EditText) field).setText(text);
        StartDriver.settle();
    }

    /** On the school screen's change screen: the invitation code and the image code last issued, confirmed. */
    public static void invite(Activity modify, StubServers servers, String code) {
        type(modify, R.id.cet_invitation_code, code);
        type(modify, R.id.Et_validate, servers.api.accounts.lastCode());
        tap(modify, "确定");
    }

    /** The open-state view of the row of this role on the roles screen. */
    public static TextView roleState(Activity roles, String role) {
        ViewGroup list = (ViewGroup) roles.findViewById(R.id.lv_apply_info);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (role.contentEquals(((TextView) row.findViewById(R.id.tv_role)).getText())) {
                return (TextView) row.findViewById(R.id.tv_open_state);
            }
        }
        throw new AssertionError(role + " not in\n" + StartDriver.screen(roles));
    }

    private static View find(View root, String text) {
        ArrayDeque<View> queue = new ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    queue.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return null;
    }
}
