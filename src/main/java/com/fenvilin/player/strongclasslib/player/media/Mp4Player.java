/*
 * Plays video from a URL into a SurfaceView hosted inside this RelativeLayout and reports to a
 * single PlayerController.PlayerListener. The constructors create one MediaPlayer that is reused:
 * stop() resets it and swaps in a fresh SurfaceView, and play() from STOPPED loads the stored
 * source again. This view registers itself for all the MediaPlayer and SurfaceHolder callbacks,
 * which advance the status field, bind each new surface as the display and refit the surface to
 * the video's aspect ratio. While playing, a Handler message every 500 ms reports position
 * changes, and the playWhenPrepared and seeking flags carry requests across asynchronous steps.
 */
package com.fenvilin.player.strongclasslib.player.media;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.fenvilin.player.strongclasslib.utils.LogUtils;

import java.io.IOException;

/**
 * MP4播放器
 *  1. 主要解决播放mp4视频类型，视频窗口自适应大小，同比缩小。详见：updateVideoSize()
 *  2. 停止播放时重新创建Surface。详见：createSurface()，releaseSurface()
 */
public class Mp4Player extends RelativeLayout implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
        PlayerController {

    /**
     * Created once in initPlayer and never replaced. release() releases it but keeps the
     * reference.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The current drawing surface. createSurface replaces it, and releaseSurface sets it to null.
     */
    private SurfaceView surfaceView;
    private PlayerController.PlayerListener playerListener;
    /**
     * Starts INVALID, and setDataSource moves it to PREPRARING. This class never assigns IDLE or
     * BUFFERING.
     */
    private PlayerController.PlayerStatus status = PlayerController.PlayerStatus.INVALID;
    /**
     * Set when play() comes before preparation finishes and consumed by onPrepared. Pause, stop
     * and errors clear it.
     */
    private boolean playWhenPrepared = false;
    /**
     * Marks a seek started through seek(), so onSeekComplete ignores any other completion.
     */
    private boolean seeking = false;

    /**
     * Kept so that play() can reload the source after stop(). It is null until setDataSource is
     * first called.
     */
    private String dataSource;

    private final int timerMessage = 123456789;
    /**
     * Last position sent to the listener, or -1 to force the next reading to be reported.
     * getPostion does not read it.
     */
    private int lastPosition = -1;

    /**
     * Bound to the Looper of the constructing thread. Each tick re-posts itself through resetTimer
     * until stopTimer removes the pending message.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case timerMessage:
                    reportPosition();
                    LogUtils.logDebug("mp4player postion: %d", getPostion());
                    resetTimer();
                    break;
            }
        }
    };

    private Context context;

    public Mp4Player(Context context) {
        super(context);
        this.context = context;
        initPlayer();
    }

    /**
     * Lets the view be inflated from a layout. Both constructors build the MediaPlayer and the
     * first surface.
     */
    public Mp4Player(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPlayer();
    }

    private void initPlayer() {
        // Black shows as the bars around the centered, fitted surface.
        setBackgroundColor(Color.BLACK);
        mediaPlayer = new MediaPlayer();
        // The callbacks are attached before any surface exists, so surfaceCreated can bind the
        // first surface as soon as it appears.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        createSurface();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Refits only when this view's bounds change. Changes in video size arrive through
        // onVideoSizeChanged instead.
        if (changed) {
            updateVideoSize();
        }
    }

    /**
     * Fits the video inside the view without distortion by shrinking the side that is relatively
     * too long. Example: for a 1920x1080 view (ratio 1.78) and 640x480 video (1.33), the view is
     * wider, so the width becomes 640 * 1080/480 = 1440 and the surface is 1440x1080. For a
     * 1080x1920 view and 1280x720 video, the height becomes 720 * 1080/1280 = 607.5, truncated to
     * 607.
     */
    private void updateVideoSize()
    {
        if(mediaPlayer == null || surfaceView == null) return;

        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // A zero means the video size or the layout is not known yet. A later layout change or
        // onVideoSizeChanged calls this again.
        if(videoHeight == 0 || videoWidth == 0 || viewWidth == 0 || viewHeight == 0) return;
        //保持视频宽高比，同比缩放以适配视图
        if( (viewWidth * 1.0 / (viewHeight * 1.0)) > (videoWidth * 1.0 / (videoHeight * 1.0)) )
        {
            viewWidth = (int)(videoWidth * (viewHeight * 1.0 / videoHeight));
        }
        else viewHeight = (int)(videoHeight * (viewWidth * 1.0 / videoWidth));

        RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams)surfaceView.getLayoutParams());
        if(lp != null) {
            // Centering splits the leftover space equally on both sides of the fitted surface.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            lp.width = viewWidth;
            lp.height = viewHeight;
            surfaceView.setLayoutParams(lp);
        }
    }

    private void createSurface()
    {
        releaseSurface();
        // The new surface fills the parent until updateVideoSize shrinks it again.
        surfaceView = new SurfaceView(getContext());
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // surfaceCreated fires once the surface exists and sets it as mediaPlayer's display.
        surfaceView.getHolder().addCallback(this);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void releaseSurface()
    {
        if(surfaceView != null) {
            surfaceView.destroyDrawingCache();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                surfaceView.getHolder().getSurface().release();
            // The view is removed only when it was created with this layout's context. The
            // reference is then dropped so that createSurface can add a fresh one.
            if(surfaceView.getContext() != null && surfaceView.getContext() == getContext()) removeView(surfaceView);
            surfaceView.getHolder().addCallback(null);
            surfaceView = null;
        }
    }

    /**
     * Uses the same one-second filter as the audio player: with lastPosition 4300, a reading of
     * 4800 is dropped and 5050 is reported. The value sent comes from getPostion, which is a live
     * reading.
     */
    private void reportPosition() {
        if (mediaPlayer != null) {
            int time = mediaPlayer.getCurrentPosition();
            if (lastPosition < 0) {
                lastPosition = time;
            } else {
                if ((time / 1000) == (lastPosition / 1000))
                    return;
                lastPosition = time;
            }
            if (playerListener != null) {
                LogUtils.logDebug("mp4player timechange:" + lastPosition);
                playerListener.onPositionChanged(getPostion());
            }
        }
    }

    /**
     * Schedules the next tick first, then reports the current position immediately.
     */
    private void restartTimer() {
        resetTimer();
        reportPosition();
    }

    /**
     * Removes any pending tick first, so only one timer message is queued.
     */
    private void resetTimer() {
        LogUtils.logDebug("mp4player reset timer");
        stopTimer();
        final Message message = timerHandler.obtainMessage(timerMessage);
        timerHandler.sendMessageDelayed(message, 500);
    }

    private void stopTimer() {
        LogUtils.logDebug("mp4player stop timer");
        if (timerHandler.hasMessages(timerMessage)) {
            timerHandler.removeMessages(timerMessage);
        }
    }

    /**
     * Loads into the shared MediaPlayer without resetting it, so the player must be idle: freshly
     * built, or reset by stop() or by onError while preparing. Otherwise MediaPlayer throws
     * IllegalStateException, which ends in onPlayError with the status unchanged.
     */
    @Override
    public synchronized void setDataSource(String url) {
        dataSource = url;
        try {
            lastPosition = -1;
            mediaPlayer.setDataSource(dataSource);
            mediaPlayer.prepareAsync();
            status = PlayerController.PlayerStatus.PREPRARING;
        } catch (IllegalArgumentException e) {
            onPlayError();
            e.printStackTrace();
        } catch (SecurityException e) {
            onPlayError();
            e.printStackTrace();
        } catch (IllegalStateException e) {
            onPlayError();
            e.printStackTrace();
        } catch (IOException e) {
            onPlayError();
            e.printStackTrace();
        }
    }
    /**
     * STOPPED reloads the stored source and sets playWhenPrepared so that onPrepared starts
     * playback. PREPRARING only records the request. PREPARED or PAUSED start playback, move to
     * PLAYING, start the timer and notify onPlaying.
     */
    @Override
    public synchronized void play() {
        if (status == PlayerController.PlayerStatus.PLAYING) {
        } else if (status == PlayerController.PlayerStatus.INVALID) {
            LogUtils.logDebug("mp3Player is invalidate");
        } else if (status == PlayerController.PlayerStatus.STOPPED) {
            // stop(), or onError while preparing, has already called reset(), so the player is idle
            // and the same dataSource can be loaded again.
            try {
                mediaPlayer.setDataSource(dataSource);
                mediaPlayer.prepareAsync();
                // Binds the holder of the current SurfaceView, which stop() recreates.
                mediaPlayer.setDisplay(surfaceView.getHolder());
                playWhenPrepared = true;
                status = PlayerController.PlayerStatus.PREPRARING;
            } catch (IllegalStateException e) {
                onPlayError();
                e.printStackTrace();
            } catch (IOException e) {
                onPlayError();
                e.printStackTrace();
            }
        } else if (status == PlayerController.PlayerStatus.PREPRARING) {
            playWhenPrepared = true;
        } else {
            try {
                mediaPlayer.start();
            } catch (Exception e) {
                LogUtils.logDebug("mp4player play error:" + e.getMessage());
            }
            status = PlayerController.PlayerStatus.PLAYING;
            restartTimer();
            if (playerListener != null)
                playerListener.onPlaying();
        }
    }

    /**
     * Only the last branch pauses playback, and since IDLE and BUFFERING are never assigned, it
     * runs only in PLAYING. PREPRARING just cancels autoplay.
     */
    @Override
    public synchronized void pause() {
        if (status == PlayerController.PlayerStatus.INVALID) {
            LogUtils.logDebug("mp4Player is invalidate");
        }
        else if (status == PlayerController.PlayerStatus.STOPPED
                || status == PlayerController.PlayerStatus.PAUSED
                || status == PlayerController.PlayerStatus.PREPARED) {
        } else if (status == PlayerController.PlayerStatus.PREPRARING) {
            playWhenPrepared = false;
        } else {
            playWhenPrepared = false;
            mediaPlayer.pause();
            status = PlayerController.PlayerStatus.PAUSED;
            stopTimer();
            if (playerListener != null)
                playerListener.onPaused();
        }
    }

    /**
     * In PREPRARING this only cancels autoplay, and in PREPARED or STOPPED it does nothing.
     */
    @Override
    public synchronized void stop() {
        if (status == PlayerController.PlayerStatus.INVALID) {
            LogUtils.logDebug("mp4Player is invalidate");
        }
        else if (status == PlayerController.PlayerStatus.PREPARED
                || status == PlayerController.PlayerStatus.STOPPED) {

        } else if (status == PlayerController.PlayerStatus.PREPRARING) {
            playWhenPrepared = false;
        } else {
            // Reached in PLAYING or PAUSED. onCompletion also ends here, leaving a STOPPED player
            // with a fresh surface.
            playWhenPrepared = false;
            seeking = false;
            lastPosition = -1;
            mediaPlayer.stop();

            //清理旧数据
            mediaPlayer.reset();
            status = PlayerController.PlayerStatus.STOPPED;
            // The old surface is dropped, and the new one is set as the display by surfaceCreated,
            // and also by play() when it reloads.
            createSurface();

            stopTimer();
            if (playerListener != null)
                playerListener.onStopped();
        }
    }

    @Override
    public synchronized void release() {
        // The MediaPlayer is released but stays in the field, so from here on only the INVALID
        // status guards later calls. The listener hears onReleased after the status is INVALID.
        if (status == PlayerController.PlayerStatus.INVALID) {
            return;
        }
        playWhenPrepared = false;
        seeking = false;
        lastPosition = -1;
        stopTimer();
        mediaPlayer.release();
        dataSource = "";

        releaseSurface();
        status = PlayerController.PlayerStatus.INVALID;
        if (playerListener != null)
            playerListener.onReleased();
    }

    @Override
    public synchronized void seek(int time) {
        LogUtils.logDebug("mp4player seek " + time);
        // Accepted in PREPARED, PLAYING and PAUSED. The timer stays stopped until onSeekComplete
        // restarts it or calls play().
        if (status == PlayerController.PlayerStatus.STOPPED) {
            LogUtils.logDebug("mp4player is stop");
        } else if (status == PlayerController.PlayerStatus.INVALID) {
            LogUtils.logDebug("mp4Player is invalidate");
        } else if (status == PlayerController.PlayerStatus.PREPRARING) {
            LogUtils.logDebug("mp4player is prepraring");
        } else {
            LogUtils.logDebug("mp4player can seek");
            try {
                mediaPlayer.seekTo(time);
            } catch (Exception e) {
                LogUtils.logDebug("mp4Player seek error:" + e.getMessage());
            }
            seeking = true;
            stopTimer();
        }
    }

    /**
     * Clears the flags and the timer and sends onError without touching the status. onError sets
     * STOPPED itself when a failure happens while preparing.
     */
    private void onPlayError() {
        lastPosition = -1;
        seeking = false;
        playWhenPrepared = false;

        stopTimer();
        if (playerListener != null)
            playerListener.onError();
    }

    @Override
    public PlayerController.PlayerStatus getStatus() {
        return status;
    }

    @Override
    public int getPostion() {
        // Reads the live MediaPlayer position, so the value is exact between ticks. It is 0 before
        // playback starts and after stop.
        if (status == PlayerController.PlayerStatus.INVALID || status == PlayerController.PlayerStatus.STOPPED
                || status == PlayerStatus.PREPARED || status == PlayerStatus.PREPRARING) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getTotalLength() {
        // STOPPED gives 0 because stop() has reset the player, and no duration remains to read.
        if (status == PlayerController.PlayerStatus.INVALID || status == PlayerController.PlayerStatus.PREPRARING
                || status == PlayerController.PlayerStatus.STOPPED) {
            return 0;
        }
        return mediaPlayer.getDuration();
    }

    @Override
    public void setOnPlayerStatusListener(PlayerController.PlayerListener listener) {
        playerListener = listener;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtils.logDebug("mp4player surface changed %d, %d, %d", format, width, height);
    }

    /**
     * Sets each newly created surface as the video output, including the ones createSurface makes
     * after stop().
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if(mediaPlayer != null) mediaPlayer.setDisplay(holder);
        LogUtils.logDebug("mp4player surface created");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only logs; the display is not detached here.
        LogUtils.logDebug("mp4player surface destroyed");
    }

    /**
     * Fires once MediaPlayer knows the video dimensions, which is the first point at which
     * updateVideoSize can compute a fitted size.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int witdh, int height) {
        LogUtils.logDebug("mp4player Size Change %d, %d", witdh, height);
        updateVideoSize();
    }

    /**
     * Acts only on seeks started through seek(). A seek made while paused or prepared resumes
     * playback through play.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        LogUtils.logDebug("mp4player seek complete");
        if (seeking) {
            seeking = false;
            // In PLAYING, the timer restarts only if buffering-end has not already restarted it.
            if (status == PlayerController.PlayerStatus.PLAYING) {
                if (!timerHandler.hasMessages(timerMessage))
                    restartTimer();
            } else if (status != PlayerController.PlayerStatus.INVALID) {
                play();
            }
            if (playerListener != null)
                playerListener.onSeekCompleted();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtils.logDebug("mp4player prepared");
        // The status must be PREPARED before play() runs below, or play() would only record the
        // request again.
        status = PlayerController.PlayerStatus.PREPARED;
        if (playerListener != null) playerListener.onPrepared();
        if (playWhenPrepared) {
            playWhenPrepared = false;
            play();
        }
    }

    /**
     * Returning false makes MediaPlayer also call onCompletion after the error, so an error is
     * followed by onCompleted and then stop() on this player. An error while preparing resets the
     * player and leaves it STOPPED, so that stop() does nothing and play() loads the source again.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.logDebug("mp4player Error: %d, %d", what, extra);
        if (status == PlayerController.PlayerStatus.PREPRARING) {
            mediaPlayer.reset();
            status = PlayerController.PlayerStatus.STOPPED;
        }
        onPlayError();
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtils.logDebug("mp4player completion");
        // onCompleted reaches the listener before stop() resets the player and sends onStopped.
        if (playerListener != null)
            playerListener.onCompleted();
        stop();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        LogUtils.logDebug("mp4player Info: %d, %d", what, extra);
        // Buffering start stops the timer. Buffering end restarts it only while PLAYING and no
        // tick is pending.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            stopTimer();
            if (playerListener != null)
                playerListener.onBufferingStart();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (status == PlayerController.PlayerStatus.PLAYING && !timerHandler.hasMessages(timerMessage))
                restartTimer();
            if (playerListener != null)
                playerListener.onBufferingEnd();
        }
        // Returning false reports the info event as not handled here.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        LogUtils.logDebug("mp4player onBufferingUpdate: %d", percent);
        if (playerListener != null) playerListener.onBufferingUpdate(percent);
    }
}
