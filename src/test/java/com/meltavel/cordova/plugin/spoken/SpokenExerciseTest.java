/*
 * Runs the spoken exercise from the app's start against stub servers. A LeTalkCommonWebActivity
 * page calls the core plugin's openNative with the exercise URL, which must start SpokenActivity,
 * and SpokenPlugin actions are then executed on that activity's WebView. Each plugin answer
 * reaches the page as a javascript:cordova.callback URL, which scripts collects by running
 * main-looper tasks one at a time and message unpacks. RECORD_AUDIO is first denied to check the
 * refusal and the permission dialog, then granted for two recordings with the clock advanced 1.5 s
 * each.
 */
package com.meltavel.cordova.plugin.spoken;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.LeTalkCommonWebActivity;
import com.fenvilin.letalk.ui.activity.LeTalkCommonWebActivityTest;
import com.fenvilin.stubserver.StubServers;
import com.meltavel.cordova.R;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The spoken exercise from the app's start: the school's page opens the exercise, whose page
 * records a sentence through the spoken plugin and gets its score and recording back; without
 * the microphone permission the record is refused and the screen's permission dialog asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpokenExerciseTest {

    @Test
    public void aRecordedSentenceIsScoredBackOnThePage() throws Exception {
        // The servers are stopped in finally, so a failed assertion does not leave them running.
        StubServers servers = StartDriver.startServers();
        try {
            LeTalkCommonWebActivity page = LeTalkCommonWebActivityTest.openFromStart("student", "stud1234", "/h5/index.html");
            LeTalkCommonWebActivityTest.exec(page, "LeTalkCorePlugin", "openNative", "open1",
                    "[\"https://voice.school.example/auth/m/voiceExercise/studentAlbumList.htm\"]");
            Activity spoken = StartDriver.next();
            assertTrue(String.valueOf(spoken), spoken instanceof SpokenActivity);
            WebView web = spoken.findViewById(R.id.cordova_system_webview);

            LeTalkCommonWebActivityTest.exec(web, "SpokenPlugin", "getUserId", "user1", "[]");
            // getUserId must answer at once with an OK, non-kept callback carrying "10002".
            assertEquals("javascript:cordova.callback(\"user1\",true,\"10002\",false)", scripts(web).get(0));
            LeTalkCommonWebActivityTest.exec(web, "SpokenPlugin", "init", "init1", "[1,\"app-key\"]");
            assertTrue(scripts(web).get(0).startsWith("javascript:cordova.callback(\"init1\",true"));

            // no microphone permission: the record is refused, the dialog tells why and its OK asks for it
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
            LeTalkCommonWebActivityTest.exec(web, "SpokenPlugin", "startRecord", "rec0", "[\"s1\",\"sent.eval\"]");
            assertEquals("javascript:cordova.callback(\"rec0\",false,\"no permission\",false)", scripts(web).get(0));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(StartDriver.texts(dialog.getWindow().getDecorView()).contains(spoken.getString(R.string.common_dialog_permission_title_record)));
            // The dialog's OK must request exactly RECORD_AUDIO from the spoken activity.
            dialog.findViewById(R.id.dialog_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(spoken).getLastRequestedPermission().requestedPermissions);

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            for (String sentence : new String[]{"s1", "s2"}) {
                LeTalkCommonWebActivityTest.exec(web, "SpokenPlugin", "startRecord", "rec-" + sentence, "[\"" + sentence + "\",\"sent.eval\"]");
                // startRecord answers at once with 0.0 and a final true that keeps the callback
                // open for the stop.
                assertEquals("javascript:cordova.callback(\"rec-" + sentence + "\",true,0.0,true)", scripts(web).get(0));
                // Advancing the looper clock by 1500 ms is what makes the reported duration 1500.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
                LeTalkCommonWebActivityTest.exec(web, "SpokenPlugin", "stopRecord", "stop-" + sentence, "[]");
                // stopRecord answers the same callback id twice: first with the score JSON, then
                // with the recording's file path.
                List<String> answers = scripts(web);
                JSONObject score = new JSONObject(message(answers.get(0), "stop-" + sentence));
                assertEquals(sentence, score.getString("sentenceId"));
                assertEquals(1500, score.getLong("duration"));
                assertEquals(0, score.getInt("overall"));
                String path = message(answers.get(1), "stop-" + sentence);
                // 16 kHz, 16 bit: 1.5 s of recording after the 44-byte header
                assertEquals(44 + 48000, new File(path).length());
            }
        } finally {
            servers.stop();
        }
    }

    /** The message of a kept OK answer to the page's call. */
    private static String message(String script, String callbackId) throws Exception {
        // The prefix and the ",true)" suffix are stripped. JSONTokener.nextValue parses what
        // remains: a JSON string such as "abc" gives abc, and an object gives a JSONObject whose
        // toString is JSON again.
        String prefix = "javascript:cordova.callback(\"" + callbackId + "\",true,";
        assertTrue(script, script.startsWith(prefix) && script.endsWith(",true)"));
        return new JSONTokener(script.substring(prefix.length(), script.length() - ",true)".length())).nextValue().toString();
    }

    /** The scripts the host runs in the page from now on, each as the page gets it. */
    private static List<String> scripts(WebView web) {
        // Only changes of the last loaded URL are recorded, so the same script loaded twice in a
        // row counts once.
        List<String> loaded = new ArrayList<>();
        String previous = shadowOf(web).getLastLoadedUrl();
        // Tasks are run one at a time rather than idling all at once, so each script loaded in
        // between is seen before the next one replaces it.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            String last = shadowOf(web).getLastLoadedUrl();
            if (last != null && !last.equals(previous)) {
                loaded.add(last);
                previous = last;
            }
        }
        return loaded;
    }
}
