/*
 * Calls exec on the course page's "CordovaHost" bridge with LeTalkCorePlugin's openCMakeVideo
 * action, once for each file type, and checks that each type opens its own activity showing the
 * expected text. Media decodes as 600000 ms, so the audio screen shows 10:00. Two failure paths
 * are then driven through ShadowMediaPlayer: an error during audio playback, and an error during
 * video preparation. An unknown type ends the test with a toast. The create listener and the media
 * info provider, once set, stay in force for the rest of the test, so their order matters.
 */
package com.fenvilin.player.strongclasslib.courseware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaPlayer;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.player.strongclasslib.CourseDriver;
import com.fenvilin.player.strongclasslib.player.media.Mp4Player;
import com.fenvilin.player.strongclasslib.player.media.PlayerController;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Single courseware files opened from the web page by the "openCMakeVideo" plugin action: each kind
 * by its action string, its file fetched by id; an audio that fails while playing plays again, and a
 * video that fails while being prepared is prepared again.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursewareFileJobTest {

    @Test
    public void eachKindOfFileOpensInItsScreen() throws Exception {
        StubServers servers = CourseDriver.startServers(600000);
        try {
            Activity page = CourseDriver.openCoursePage();
            Object host = CourseDriver.bridge(page.findViewById(R.id.webView), "CordovaHost");
            // Each row holds the type string, the expected activity class and a piece of text that
            // the screen must contain.
            String[][] files = {
                    {"mp3", AudioCoursewareActivity.class.getName(), "分数儿歌\n10:00\n"},
                    {"doc", WordCoursewareActivity.class.getName(), "1/2\n分数讲义\n"},
                    {"ppt", PPTCoursewareActivity.class.getName(), "1/2\n分数课件\n"},
                    {"img", ImageCoursewareActivitiy.class.getName(), "分数图示\n"},
                    {"mp4", VideoCoursewareActivity.class.getName(), "分数动画\n分数动画\n00:0"}};
            for (String[] file : files) {
                // The arguments are plugin name, action, courseware id and a JSON array; the
                // fileId is built from the type, so each row asks for a different file.
                CourseDriver.call(host, "exec", "LeTalkCorePlugin", "openCMakeVideo", "cw1", "[{\"fileId\":\"f-" + file[0] + "\",\"type\":\"" + file[0] + "\"}]");
                Activity shown = StartDriver.start(CourseDriver.resolved(CourseDriver.lastStarted()));
                assertEquals(file[1], shown.getClass().getName());
                String screen = StartDriver.screen(shown);
                assertTrue(screen, screen.contains(file[2]));
            }
            // the audio fails while playing: the next tap on its button plays it again
            List<ShadowMediaPlayer> players = new ArrayList<>();
            // The listener is registered after the loop, so players.get(0) is the first media
            // player created from here on, which belongs to the new audio screen.
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
            CourseDriver.call(host, "exec", "LeTalkCorePlugin", "openCMakeVideo", "cw1", "[{\"fileId\":\"f-mp3\",\"type\":\"mp3\"}]");
            AudioCoursewareActivity audio = (AudioCoursewareActivity) StartDriver.start(CourseDriver.resolved(CourseDriver.lastStarted()));
            assertTrue(StartDriver.tap(audio.findViewById(R.id.iv_audio_play)));
            // The error arrives after playback has started; the next tap must bring the same
            // player back to STARTED, with the controller reporting PLAYING.
            players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            assertTrue(StartDriver.tap(audio.findViewById(R.id.iv_audio_play)));
            assertEquals(PlayerController.PlayerStatus.PLAYING, audio.player.getStatus());
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
            // the video fails while it is still being prepared: play prepares it again
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, -1));
            // Cleared so that get(0) is the video screen's player, not the audio one.
            players.clear();
            CourseDriver.call(host, "exec", "LeTalkCorePlugin", "openCMakeVideo", "cw1", "[{\"fileId\":\"f-mp4\",\"type\":\"mp4\"}]");
            Activity video = StartDriver.start(CourseDriver.resolved(CourseDriver.lastStarted()));
            players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            ((Mp4Player) video.findViewById(R.id.videoPlayer)).play();
            // PREPARING after the error and play shows that play started preparation again.
            assertEquals(ShadowMediaPlayer.State.PREPARING, players.get(0).getState());
            // An "xls" file has no screen; only the toast is checked.
            CourseDriver.call(host, "exec", "LeTalkCorePlugin", "openCMakeVideo", "cw2", "[{\"fileId\":\"f-xls\",\"type\":\"xls\"}]");
            assertEquals("不支持的课件类型！", ShadowToast.getTextOfLatestToast());
        } finally {
            servers.stop();
        }
    }
}
