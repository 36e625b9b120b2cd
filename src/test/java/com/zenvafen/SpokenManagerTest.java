/*
 * Drives the SpokenManager singleton through init, permission checks, recording and release,
 * granting permissions through the application's shadow. One case checks three things: recording
 * throws before init, is refused with a RECORD_AUDIO request while permissions are missing, and
 * succeeds once all four are granted. The other checks that a listener gets exactly one result for
 * one recording.
 */
package com.zenvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.lanvatia.listener.ScoreListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The spoken-exercise recorder: it needs init first, and records only once every permission it
 * asks for is granted; release resets the shared settings and the singleton.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpokenManagerTest {

    @Test
    public void recordingNeedsInitAndPermissions() {
        SpokenManager manager = SpokenManager.getInstance();
        try {
            // Before init the manager must throw IllegalStateException; reaching fail() means it
            // did not.
            manager.startRecord("s1", "en.sent.score", null);
            fail();
        } catch (IllegalStateException expected) {
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.init(2, "key", activity, "/tmp/spoken");
        assertEquals(2, SpeechConfig.mode);

        // Without the permissions, startRecord returns false and asks the activity for them, which
        // the shadow records.
        assertFalse(manager.startRecord("s1", "en.sent.score", null));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(manager.startRecord("s1", "en.sent.score", null));
        assertTrue(manager.stopRecord(null));

        // Release both puts the shared mode back to 1 and drops the singleton, so the next
        // getInstance builds a new manager.
        manager.release();
        assertEquals(1, SpeechConfig.mode);
        assertNotSame(manager, SpokenManager.getInstance());
    }

    @Test
    public void storageGrantedAfterInitStillScoresTheRecording() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpokenManager manager = SpokenManager.getInstance();
        manager.init(1, "key", activity, "/tmp/spoken");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final List<String> results = new ArrayList<>();
        ScoreListener listener = new ScoreListener() {
            public void onVolume(double volume) {
            }

            public void onResult(String resultJson) {
                results.add(resultJson);
            }

            public void onWaveFileReady(String path) {
            }
        };

        assertTrue(manager.startRecord("s1", "en.sent.score", listener));
        assertTrue(manager.stopRecord(listener));

        // The result is checked straight after stopRecord with no waiting, so the test expects it
        // delivered, once, by the time stopRecord returns.
        assertEquals(1, results.size());
        // Releasing here leaves a fresh, uninitialised singleton, which the other test's first
        // call relies on in whichever order the runner picks.
        manager.release();
    }
}
