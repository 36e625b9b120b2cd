/*
 * Owns the ExoPlayer instance behind MediaManager and tracks its own playback status in mStatus.
 * setSourceData tears down any previous player, builds a new one, picks an HLS or progressive
 * source, and prepares it. It also wires a MediaPlayControl for progress and an event listener
 * that maps player states onto the caller's callbacks. start, pause and resume change
 * play-when-ready only from certain statuses, while stop releases the player outright, so after
 * stop a new setSourceData is needed before anything plays again. HLS sources go through a local
 * HlsManager proxy that is started once and kept across sources.
 */
package com.meltavel.base.media;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.meltavel.base.media.MediaManager.OnBufferingListener;
import com.meltavel.base.media.MediaManager.OnCompletionListener;
import com.meltavel.base.media.MediaManager.OnErrorListener;
import com.meltavel.base.media.MediaManager.OnPrepareListener;
import com.meltavel.base.media.MediaManager.OnProgressChangedListener;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

class _MediaManager {

    private static final String TAG = "_MediaManager";

    /**
     * Status codes of this class's own, separate from the Player.STATE_* values handled in
     * onPlayerStateChanged.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_ERROR = 1;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_PLAYING = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_COMPLETED = 6;

    /**
     * Whenever mExoPlayer is non-null, mMediaPlayControl is too. Both are created together in
     * initExoPlayer, and release clears the control only after stop has dropped the player.
     */
    private int mStatus = STATE_IDLE;
    private SimpleExoPlayer mExoPlayer;
    private MediaSource mMediaSource;
    /**
     * Computed on the first initExoPlayer call and reused by every data source factory after that.
     */
    private String mUserAgent;
    private MediaPlayControl mMediaPlayControl;
    private OnPrepareListener mOnPrepareListener;
    private OnBufferingListener mOnBufferingListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnProgressChangedListener mOnProgressChangedListener;

    private HlsManager mHlsManager;

    void setOnPrepareListener(OnPrepareListener onPrepareListener) {
        this.mOnPrepareListener = onPrepareListener;
    }

    void setOnBufferingListener(OnBufferingListener listener) {
        this.mOnBufferingListener = listener;
    }

    void setOnCompletionListener(OnCompletionListener listener) {
        this.mOnCompletionListener = listener;
    }

    void setOnErrorListener(OnErrorListener listener) {
        this.mOnErrorListener = listener;
    }

