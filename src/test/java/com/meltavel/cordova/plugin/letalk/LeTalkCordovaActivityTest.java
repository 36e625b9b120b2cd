/*
 * Launches LeTalkCordovaActivity with a launch URL and a user id through Robolectric's setup,
 * which runs create, start and resume. It takes the WebView as the first child of the content view
 * and checks that the launch URL was loaded. After pause, the main looper is idled, and the last
 * loaded URL must then be the closeWindow script.
 */
package com.meltavel.cordova.plugin.letalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeTalkCordovaActivityTest {

    @Test
    public void loadsTheLaunchUrlAndClosesThePageOnPause() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeTalkCordovaActivity.class)
                .putExtra("LAUNCH_URL_KEY", "https://app.example/m/page.htm")
                .putExtra("USER_ID", "42");
        ActivityController<LeTalkCordovaActivity> controller =
                Robolectric.buildActivity(LeTalkCordovaActivity.class, intent).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The test relies on the WebView being the content view's first child.
        WebView view = (WebView) content.getChildAt(0);
        assertEquals("https://app.example/m/page.htm", shadowOf(view).getLastLoadedUrl());

        controller.pause();
        // Idling runs any tasks that pause posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("javascript:closeWindow()", shadowOf(view).getLastLoadedUrl());
    }
}
