/*
 * Wraps an ExoPlayer instance inside a RelativeLayout to play an HLS stream on a SurfaceView, and
 * exposes it through the PlayerController calls and the PlayerListener callbacks. setDataSource
 * builds the player, track selector, data source and surface on first use. After that, play,
 * pause, stop, seek and release act according to the status field, which onPlayerStateChanged also
 * moves as ExoPlayer reports buffering, ready, ended and idle. A handler message that re-posts
 * itself every 500 ms reports the position to the listener each time it crosses a whole second.
 * Errors either rebuild the source from the stored url or save the resume position and report
 * onError, and video size changes resize the surface to keep the aspect ratio.
 */
package com.fenvilin.player.strongclasslib.player.media;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.Player;
import com.fenvilin.player.strongclasslib.utils.LogUtils;

/**
 * Registers itself with the player as both event listener and video listener, so state, error,
 * discontinuity and size callbacks all arrive on this object. Its own SurfaceHolder.Callback
 * methods are empty because the surface view uses a separate anonymous callback.
 */
public class HlsPlayer extends RelativeLayout implements SurfaceHolder.Callback, SimpleExoPlayer.VideoListener, Player.EventListener, PlayerController {

    /**
     * Play, pause and seek requests go through this dispatcher rather than straight to the player.
     */
    private com.google.android.exoplayer2.ControlDispatcher playbackController;

    /**
     * Kept so onPlayerError can rebuild the source. release sets it to the empty string.
     */
    private String url;
    /**
     * Created once together with the player, then reused to build a new HLS source on later
     * setDataSource calls.
     */
    private com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory;
    private com.google.android.exoplayer2.source.MediaSource mediaSource;
    private DefaultTrackSelector trackSelector;
    /**
     * Serves both as the bandwidth meter for adaptive track selection and as the transfer listener
     * passed to the data source factory.
     */
    private DefaultBandwidthMeter allocator;
    /**
     * Set by onPlayerError and cleared after setDataSource succeeds. While it is set, every
     * position discontinuity saves the resume position.
     */
    private boolean hasError;

    /**
     * Resume point saved after errors. windowIndex -1 means there is none, and setDataSource seeks
     * only when the index is not -1 and the position is non-zero.
     */
    private int windowIndex;
    private long resumePosition;

    /**
     * Every public control call branches on this. It starts INVALID, so play, pause, stop and seek
     * do nothing until setDataSource moves it to PREPRARING.
     */
    private PlayerStatus status = PlayerStatus.INVALID;
    /**
     * Records a play request made while preparing. pause, stop, release and handleError clear it,
     * and the first ready state consumes it.
     */
    private boolean needPlay = false;
    /**
     * The what-code of the single repeating timer message.
     */
    private final static int timerMessageId = 123456789;

    /**
     * Position in ms last reported to the listener. -1 means nothing has been reported yet, so the
     * next tick reports at once.
     */
    private int lastPosition = -1;

