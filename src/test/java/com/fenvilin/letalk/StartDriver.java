package com.fenvilin.letalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.IBinder;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.stubserver.StubServers;
import com.fenvilin.stubserver.UserStore;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the program as a user would under Robolectric: starts the stub servers, points the app's
 * hosts at them (the "letalk.server" setting), launches the LAUNCHER activity and follows the
 * screens it opens.
 */
public class StartDriver {

    private static final Map<String, Service> SERVICES = new HashMap<>();
    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    public static StubServers startServers() throws IOException {
        StubServers servers = new StubServers(0, 0);
        System.setProperty("letalk.server", "http://127.0.0.1:" + servers.api.getPort());
        return servers;
    }

    /** The stub servers, with the sample user's login stored by an earlier start and taken up again. */
    public static StubServers startServersLoggedIn() throws IOException {
        StubServers servers = startServers();
        String ticket = servers.users.login(UserStore.SAMPLE_ACCOUNT, UserStore.SAMPLE_PASSWORD);
        ContactUser user = new Gson().fromJson("{\"leId\":\"demo\",\"name\":\"演示老师\"}", ContactUser.class);
        LoginPrefs.getInstance().init(RuntimeEnvironment.getApplication());
        LoginPrefs.getInstance().saveLogin(UserStore.SAMPLE_ACCOUNT, UserStore.SAMPLE_PASSWORD, 10001, ticket, "v", user);
        IMLoginManager.getInstance().autoLoginThirdParty(LoginPrefs.getInstance().getLoginInfo());
        return servers;
    }

    /** The LAUNCHER activity of the manifest, created, started and resumed; the user has granted its permissions. */
    public static Activity launch() {
        return launch(null);
    }