    void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.mOnProgressChangedListener = listener;
    }

    private OnPrepareListener getOnPrepareListener() {
        return mOnPrepareListener;
    }

    private OnBufferingListener getOnBufferingListener() {
        return mOnBufferingListener;
    }

    private OnCompletionListener getOnCompletionListener() {
        return mOnCompletionListener;
    }

    private OnErrorListener getOnErrorListener() {
        return mOnErrorListener;
    }

    private OnProgressChangedListener getOnProgressChangedListener() {
        return mOnProgressChangedListener;
    }

    /**
     * Builds a player only when none exists. Because setSourceData calls stop first, which nulls
     * mExoPlayer, each new source gets a fresh player and a fresh MediaPlayControl. The allocator
     * hands out 64 KiB segments.
     */
    private void initExoPlayer(@NonNull Context context) {
        if (mExoPlayer == null) {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(true, 64 * 1024));
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(factory);
            mExoPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context), trackSelector, loadControl);
            mMediaPlayControl = new MediaPlayControl();
            // the local HLS proxy is started once and reused for later sources
            if (mHlsManager == null) {
                // The app cache directory is the proxy's local root, so a file at cacheDir plus
                // the URL path is served before the remote origin is asked.
                mHlsManager = new HlsManager(context.getCacheDir().getAbsolutePath());
                mHlsManager.start();
            }
        }
        if (mUserAgent == null) {
            mUserAgent = Util.getUserAgent(context, "VideoDemo");
        }
    }

    private MediaSource createLeafMediaSource(@NonNull Context context, String data) {
        Uri uri = Uri.parse(data);
        // Util.inferContentType yields C.TYPE_HLS (2) for ".m3u8" URIs and C.TYPE_OTHER (3) for
        // ordinary media files. DASH (0) and SmoothStreaming (1) reach the default branch and
        // throw.
        int type = Util.inferContentType(uri);
        switch (type) {
            case 2:
                // HLS stream, routed through the local proxy when it is running
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                DefaultDataSourceFactory factory = new DefaultDataSourceFactory(context, mUserAgent, bandwidthMeter);
                MediaSource hlsMediaSource;
                if (mHlsManager.isRunning()) {
                    uri = Uri.parse(mHlsManager.dealUrl(data));
                }
                // The two null arguments leave out an event handler and an event listener for the
                // source.
                hlsMediaSource = new HlsMediaSource.Factory(factory).createMediaSource(uri, null, null);
                return hlsMediaSource;
            case 3:
                DefaultBandwidthMeter bandwidthMeter3 = new DefaultBandwidthMeter();
                DefaultDataSourceFactory factory3 = new DefaultDataSourceFactory(context, mUserAgent, bandwidthMeter3);
                return new ExtractorMediaSource.Factory(factory3)
                        .setExtractorsFactory(new DefaultExtractorsFactory())
                        .createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * For an unsupported URI type this throws after a new player has been built but before it is
     * prepared, with status left at IDLE by the stop call.
     */
    void setSourceData(@NonNull Context context, @NonNull String data) {
        // Releasing any previous player first means that listeners and sources from an earlier
        // call never carry over.
        stop();
        initExoPlayer(context);
        // setUp media source
        mMediaSource = createLeafMediaSource(context, data);
        mExoPlayer.setRepeatMode(0);
        mExoPlayer.prepare(mMediaSource);
        // The status becomes PREPARED as soon as preparation is requested, before the player is
        // ready, so start can be called at once and playback begins when loading finishes.
        mStatus = STATE_PREPARED;
        mExoPlayer.seekTo(0L);
        // set event and status listener
        mMediaPlayControl.setOnMediaSeekChangedListener(new OnProgressChangedListener() {
            @Override
            public void onProgressChanged(long duration, long currentPosition) {
                if (getOnProgressChangedListener() != null) {
                    getOnProgressChangedListener().onProgressChanged(duration, currentPosition);
                }
            }
        });
        mMediaPlayControl.setPlayer(mExoPlayer);
        // Added only to the freshly built player, so each player carries exactly one of these
        // listeners.
        mExoPlayer.addListener(new MyEventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                _MediaManager.this.onPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.i(TAG, "onPlayerError: " + error.toString());
                // stop ends by setting mStatus to STATE_IDLE, so the status reads idle once this
                // handler returns.
                mStatus = STATE_ERROR;
                stop();
                if (getOnErrorListener() != null) {
                    getOnErrorListener().onError(isNetWorkError(error));
                }
            }
        });
    }

    void setDisPlay(PlayerView view) {
        if (mExoPlayer == null || view == null) {
            return;
        }
        view.setPlayer(mExoPlayer);
    }

    void clearDisplay(PlayerView view) {
        if (mExoPlayer == null || view == null) {
            return;
        }
        // The surface is cleared from the player according to its actual type before the view is
        // unbound; a surface of any other type is left as it is.
        View surface = view.getVideoSurfaceView();
        if (surface instanceof TextureView) {
            mExoPlayer.clearVideoTextureView((TextureView) surface);
        } else if (surface instanceof SurfaceView) {
            mExoPlayer.clearVideoSurfaceView((SurfaceView) surface);
        }
        view.setPlayer(null);
    }

    /**
     * From PAUSED or PREPARED, only play-when-ready is switched on. From COMPLETED, the kept
     * source is prepared again from position 0. IDLE, ERROR and PLAYING do nothing, and after stop
     * mExoPlayer is null, so nothing plays.
     */
    void start() {
        if (mExoPlayer != null) {
            if (mStatus == STATE_PAUSED || mStatus == STATE_PREPARED) {
                mExoPlayer.setPlayWhenReady(true);
                mStatus = STATE_PLAYING;
            } else if (mMediaSource != null && mStatus == STATE_COMPLETED) {
                mExoPlayer.setRepeatMode(0);
                mExoPlayer.prepare(mMediaSource);
                mExoPlayer.seekTo(0L);
                mExoPlayer.setPlayWhenReady(true);
                mStatus = STATE_PLAYING;
            }
        }
    }

    /**
     * Same as the first branch of start, without the restart-after-completion path.
     */
    void resume() {
        if (mExoPlayer != null && (mStatus == STATE_PAUSED || mStatus == STATE_PREPARED)) {
            mExoPlayer.setPlayWhenReady(true);
            mStatus = STATE_PLAYING;
        }
    }

    void pause() {
        if (mExoPlayer != null && mStatus == STATE_PLAYING) {
            mExoPlayer.setPlayWhenReady(false);
            mStatus = STATE_PAUSED;
        }
    }

    /**
     * Releases the player rather than only stopping it. Detaching the control while the forwarder
     * is still set makes it deliver a final (0, 0) to the progress listener before the forwarder
     * is cleared.
     */
    void stop() {
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            if (mExoPlayer != null) {
                mExoPlayer.release();
            }
            mExoPlayer = null;
            mMediaPlayControl.setPlayer(null);
            mMediaPlayControl.setOnMediaSeekChangedListener(null);
            mMediaSource = null;
        }
        mStatus = STATE_IDLE;
    }

    /**
     * Repeat mode 1 is REPEAT_MODE_ONE and 0 is REPEAT_MODE_OFF. Looping goes back to off with
     * each setSourceData and with each restart after completion.
     */
    void setLooping(boolean looping) {
        if (mExoPlayer != null) {
            mExoPlayer.setRepeatMode(looping ? 1 : 0);
        }
    }

    /**
     * The position is in milliseconds; the call is ignored when there is no player.
     */
    void seekTo(long position) {
        if (mExoPlayer != null) {
            mExoPlayer.seekTo(position);
        }
    }

    boolean isPlaying() {
        return mExoPlayer != null && mStatus == STATE_PLAYING;
    }

    boolean isPause() {
        // PREPARED counts as paused even though nothing has played yet, so a freshly set source
        // reports isPause true until start.
        return (mExoPlayer != null && mStatus == STATE_PAUSED) || mStatus == STATE_PREPARED;
    }

    /**
     * After stop, this drops the control and four of the listeners; the progress listener is kept.
     * A later setSourceData rebuilds the control through initExoPlayer.
     */
    void release() {
        stop();
        mMediaPlayControl = null;
        mOnPrepareListener = null;
        mOnBufferingListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
    }

    private boolean isNetWorkError(ExoPlaybackException error) {
        // False when there is no cause; only the HttpDataSource.HttpDataSourceException cause type
        // counts as a network error.
        return error.getCause() != null && error.getCause() instanceof HttpDataSource.HttpDataSourceException;
    }

    // playback states: 1 = idle, 2 = buffering, 3 = ready, 4 = ended
    private void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // ENDED is the only path to COMPLETED, which start uses to replay from the beginning.
        if (playbackState == Player.STATE_ENDED) {
            Log.i(TAG, "onPlayerStateChanged: 4");
            mStatus = STATE_COMPLETED;
            if (getOnCompletionListener() != null) {
                getOnCompletionListener().onCompletion();
            }
        } else if (playbackState == Player.STATE_READY) {
            // READY is reported on every return to ready, for example after each buffering pause,
            // so onPrepared may run many times.
            Log.i(TAG, "onPlayerStateChanged: 3");
            if (getOnPrepareListener() != null) {
                getOnPrepareListener().onPrepared();
            }
        } else if (playbackState == Player.STATE_BUFFERING) {
            Log.i(TAG, "onPlayerStateChanged: 2");
            if (getOnBufferingListener() != null) {
                getOnBufferingListener().onBuffering();
            }
        } else if (playbackState == Player.STATE_IDLE) {
            Log.i(TAG, "onPlayerStateChanged: 1");
            // Reaching IDLE is handled like an error: the player is released, and stop leaves the
            // status at IDLE.
            mStatus = STATE_ERROR;
            stop();
        }
    }

    /**
     * Supplies logging bodies for the remaining callbacks, so the anonymous subclass in
     * setSourceData only defines onPlayerStateChanged and onPlayerError.
     */
    private abstract class MyEventListener implements Player.EventListener {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            Log.i(TAG, "onTimelineChanged: " + reason);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.i(TAG, "onTracksChanged: ");
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.i(TAG, "onLoadingChanged: " + isLoading);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Log.i(TAG, "onRepeatModeChanged: " + repeatMode);
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            Log.i(TAG, "onShuffleModeEnabledChanged: " + shuffleModeEnabled);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Log.i(TAG, "onPositionDiscontinuity: " + reason);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Log.i(TAG, "onPlaybackParametersChanged: " + playbackParameters);
        }

        @Override
        public void onSeekProcessed() {
            Log.i(TAG, "onSeekProcessed: ");
        }

    }
}
