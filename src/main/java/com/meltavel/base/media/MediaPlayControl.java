/*
 * Computes playback duration and position from an ExoPlayer Player and reports them to one
 * progress listener, repeating through a main-looper Handler while playback is active. setPlayer
 * attaches a ComponentListener and refreshes once. After that, state changes, position
 * discontinuities, timeline changes and the self-rescheduling updateProgressAction each call
 * updateProgress. That method walks the timeline, reports (duration, position), cancels any
 * pending run and, unless the player is missing, idle or ended, posts the next run with a delay
 * matched to the playback speed.
 */
package com.meltavel.base.media;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

import java.util.Arrays;

class MediaPlayControl {

    private Player player;
    private Handler mHandler;
    /**
     * Ad group start times and their played flags are kept index-for-index. The two arrays grow
     * together, and only the first adGroupCount entries written in one pass belong to that pass.
     */
    private long[] adGroupTimesMs;
    private boolean[] playedAdGroups;
    private final ComponentListener componentListener;
    private MediaManager.OnProgressChangedListener mOnProgressChangedListener;

    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Reused holders that getPeriod and getWindow fill on every pass, so an update allocates no
     * new objects.
     */
    private final Timeline.Period period = new Timeline.Period();
    private final Timeline.Window window = new Timeline.Window();

    MediaPlayControl() {
        this.mHandler = new Handler(Looper.getMainLooper());
        this.adGroupTimesMs = new long[0];
        this.playedAdGroups = new boolean[0];
        this.componentListener = new ComponentListener();
    }

    void setOnMediaSeekChangedListener(MediaManager.OnProgressChangedListener listener) {
        this.mOnProgressChangedListener = listener;
    }

    /**
     * Passing the same player again does nothing. Swapping players moves the listener so that the
     * old player stops driving updates. Passing null makes updateProgress report (0, 0) once and
     * post nothing further, which halts polling.
     */
    void setPlayer(Player player) {
        if (this.player != player) {
            if (this.player != null) {
                this.player.removeListener(componentListener);
            }
            this.player = player;
            if (player != null) {
                player.addListener(componentListener);
            }
            updateAll();
        }
    }

    private void updateAll() {
        updateProgress();
    }