    /**
     * The same, started from a link to the app ({@code letalk://strong.letalk.find?data={"url":link}},
     * as a notification or another app opens it): the main screen opens the link once it is up.
     */
    public static Activity launch(String link) {
        SERVICES.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (link != null) {
            JsonObject data = new JsonObject();
            data.addProperty("url", link);
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse("letalk://strong.letalk.find?data=" + Uri.encode(data.toString())));
        }
        return start(intent);
    }

    /** Launched (from the link, when there is one), 跳过: the login screen. */
    public static Activity loginScreen(String link) {
        Activity guide = launch(link);
        if (!tap(guide, "跳过")) {
            throw new IllegalStateException(screen(guide));
        }
        return next();
    }

    /** Launched (from the link, when there is one), 跳过, logged in as this user: the screen that follows, the main screen. */
    public static Activity logIn(String link, String account, String password) {
        login(loginScreen(link), account, password);
        return next();
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // as on a device, only a screen the manifest declares opens
            RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            STARTED.add(controller);
            // as the system does, an activity that finishes in onCreate is not started
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            settle();
            return controller.get();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user leaves a screen with Back: it finishes, and is paused, stopped and destroyed. */
    public static void back(Activity activity) {
        activity.onBackPressed();
        for (ActivityController<? extends Activity> controller : STARTED) {
            if (controller.get() == activity && activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        settle();
    }

    /**
     * Plays the system once screens have finished: each is paused, stopped and destroyed, its
     * result handed to the screen beneath when that one started it for a result, and the screen
     * started last that is still open comes to the front again.
     */
    public static void closeFinished() {
        settle();
        ActivityController<? extends Activity> beneath = null;
        boolean closed = false;
        for (ActivityController<? extends Activity> controller : STARTED) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
                closed = true;
                try {
                    if (beneath != null) {
                        shadowOf(beneath.get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    }
                } catch (NullPointerException notForResult) {
                    // Robolectric's way of telling that no screen started this one for a result
                }
            } else if (!activity.isFinishing() && !activity.isDestroyed()) {
                beneath = controller;
            }
        }
        if (closed && beneath != null) {
            beneath.pause().resume();
            settle();
        }
    }

    /** The user closes the app: every screen started so far is paused, stopped and destroyed. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : STARTED) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        STARTED.clear();
        settle();
    }

    /**
     * Lets the main looper, its clock (animations, timers) and the background work (network, Rx,
     * AsyncTask) run for a while.
     */
    public static void settle() {
        for (int i = 0; i < 60; i++) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays the system for the services the program starts: each is created once and gets its
     * start commands; its binder then answers bindService, and the bindings made before it ran
     * are connected to it (as BIND_AUTO_CREATE would).
     */
    @SuppressWarnings("unchecked")
    private static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                continue;
            }
            Service service = SERVICES.get(component.getClassName());
            if (service == null) {
                try {
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                    service = Robolectric.buildService(type, intent).create().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                SERVICES.put(component.getClassName(), service);
                IBinder binder = service.onBind(intent);
                if (binder != null) {
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                            new Intent().setComponent(component), component, binder);
                    for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
                        connection.onServiceConnected(component, binder);
                    }
                }
            }
            service.onStartCommand(intent, 0, SERVICES.size());
        }
    }

    /**
     * The activity the program started last (an implicit intent resolved, as the system does),
     * started in turn, or null when it started none.
     */
    public static Activity next() {
        Intent started = null;
        // Robolectric hands back the newest start first; the older ones are cleared.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started = started == null ? intent : started;
        }
        if (started != null && started.getComponent() == null) {
            ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0);
            if (resolved != null) {
                started.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
            }
        }
        return started == null || started.getComponent() == null ? null : start(started);
    }

    /** The program started, the guide skipped and the sample user logged in: the main screen. */
    public static Activity logInOnScreen() {
        return mainScreen(UserStore.SAMPLE_ACCOUNT, UserStore.SAMPLE_PASSWORD);
    }

    /** Types the account and password into the screen's first two text fields and taps its button. */
    public static void login(Activity activity, String account, String password) {
        List<View> views = views(activity.getWindow().getDecorView());
        EditText accountField = null;
        EditText passwordField = null;
        Button button = null;
        for (View view : views) {
            if (view instanceof EditText && view.isShown()) {
                int variation = ((EditText) view).getInputType() & InputType.TYPE_MASK_VARIATION;
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD && passwordField == null) {
                    passwordField = (EditText) view;
                } else if (accountField == null) {
                    accountField = (EditText) view;
                } else if (passwordField == null) {
                    passwordField = (EditText) view;
                }
            } else if (view instanceof Button && view.isShown() && button == null) {
                button = (Button) view;
            }
        }
        accountField.setText(account);
        passwordField.setText(password);
        button.performClick();
        settle();
        // A first login asks to accept the privacy policy.
        Dialog dialog = ShadowDialog.getLatestDialog();
        int agree = activity.getResources().getIdentifier("btn_agree", "id", activity.getPackageName());
        if (dialog != null && dialog.isShowing() && agree != 0 && dialog.findViewById(agree) != null) {
            dialog.findViewById(agree).performClick();
            settle();
        }
    }

    /** Launches the program, skips the guide and logs in; the main screen it reaches. */
    public static Activity mainScreen(String account, String password) {
        return logIn(null, account, password);
    }

    /** Taps the first visible view showing this text, as tap(View, String); false when the screen shows none. */
    public static boolean tap(Activity activity, String text) {
        return tap(activity.getWindow().getDecorView(), text);
    }

    /**
     * Taps the first visible view under root (a popup's, a dialog's) showing this text; as with a
     * finger, the tap goes to the nearest view that takes clicks, the text or a row around it, and
     * a view that is not enabled takes none.
     */
    public static boolean tap(View root, String text) {
        for (View view : views(root)) {
            if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
                View target = view;
                while (!target.isClickable() && target.getParent() instanceof View && target != root) {
                    target = (View) target.getParent();
                }
                if (target.isClickable() && target.isEnabled()) {
                    target.performClick();
                    settle();
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps this view as a finger would; false when it does not show or is not enabled. */
    public static boolean tap(View view) {
        if (!view.isShown() || !view.isEnabled()) {
            return false;
        }
        view.performClick();
        settle();
        return true;
    }

    /**
     * Taps the item with this id where the screen's toolbar shows it as an action (its title or
     * icon); false when the toolbar does not show it or it is not enabled.
     */
    public static boolean tapMenu(Activity activity, int id) {
        View item = shownMenuItem(activity, id);
        return item != null && tap(item);
    }

    /** The item with this id where the screen's toolbar shows it as an action, or null. */
    public static View shownMenuItem(Activity activity, int id) {
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof ActionMenuItemView && view.isShown() && ((ActionMenuItemView) view).getItemData().getItemId() == id) {
                return view;
            }
        }
        return null;
    }

    /** Taps the first visible view showing this text: the screen it opens, of this class. */
    public static Activity open(Activity activity, String text, Class<? extends Activity> type) {
        return open(activity.getWindow().getDecorView(), text, type);
    }

    /** The same under root (a part of the screen). */
    public static Activity open(View root, String text, Class<? extends Activity> type) {
        assertTrue(texts(root), tap(root, text));
        Activity opened = next();
        assertEquals(type, opened == null ? null : opened.getClass());
        return opened;
    }

    /** Taps a tab of the main screen (R.id.tabbutton_chat, _contact, _internal, _my). */
    public static void tab(Activity main, int tabId) {
        main.findViewById(tabId).findViewById(R.id.tab_btn_container).performClick();
        settle();
    }

    /** The page a pager shows: the one laid out at its current item (the others lie beside it, off the screen). */
    public static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + pager.getCurrentItem() + " laid out");
    }

    /** Taps the row of a list (AdapterView) showing this text, as a finger would; false when no row shows it. */
    public static boolean tapItem(View root, String text) {
        for (View view : views(root)) {
            if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
                for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
                    if (row.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) row.getParent();
                        int position = list.getPositionForView(row);
                        list.performItemClick(row, position, list.getItemIdAtPosition(position));
                        settle();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The title the screen's toolbar shows: the texts of its visible views, a line each; fails when
     * the bar holds a title of its own (the activity's label, the app's name).
     */
    public static String barTitle(Activity activity) {
        Toolbar bar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertTrue(String.valueOf(bar.getTitle()), TextUtils.isEmpty(bar.getTitle()));
        return texts(bar);
    }

    /** What the screen shows: its title, the texts of its visible views, an open dialog, the last toast. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        out.append("== ").append(activity.getClass().getName()).append('\n');
        appendTexts(out, activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && owner(dialog.getContext()) == activity) {
            out.append("-- dialog ").append(dialog.getClass().getSimpleName()).append('\n');
            appendTexts(out, dialog.getWindow().getDecorView());
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.append("-- toast: ").append(toast).append('\n');
        }
        return out.toString();
    }

    private static Activity owner(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The texts a view and its visible descendants show, a line each. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        appendTexts(out, root);
        return out.toString();
    }

    private static void appendTexts(StringBuilder out, View root) {
        for (View view : views(root)) {
            if (view instanceof TextView && view.isShown()) {
                TextView text = (TextView) view;
                CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
                if (shown != null && shown.length() > 0) {
                    out.append(view instanceof EditText ? "[" + shown + "]" : view instanceof Button ? "<" + shown + ">" : shown)
                            .append('\n');
                }
            }
        }
    }

    /** The view and its descendants, in layout order. */
    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int j = 0; j < group.getChildCount(); j++) {
                all.addAll(views(group.getChildAt(j)));
            }
        }
        return all;
    }
}
