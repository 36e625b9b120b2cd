/*
 * Tests SpokenActivity's handling of navigation in its WebView. start builds the activity on a
 * launch URL, and pageStarted feeds page starts to its WebViewClient as if the page had navigated.
 * Each test then checks which URL onBackPressed loads, which VersionCode header it sends, and
 * whether the activity finishes. Another test checks that URLs on other hosts are refused.
 */
package com.meltavel.cordova.plugin.spoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.meltavel.cordova.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpokenActivityTest {
    private static final String BASE = "https://app.example/auth/m/voiceExercise/";

    /**
     * setup runs create, start and resume, so the launch URL is already loaded when this returns.
     */
    private SpokenActivity start(String launchUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpokenActivity.class)
                .putExtra("LAUNCH_URL_KEY", launchUrl);
        return Robolectric.buildActivity(SpokenActivity.class, intent).setup().get();
    }

    /** Page starts closer than 500 ms are ignored, so each one waits. */
    private static void pageStarted(WebView view, String url) throws InterruptedException {
        // 510 ms is just over the 500 ms threshold, so each call costs over half a second of test
        // time.
        Thread.sleep(510);
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
    }

    @Test
    public void backFromAnExercisePageSavesItAndJumpsToTheUnitList() throws InterruptedException {
        SpokenActivity activity = start(BASE + "studentAlbumList.htm");
        WebView view = activity.findViewById(R.id.cordova_system_webview);
        ShadowWebView shadow = shadowOf(view);
        assertEquals(BASE + "studentAlbumList.htm", shadow.getLastLoadedUrl());
        // The first load carries VersionCode 1.0.1; the load made by back must carry 2.0.1.
        assertEquals("1.0.1", shadow.getLastAdditionalHttpHeaders().get("VersionCode"));

        pageStarted(view, BASE + "studentAlbumList.htm");
        pageStarted(view, BASE + "unitExerciseList.htm?unit=3");
        pageStarted(view, BASE + "playVoice.htm?id=1");
        pageStarted(view, BASE + "playWord.htm?id=2");

        // The started pages run album list, unit list, playVoice, playWord; back from playWord
        // must land on the unit list, not the page just before it.
        activity.onBackPressed();

        // playVoice lies between, but the redirect rule goes on to the unit list
        assertEquals(BASE + "unitExerciseList.htm?unit=3", shadow.getLastLoadedUrl());
        assertEquals("2.0.1", shadow.getLastAdditionalHttpHeaders().get("VersionCode"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingAnExitPageClosesTheScreen() throws InterruptedException {
        SpokenActivity activity = start(BASE + "studentAlbumList.htm");
        WebView view = activity.findViewById(R.id.cordova_system_webview);
        pageStarted(view, BASE + "studentAlbumList.htm");
        // The second started page is studentHomeworkList; back from it must finish the activity.
        pageStarted(view, BASE + "studentHomeworkList.htm");

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherHostsAreNotLoaded() {
        SpokenActivity activity = start("https://app.example/auth/m/parent/childrenScoreList.htm");
        WebView view = activity.findViewById(R.id.cordova_system_webview);

        // Returning true keeps the WebView from loading the URL, so the last loaded URL stays the
        // launch URL.
        boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/x.htm");

        assertTrue(handled);
        assertEquals("https://app.example/auth/m/parent/childrenScoreList.htm", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void backFromAnExercisePageOpenedFirstClosesTheScreen() throws InterruptedException {
        SpokenActivity activity = start(BASE + "studentAlbumList.htm");
        // The exercise page is the only page started, so no unit list is in the history and back
        // must finish the activity.
        pageStarted(activity.findViewById(R.id.cordova_system_webview), BASE + "playWord.htm?id=2");

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
    }
}
