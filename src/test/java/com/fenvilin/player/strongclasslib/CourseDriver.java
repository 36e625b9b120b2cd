package com.fenvilin.player.strongclasslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.LeTalkCommonWebActivity;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.CourseDetailActivity;
import com.fenvilin.player.strongclasslib.database.ResourceDao;
import com.fenvilin.player.strongclasslib.course.core.DetailSectionItemView;
import com.fenvilin.stubserver.CourseStore;
import com.fenvilin.stubserver.StubServers;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reaches the course player as a user does: the app started by a link to the course's web page
 * (a notification's link), the guide skipped, the student logged in; the main screen opens the
 * page in LeTalkCommonWebActivity, whose bridges the page then calls.
 */
public class CourseDriver {

    public static final String STUDENT = "student";

    /** The course's web page last opened. */
    public static LeTalkCommonWebActivity web;

    /** The stub servers started, on a device where each audio or video source decodes as media of this length and the storage has room. */
    public static StubServers startServers(int milliseconds) throws IOException {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(milliseconds, 0));
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        return StartDriver.startServers();
    }

    /** The course's web page, from the launcher. */
    public static LeTalkCommonWebActivity openCoursePage() {
        return openCoursePage(STUDENT, "stud1234");
    }

    /** The same, with this user logged in. */
    public static LeTalkCommonWebActivity openCoursePage(String account, String password) {
        String page = "http://index.learnhub.example/auth/m/portal/browse/content.htm?courseId=" + CourseStore.COURSE_ID;
        StartDriver.logIn("ltnative://open?url=" + Uri.encode(page), account, password);
        Activity web = StartDriver.start(resolved(lastStarted()));
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        CourseDriver.web = (LeTalkCommonWebActivity) web;
        return CourseDriver.web;
    }

    /** The course's detail, as the page's "CourseDetails" bridge opens it once the course is bought, on its chapters' tab. */
    public static CourseDetailActivity openCourseDetail() throws Exception {
        LeTalkCommonWebActivity web = openCoursePage();
        call(bridge(web.findViewById(R.id.webView), "CourseDetails"), "onPurchased", CourseStore.COURSE_ID);
        return (CourseDetailActivity) chapters(StartDriver.next());
    }

    /** The course detail's chapters, as its 目录 tab shows them. */
    public static Activity chapters(Activity detail) {
        assertTrue(StartDriver.tap(detail, "目录"));
        return detail;
    }

    /** The player of the course detail's section, from the launcher. */
    public static Activity play(String section) throws Exception {
        tapRow(openCourseDetail(), section);
        Activity player = StartDriver.next();
        StartDriver.settle();
        return player;
    }

    /** The last activity the program started, resolved through the manifest when it was started by action or data. */
    public static Intent lastStarted() {
        Intent started = null;
        // Robolectric hands back the newest start first; the older ones are cleared.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started = started == null ? intent : started;
        }
        assertNotNull(started);
        return started;
    }

    public static Intent resolved(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null) {
            intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
        return intent;
    }

    /** The object a web view hands its page under this name. */
    public static Object bridge(View webView, String name) {
        return shadowOf((WebView) webView).getJavascriptInterface(name);
    }

    /** Calls the bridge's method as the page does (by name, with these arguments), then lets the app run. */
    public static void call(Object bridge, String method, Object... args) throws Exception {
        for (Method candidate : bridge.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterTypes().length == args.length) {
                candidate.setAccessible(true);
                candidate.invoke(bridge, args);
                StartDriver.settle();
                return;
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** The activity finished (by its own button or the back key), as the system then ends it. */
    public static void close(Activity activity) {
        assertTrue(activity.isFinishing());
        StartDriver.closeFinished();
    }

    /** Taps an icon as a finger does: it shows, with a size. */
    public static void tapIcon(View icon) {
        assertTrue(icon + " not shown", icon.isShown() && icon.getWidth() > 0 && icon.getHeight() > 0);
        icon.performClick();
        StartDriver.settle();
    }

    /** Taps the download button of the section's row and waits until its package is in place. */
    public static void download(Activity detail, String name, long cwId) {
        tapIcon(section(detail, name).findViewById(R.id.icon_detail_section_download_btn));
        long user = CmakeGlobalData.getUserId();
        for (int i = 0; i < 10 && (ResourceDao.queryResource(cwId, user) == null || ResourceDao.queryResource(cwId, user).status != 3); i++) {
            StartDriver.settle();
        }
    }

    /** The course detail's row of this section. */
    public static DetailSectionItemView section(Activity detail, String name) {
        View row = find(detail.getWindow().getDecorView(), name);
        while (!(row instanceof DetailSectionItemView)) {
            row = (View) row.getParent();
        }
        return (DetailSectionItemView) row;
    }

    /** Taps the row that shows this text; what the screen then shows. */
    public static String tap(Activity activity, String text) {
        tapRow(activity, text);
        return StartDriver.screen(activity);
    }

    /** Taps the row (the first clickable view around it) that shows this text. */
    public static void tapRow(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        StartDriver.settle();
    }

    /** Types these answers into the shown input boxes, in order. */
    public static void fill(Activity activity, String... answers) {
        int blank = 0;
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof EditText && view.isShown()) {
                ((EditText) view).setText(answers[blank++]);
            }
        }
        assertEquals(answers.length, blank);
    }

    /** The view and its descendants. */
    public static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }

    public static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