    private void updateProgress() {
        long duration = 0;
        long position = 0;
        if (player != null) {
            // Both accumulators hold microsecond sums taken from window.durationUs until usToMs
            // converts them below.
            long contentDurationMs = 0;
            long contentPositionMs = 0;
            int adGroupCount = 0;
            Timeline timeline = player.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                int currentWindowIndex = player.getCurrentWindowIndex();
                int firstWindowIndex = 0;
                // Only windows 0 through the current one are walked. Duration is therefore the sum
                // of the set window.durationUs values over those windows. Position is offset by the
                // sum over the windows before the current one.
                int lastWindowIndex = currentWindowIndex;
                for (int i = firstWindowIndex; i <= lastWindowIndex; i++) {
                    if (i == currentWindowIndex) contentPositionMs = contentDurationMs;
                    timeline.getWindow(i, window);
                    int firstPeriodIndex = window.firstPeriodIndex;
                    int lastPeriodIndex = window.lastPeriodIndex;
                    for (int j = firstPeriodIndex; j <= lastPeriodIndex; j++) {
                        timeline.getPeriod(j, period);
                        int periodAdGroupCount = period.getAdGroupCount();
                        for (int adGroupIndex = 0; adGroupIndex < periodAdGroupCount; adGroupIndex++) {
                            long adGroupTimeInPeriodUs = period.getAdGroupTimeUs(adGroupIndex);
                            if (adGroupTimeInPeriodUs == Long.MIN_VALUE) {
                                // -9223372036854775807L marks an unset period duration
                                if (period.durationUs != C.TIME_UNSET) {
                                    adGroupTimeInPeriodUs = period.durationUs;
                                } else {
                                    continue;
                                }
                            }
                            // Adding the period's offset makes the time relative to the window
                            // start. The window's offset within the content is added when the
                            // entry is stored.
                            long adGroupTimeMs = adGroupTimeInPeriodUs + period.getPositionInWindowUs();
                            // Only ad group times that fall within [0, window.durationUs] of their window
                            // are recorded.
                            if (adGroupTimeMs >= 0 && adGroupTimeMs <= window.durationUs) {
                                // Full arrays double in size starting from 1, so their lengths go
                                // 0, 1, 2, 4, 8 as entries are added.
                                if (adGroupCount == adGroupTimesMs.length) {
                                    int newLength = adGroupTimesMs.length == 0 ? 1 : adGroupTimesMs.length * 2;
                                    adGroupTimesMs = Arrays.copyOf(adGroupTimesMs, newLength);
                                    playedAdGroups = Arrays.copyOf(playedAdGroups, newLength);
                                }
                                adGroupTimesMs[adGroupCount] = C.usToMs(contentDurationMs + adGroupTimeMs);
                                playedAdGroups[adGroupCount] = period.hasPlayedAdGroup(adGroupIndex);
                                adGroupCount++;
                            }
                        }
                    }
                    if (window.durationUs != C.TIME_UNSET) {
                        contentDurationMs += window.durationUs;
                    }
                }
            }
            duration = C.usToMs(contentDurationMs);
            long contentPosition = C.usToMs(contentPositionMs);
            // While an ad plays, the content position is reported rather than the ad's own
            // position.
            if (player.isPlayingAd()) {
                position = contentPosition + player.getContentPosition();
            } else {
                position = contentPosition + player.getCurrentPosition();
                long bufferedPosition = contentPosition + player.getBufferedPosition();
            }
        }
        if (mOnProgressChangedListener != null) {
            mOnProgressChangedListener.onProgressChanged(duration, position);
        }
        // Dropping the pending run first keeps at most one update queued, however many events call
        // in.
        mHandler.removeCallbacks(updateProgressAction);
        // Schedule an update if necessary (1 = idle, 3 = ready, 4 = ended).
        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            long delayMs;
            if (player.getPlayWhenReady() && playbackState == Player.STATE_READY) {
                float playbackSpeed = player.getPlaybackParameters().speed;
                if (playbackSpeed <= 0.1f) {
                    delayMs = 1000;
                } else if (playbackSpeed <= 5f) {
                    // At speed 0.5, round(2) = 2 gives a 500 ms media period. At speed 2,
                    // round(0.5) = 1 keeps the period at 1000 ms.
                    long mediaTimeUpdatePeriodMs = 1000 / Math.max(1, Math.round(1 / playbackSpeed));
                    // Example at speed 1: the period is 1000 ms, and position 12345 gives 1000 -
                    // 345 = 655 ms, so the next update lands on the next whole second.
                    long mediaTimeDelayMs = mediaTimeUpdatePeriodMs - (position % mediaTimeUpdatePeriodMs);
                    // Position 12900 gives 100, which is below 1000 / 5 = 200, so 1100 ms is used
                    // and the tick that is almost due is skipped.
                    if (mediaTimeDelayMs < (mediaTimeUpdatePeriodMs / 5)) {
                        mediaTimeDelayMs += mediaTimeUpdatePeriodMs;
                    }
                    // The delay is in media time and is divided by the speed to get wall time.
                    // Example: 300 ms at speed 0.5 waits 600 ms.
                    delayMs = playbackSpeed == 1 ? mediaTimeDelayMs : (long) (mediaTimeDelayMs / playbackSpeed);
                } else {
                    delayMs = 200;
                }
            } else {
                delayMs = 1000;
            }
            mHandler.postDelayed(updateProgressAction, delayMs);
        }
    }

    /**
     * Only the three events that move the position or the timeline refresh progress; shuffle and
     * repeat changes are ignored.
     */
    private final class ComponentListener extends Player.DefaultEventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateProgress();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            updateProgress();
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            updateProgress();
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }
    }
}