    /**
     * Last size from onVideoSizeChanged. 0 means unknown and stops the aspect-fit calculation.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    private SimpleExoPlayer player = null;

    private PlayerListener listener;

    private String tag = "HlsPlayer";

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this view. Each timer message reports the time and arms the next one, giving a tick about
     * every 500 ms until stopTimer removes it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case timerMessageId:
                    LogUtils.logDebug("hlsplayer delaytime msg " + System.currentTimeMillis());
                    updatePlaybackTime();
                    LogUtils.logDebug("hlsplayer postion: %d", getPostion());
                    // Re-arms the next tick. The chain ends only when stopTimer runs.
                    startTimer();
                    break;
                default:
                    break;
            }
        }
    };

    private SurfaceView surfaceView;

    public HlsPlayer(Context context) {
        super(context);
        this.context = context;
        initPlayer();
    }

    public HlsPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPlayer();
    }

    private Context context;

    /**
     * Sets up only the dispatcher and the background. The player itself is not created until
     * setDataSource.
     */
    private void initPlayer() {
        playbackController = new DefaultControlDispatcher();
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Replaces any existing surface view with a new one that fills this layout. The callback
     * connects the player's video output when the surface exists and disables the video renderer
     * when it goes away, so no video is rendered while there is nothing to draw on.
     */
    private void initSurface() {
        releaseSurface();
        surfaceView = new SurfaceView(getContext());
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Re-enables the first renderer whose type matches the value noted below, undoing
                // what surfaceDestroyed did. If no renderer matches, nothing is changed.
                player.setVideoSurface(holder.getSurface());
                int renderCount = player.getRendererCount();
                int videoRendererIndex = -1;
                for (int i = 0; i < renderCount; ++i) {
                    // 2 为视频渲染器类型
                    if (player.getRendererType(i) == 2) {
                        videoRendererIndex = i;
                        break;
                    }
                }
                if (videoRendererIndex != -1) {
                    trackSelector.setRendererDisabled(videoRendererIndex, false);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Detaches the surface before the holder destroys it, then disables the renderer
                // found by the same search.
                player.setVideoSurface((Surface) null);
                int renderCount = player.getRendererCount();
                int videoRendererIndex = -1;
                for (int i = 0; i < renderCount; ++i) {
                    // 2 为视频渲染器类型
                    if (player.getRendererType(i) == 2) {
                        videoRendererIndex = i;
                        break;
                    }
                }
                if (videoRendererIndex != -1) {
                    trackSelector.setRendererDisabled(videoRendererIndex, true);
                }
            }
        });
    }

    /**
     * Tears down the current surface view. It releases its Surface, removes the view from this
     * layout when it shares this context, and drops the reference. Does nothing when no surface
     * view exists.
     */
    private void releaseSurface() {
        if (null != surfaceView) {
            surfaceView.destroyDrawingCache();
            // Surface.release is only called from API 14 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && surfaceView.getHolder().getSurface() != null) {
                surfaceView.getHolder().getSurface().release();
            }

            if (surfaceView.getContext() != null && surfaceView.getContext() == getContext()) {
                removeView(surfaceView);
            }

            surfaceView.getHolder().addCallback(null);
            surfaceView = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only a real size change needs the video rescaled.
        if(changed)
            updateVideoLayout();
    }

    /**
     * Fits the video inside this view, keeping its aspect ratio by shrinking the relatively wider
     * side and centring the surface. Example: a 1920x1080 view with 640x480 video has view ratio
     * 1.78, above the video ratio of 1.33, so width becomes 1080/480*640 = 1440 and height stays
     * 1080.
     */
    public void updateVideoLayout() {
        if(player == null || surfaceView == null){
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Returns while either size is unknown, which also avoids dividing by zero.
        if(videoHeight == 0 || videoWidth == 0 || width == 0 || height == 0){
            return;
        }

        if (width * 1.0 / height * 1.0 > videoWidth * 1.0 / videoHeight * 1.0) {
            width = (int) (height * 1.0 / videoHeight * videoWidth);
        } else {
            height = (int) (width * 1.0 / videoWidth * videoHeight);
        }

        // These are the params given in initSurface's addView, so they are RelativeLayout params.
        // Centring places the reduced surface in the middle of the space.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        if(lp != null) {
            lp.addRule(CENTER_IN_PARENT);
            lp.width = width;
            lp.height = height;
            surfaceView.setLayoutParams(lp);
        }
    }

    /**
     * Reports only when the whole-second value of the position changes. Example: with 4200 ms
     * stored, a reading of 4700 gives 4 == 4, so nothing is sent. At 5100, 5 != 4, so 5100 is
     * stored and the listener is called.
     */
    private void updatePlaybackTime() {
        if (null != player) {
            int position = (int) player.getCurrentPosition();
            // After a reset, the first reading is reported straight away.
            if (lastPosition < 0) {
                lastPosition = position;
            } else {
                if (position / 1000 == lastPosition / 1000) {
                    // 更新时间戳未到一秒，直接返回
                    return;
                }
                // 达到一秒，记录时间戳
                lastPosition = position;
            }
            if (listener != null) {
                LogUtils.logDebug("hlsplayer timechange: systemtime = " + System.currentTimeMillis());
                LogUtils.logDebug("hlsplayer timechange:" + lastPosition);
                // getPostion reads the player again and returns 0 in the statuses it excludes, so
                // the value sent can differ from lastPosition.
                listener.onPositionChanged(getPostion());
            }
        }
    }

    /**
     * Arms the next tick and also reports at once instead of waiting 500 ms.
     */
    private void restartTimer() {
        startTimer();
        updatePlaybackTime();
    }

    private void startTimer() {
        // 重置定时器来更新播放时间
        LogUtils.logDebug("hlsplayer reset timer");
        // Removes any pending tick first, so at most one timer message is queued.
        stopTimer();
        Message msg = handler.obtainMessage(timerMessageId);
        handler.sendMessageDelayed(msg, 500);
        LogUtils.logDebug("hlsplayer delaytime msg resetTimer " + System.currentTimeMillis());
    }

    private void stopTimer() {
        LogUtils.logDebug("hlsplayer stop timer");
        if (handler.hasMessages(timerMessageId)) {
            handler.removeMessages(timerMessageId);
        }
    }

    /**
     * Stores the url and prepares an HLS source for it, with playback starting once the player is
     * ready. IllegalArgument, Security and IllegalState exceptions are caught and passed to
     * handleError, so the listener gets onError instead of the caller getting an exception.
     */
    @Override
    public synchronized void setDataSource(String url) {
        this.url = url;
        try {
            // The player, track selector and surface are built when no player exists: on the first
            // call and on the first call after release. Otherwise only a new mediaSource is built
            // from the given url.
            if (null == player) {
                allocator = new DefaultBandwidthMeter();
                com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                        new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(allocator);
                trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
                player = com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);
                dataSourceFactory = new DefaultDataSourceFactory(getContext(),
                        Util.getUserAgent(getContext(), "Cmake"),
                        allocator);
                mediaSource = new com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(url));
                lastPosition = -1;
                initSurface();
                player.setVideoSurfaceView(surfaceView);
                // Prepares with the position reset and playWhenReady set, so the later ready
                // callback moves the status on and then to PLAYING.
                player.prepare(mediaSource,true,false);
                player.setPlayWhenReady(true);
                player.addListener((Player.EventListener)this);
                player.addVideoListener((VideoListener) this);
                setStatus(PlayerStatus.PREPRARING);
            } else {
                mediaSource = new com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(url));
            }
            // windowIndex becomes -1 only through clearResumePosition. On the first call it still
            // holds the field default 0, so haveResumePosition is true, resumePosition is 0, no
            // seek happens, and the prepare below does not reset the position.
            boolean haveResumePosition = windowIndex != -1;
            if(haveResumePosition && resumePosition != 0) {
                player.seekTo(windowIndex, resumePosition);
            }
            // The position is reset only when there is no resume point, so a seek made just above
            // is kept.
            player.prepare(mediaSource,!haveResumePosition,false);
            hasError = false;
        } catch (IllegalArgumentException e) {
            handleError();
            e.printStackTrace();
        } catch (SecurityException e) {
            handleError();
            e.printStackTrace();
        } catch (IllegalStateException e) {
            handleError();
            e.printStackTrace();
        }
    }

    /**
     * Branches on status. PLAYING and INVALID return at once. STOPPED prepares the kept
     * mediaSource again and defers the start through needPlay. Any other status, such as PREPARED
     * or PAUSED, sets playWhenReady, restarts the timer and reports onPlaying.
     */
    @Override
    public synchronized void play() {
        if (status == PlayerStatus.PLAYING) {
            return;
        } else if (status == PlayerStatus.INVALID) {
            LogUtils.logDebug("mp3Player is invalidate");
            return;
        } else if (status == PlayerStatus.STOPPED) {
            try {
                lastPosition = -1;
                player.setVideoSurfaceView(surfaceView);
                player.prepare(mediaSource,true,false);
                player.addListener((Player.EventListener)this);
                player.addVideoListener((VideoListener) this);
                // Makes the ready callback call play again, which then takes the last branch.
                needPlay = true;
                status = PlayerStatus.PREPRARING;
            } catch (IllegalStateException e) {
                handleError();
                e.printStackTrace();
            }
        } else if (status == PlayerStatus.PREPRARING) {
            // A play request during preparation is deferred. The ready state in
            // onPlayerStateChanged calls play again.
            needPlay = true;
            return;
        } else {
            try {
                playbackController.dispatchSetPlayWhenReady(player, true);
            } catch (Exception e) {
                LogUtils.logDebug("hlsplayer play error:" + e.getMessage());
            }
            restartTimer();
            if (listener != null) {
                listener.onPlaying();
            }
        }
    }

    /**
     * Only assigns and logs. No listener is notified.
     */
    public void setStatus(PlayerStatus status) {
        LogUtils.logDebug("hlsplayer setStatus: " + status);
        this.status = status;
    }

    /**
     * Takes effect only in statuses not listed below, such as PLAYING or BUFFERING. While
     * preparing, it only cancels a deferred play. The status becomes PAUSED later, when the player
     * reports ready with playWhenReady false.
     */
    @Override
    public synchronized void pause() {
        if (status == PlayerStatus.INVALID) {
            LogUtils.logDebug("hlsplayer is invalidate");
            return;
        } else if (status == PlayerStatus.STOPPED) {
            return;
        } else if (status == PlayerStatus.PAUSED) {
            return;
        } else if (status == PlayerStatus.PREPARED) {
            return;
        } else if (status == PlayerStatus.PREPRARING) {
            needPlay = false;
            return;
        } else {
            needPlay = false;
            stopTimer();
            playbackController.dispatchSetPlayWhenReady(player, false);
        }
    }

    /**
     * Stops the player and marks it STOPPED. In PREPARED or PREPRARING it only clears the deferred
     * play.
     */
    @Override
    public synchronized void stop() {
        if (status == PlayerStatus.INVALID) {
            LogUtils.logDebug("hlsplayer is invalidate");
            return;
        } else if (status == PlayerStatus.PREPARED) {
            return;
        } else if (status == PlayerStatus.PREPRARING) {
            needPlay = false;
            return;
        } else {
            needPlay = false;
            lastPosition = -1;
            // STOPPED lets play prepare the same mediaSource again.
            player.stop();
            setStatus(PlayerStatus.STOPPED);
            stopTimer();
            if (listener != null) {
                listener.onStopped();
            }
        }
    }

    /**
     * Stores the window and the content position, clamped to at least 0, so the next setDataSource
     * can seek back there.
     */
    private void saveResumePosition() {
        windowIndex = player.getCurrentWindowIndex();
        resumePosition = Math.max(0, player.getContentPosition());
    }
    /**
     * Marks the resume point as absent, so setDataSource prepares with the position reset.
     */
    private void clearResumePosition() {
        windowIndex = -1;
        // 未设置的时间
        resumePosition = -9223372036854775807L;
    }

    /**
     * Frees the player and surface and returns to INVALID. A later setDataSource finds player null
     * and builds everything again.
     */
    @Override
    public synchronized void release() {
        if (status == PlayerStatus.INVALID) {
            return;
        } else {
            needPlay = false;
            lastPosition = -1;
            // The timer is stopped before the player is released, so no tick reads the player
            // after it is set to null.
            stopTimer();
            player.release();
            releaseSurface();
            player = null;
            url = "";
            setStatus(PlayerStatus.INVALID);
            if (listener != null) {
                listener.onReleased();
            }
        }
    }

    /**
     * Seeks within the current window and also resumes playback, but only in statuses not rejected
     * below. The timer stops here and restarts when the next ready state arrives with
     * playWhenReady.
     */
    @Override
    public synchronized void seek(int msec) {
        LogUtils.logDebug("hlsplayer seek " + msec);
        if (status == PlayerStatus.STOPPED) {
            LogUtils.logDebug("hlsplayer is stop");
            return;
        } else if (status == PlayerStatus.INVALID) {
            LogUtils.logDebug("hlsplayer is invalidate");
            return;
        } else if (status == PlayerStatus.PREPRARING) {
            LogUtils.logDebug("hlsplayer is prepraring");
            return;
        } else if (status == PlayerStatus.IDLE) {
            LogUtils.logDebug("hlsplayer is idle");
            return;
        } else {
            LogUtils.logDebug("hlsplayer can seek");
            try{
                playbackController.dispatchSeekTo(player, player.getCurrentWindowIndex(), msec);
                playbackController.dispatchSetPlayWhenReady(player, true);
            }catch (Exception e){
                LogUtils.logDebug("hlsplayer seek error:" + e.getMessage());
            }
            stopTimer();
        }
    }

    /**
     * Shared failure path. It resets the reported position, cancels any deferred play and the
     * timer, and tells the listener. The status is left unchanged.
     */
    private void handleError() {
        lastPosition = -1;
        needPlay = false;
        stopTimer();
        if (listener != null) {
            listener.onError();
        }
    }

    @Override
    public PlayerStatus getStatus() {
        return status;
    }

    /**
     * Returns 0 in statuses where the player may be null or not yet positioned. Otherwise it
     * returns the current position in ms, cast to int.
     */
    @Override
    public int getPostion() {
        if (status == PlayerStatus.INVALID ||
                status == PlayerStatus.STOPPED ||
                status == PlayerStatus.PREPARED ||
                status == PlayerStatus.PREPRARING) {
            return 0;
        } else {
            return (int) player.getCurrentPosition();
        }
    }

    @Override
    public int getTotalLength() {
        if (status == PlayerStatus.INVALID ||
                status == PlayerStatus.PREPRARING) {
            return 0;
        } else {
            return (int) player.getDuration();
        }
    }

    @Override
    public void setOnPlayerStatusListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Maps player states to the status field and listener calls. Buffering stops the timer. Ready
     * gives PLAYING or PAUSED from playWhenReady and starts the timer when playing with none
     * pending. Ended gives STOPPED and idle gives IDLE. After every callback, the listener is told
     * whether the player is active and meant to play.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        LogUtils.logDebug("hlsPlayer onPlayerStateChanged: playbackState = " + playbackState + " " +
                ",playWhenReady = " + playWhenReady);
        // 2: 缓冲中, 3: 就绪, 4: 播放结束, 1: 空闲
        if (playbackState == 2) {
            setStatus(PlayerStatus.BUFFERING);
            stopTimer();
            if(null != listener){
                listener.onBufferingStart();
            }
        } else if (playbackState == 3) {
            LogUtils.logDebug("hlsplayer Player.STATE_READY");
            // Only the first ready state after preparing moves the status to PREPARED and fires
            // onPrepared. At this point play takes its final branch, because the status is no
            // longer PREPRARING.
            if (status == PlayerStatus.PREPRARING) {
                setStatus(PlayerStatus.PREPARED);
                LogUtils.logDebug("hlsplayer status PREPARED");
                if (listener != null) {
                    listener.onPrepared();
                }
                // needPlay is cleared before calling play, so a later ready state does not repeat
                // the request.
                if (needPlay) {
                    needPlay = false;
                    play();
                    LogUtils.logDebug("hlsplayer needPlay play()");
                }
            }
            // Only arms the timer when none is pending, because every ready callback passes
            // through here.
            if (playWhenReady && !handler.hasMessages(timerMessageId)) {
                restartTimer();
            }

            if (listener != null) {
                listener.onBufferingEnd();
            }

            if (listener != null) {
                listener.onMuteChanged(playWhenReady);
            }
            if (playWhenReady) {
                setStatus(PlayerStatus.PLAYING);
            } else {
                setStatus(PlayerStatus.PAUSED);
            }
        } else if (playbackState == 4) {
            LogUtils.logDebug("hlsplayer completion");
            setStatus(PlayerStatus.STOPPED);
            if (listener != null) {
                listener.onCompleted();
            }
        } else if (playbackState == 1){
            setStatus(PlayerStatus.IDLE);
            if (listener != null) {
                listener.onRenderStart();
            }
        }
        if (listener != null) {
            listener.onFullscreenRequested(isPlayerActive() && playWhenReady);
        }
    }

    private boolean isPlayerActive() {
        // 既未结束(4)也未空闲(1)
        return player != null && player.getPlaybackState() != 4 && player.getPlaybackState() != 1;
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    /**
     * A stream that fell behind the live window is rebuilt from the stored url with no resume
     * point, so it restarts at the source's default position. Any other error saves the position
     * and reports onError.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        hasError = true;
        if(isBehindLiveWindow(error)){
            clearResumePosition();
            // player is still non-null here, so setDataSource only builds a new source and
            // prepares it again.
            setDataSource(url);
        }else{
            saveResumePosition();
            handleError();
        }
    }

    /**
     * Returns true only if some cause in the chain is a BehindLiveWindowException. A null cause ends
     * the walk.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException error) {
        // 0 为数据源错误
        if (error.type != 0) {
            return false;
        }
        Throwable cause = error.getSourceException();
        while (cause != null) {
            if (cause instanceof com.google.android.exoplayer2.source.BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * After an error, each position jump stores the new position, so a later setDataSource resumes
     * there.
     */
    @Override
    public void onPositionDiscontinuity(int reason) {
        if(hasError){
            saveResumePosition();
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Stores the new video size and applies the same aspect-fit as updateVideoLayout to the
     * current view size. It returns early while the player or surface is missing or any size is
     * zero.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        LogUtils.logDebug("");
        if(player == null || surfaceView == null){
            return;
        }
        videoWidth = width;
        videoHeight = height;
        int w = getWidth();
        int h = getHeight();
        if(videoHeight == 0 || videoWidth == 0 || w == 0 || h == 0){
            return;
        }

        if (w * 1.0 / h * 1.0 > videoWidth * 1.0 / videoHeight * 1.0) {
            w = (int) (h * 1.0 / videoHeight * videoWidth);
        } else {
            h = (int) (w * 1.0 / videoWidth * videoHeight);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        if(lp != null) {
            lp.addRule(CENTER_IN_PARENT);
            lp.width = w;
            lp.height = h;
            surfaceView.setLayoutParams(lp);
        }
    }

    @Override
    public void onRenderedFirstFrame() {

    }
}
