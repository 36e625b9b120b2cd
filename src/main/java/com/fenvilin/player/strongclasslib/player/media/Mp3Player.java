/*
 * Plays one audio URL at a time through an Android MediaPlayer and reports to a single
 * PlayerController.PlayerListener. The control calls setDataSource, play, pause, seek and stop
 * check the status field first and act only in states where MediaPlayer accepts the call.
 * MediaPlayer's asynchronous callbacks (prepared, seek complete, completion, error, info) then
 * move the status on and may chain back into play or stop. While playing, a Handler message posted
 * every 500 ms samples the position and notifies the listener once per new second. The
 * playWhenPrepared and seeking flags carry a request across an asynchronous step to the callback
 * that finishes it.
 */
package com.fenvilin.player.strongclasslib.player.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.utils.LogUtils;

import java.io.IOException;

/**
 * Mp3Player 音频播放
 */
public class Mp3Player implements PlayerController {

    /**
     * Null until setDataSource creates it, and set to null again by release.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Only one listener is kept, and setOnPlayerStatusListener replaces it. Every notification
     * site checks for null, so a null listener silences all callbacks.
     */
    private PlayerController.PlayerListener playerListener;
    /**
     * Starts INVALID, so every control call is ignored until setDataSource moves it to PREPRARING.
     * This class only ever assigns INVALID, PREPRARING, PREPARED, PLAYING, PAUSED and STOPPED.
     */
    private PlayerController.PlayerStatus status = PlayerController.PlayerStatus.INVALID;
    /**
     * Set by seek and cleared in seekCompleteListener, so seek completions not started through
     * seek are ignored. Stop, release and onPlayError also clear it.
     */
    private boolean seeking = false;
    private String dataSource = "";
    /**
     * Autoplay request: set when play is called before preparation finishes, cleared by pause or
     * stop, and consumed by preparedListener, which then calls play.
     */
    private boolean playWhenPrepared = false;

    /**
     * Message code of the position timer; as a compile-time constant it can serve as a case label
     * in timerHandler.
     */
    private final int timerMessage = 123456789;
    /**
     * Last sampled position in milliseconds, or -1 when nothing has been sampled since the source
     * was set, stopped, released or failed.
     */
    private int lastPosition = -1;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this player, and ticks run on that thread. Each handled tick re-posts itself
     * through resetTimer, giving a 500 ms loop until stopTimer removes the pending message.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case timerMessage:
                    updatePosition();
                    LogUtils.logDebug("mp3player postion: %d", getPostion());
                    resetTimer();
                    break;
            }
        }
    };

    private Context context;

    public Mp3Player(Context context) {
        this.context = context;
    }

    /**
     * Notifies the listener only when the whole-second part of the position changes. Example: with
     * lastPosition 1200, a reading of 1700 gives 1 == 1 and returns silently, while 2100 gives 2
     * != 1, stores 2100 and reports it. After a reset to -1, the first reading is always stored
     * and reported.
     */
    private void updatePosition() {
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
                LogUtils.logDebug("mp3player timechange:" + lastPosition);
                // The value comes through getPostion, so it is 0 unless the status is PLAYING or
                // PAUSED.
                playerListener.onPositionChanged(getPostion());
            }
        }
    }

    /**
     * Schedules the next tick before sampling, so the listener hears the current position at once
     * and again 500 ms later.
     */
    private void restartTimer() {
        resetTimer();
        updatePosition();
    }

    /**
     * Any pending tick is removed first, so at most one timer message is ever queued.
     */
    private void resetTimer() {
        LogUtils.logDebug("mp3player reset timer");
        stopTimer();
        final Message message = timerHandler.obtainMessage(timerMessage);
        timerHandler.sendMessageDelayed(message, 500);
    }

    private void stopTimer() {
        LogUtils.logDebug("mp3player stop timer");
        if (timerHandler.hasMessages(timerMessage)) {
            timerHandler.removeMessages(timerMessage);
        }
    }

    @Override
    public synchronized void pause() {
        LogUtils.logDebug("mp3player pause");
        // Nothing here assigns IDLE or BUFFERING, so the last branch runs only in PLAYING. While
        // preparing, pause cancels the autoplay request and leaves the status PREPRARING.
        if (status == PlayerController.PlayerStatus.INVALID) {
            LogUtils.logDebug("mp3Player is invalidate");
        } else if (status == PlayerController.PlayerStatus.STOPPED) {
            LogUtils.logDebug("mp3player is stopped");
        } else if (status == PlayerController.PlayerStatus.PAUSED) {
            LogUtils.logDebug("mp3player is paused");
        } else if (status == PlayerController.PlayerStatus.PREPARED) {
            LogUtils.logDebug("mp3player is prepared");
        } else if (status == PlayerController.PlayerStatus.PREPRARING) {
            LogUtils.logDebug("mp3player is prepraring");
            playWhenPrepared = false;

        } else {
            LogUtils.logDebug("mp3player can pause");
            playWhenPrepared = false;
            mediaPlayer.pause();
            status = PlayerController.PlayerStatus.PAUSED;
            stopTimer();
            if (playerListener != null)
                playerListener.onPaused();
        }
    }

    @Override
    public synchronized void stop() {
        LogUtils.logDebug("mp3player stop");
        // Acts only in PLAYING or PAUSED. In PREPRARING it only cancels autoplay, and a PREPARED
        // player is left untouched.
        if (status == PlayerController.PlayerStatus.INVALID) {
            LogUtils.logDebug("mp3Player is invalidate");
        } else if (status == PlayerController.PlayerStatus.STOPPED) {
            LogUtils.logDebug("mp3player is stopped");
        } else if (status == PlayerController.PlayerStatus.PREPARED) {
            LogUtils.logDebug("mp3player is prepared");
        } else if (status == PlayerController.PlayerStatus.PREPRARING) {
            LogUtils.logDebug("mp3player is prepraring");
            playWhenPrepared = false;

        } else {
            LogUtils.logDebug("mp3player can stop");
            playWhenPrepared = false;
            seeking = false;
            // Resetting to -1 makes the first sample after the next play be reported whatever its
            // second.
            lastPosition = -1;
            // Stops without reset(); play resets the player later when restarting from STOPPED.
            mediaPlayer.stop();
            status = PlayerController.PlayerStatus.STOPPED;
            stopTimer();
            if (playerListener != null)
                playerListener.onStopped();
        }
    }

    @Override
    public synchronized void seek(int time) {
        LogUtils.logDebug("mp3player seek " + time);
        // Accepted in PREPARED, PLAYING and PAUSED. The timer stops here and seekCompleteListener
        // restarts it, so no position is reported while the seek runs. A seekTo exception is only
        // logged, and seeking is still set.
        if (status == PlayerController.PlayerStatus.STOPPED) {
            LogUtils.logDebug("mp3player is stop");
        } else if (status == PlayerController.PlayerStatus.INVALID) {
            LogUtils.logDebug("mp3Player is invalidate");
        } else if (status == PlayerController.PlayerStatus.PREPRARING) {
            LogUtils.logDebug("mp3player is prepraring");
        } else {
            LogUtils.logDebug("mp3player can seek");
            try {
                mediaPlayer.seekTo(time);
            } catch (Exception e) {
                LogUtils.logDebug("mp3Player seek error:" + e.getMessage());
            }
            seeking = true;
            stopTimer();
        }
    }

    @Override
    public synchronized void play() {
        LogUtils.logDebug("mp3player play");
        // STOPPED reloads the stored source and plays once prepared. PREPRARING only records the
        // request. PREPARED or PAUSED start playback at once.
        if (status == PlayerController.PlayerStatus.PLAYING) {
            LogUtils.logDebug("mp3player is playing");
        } else if (status == PlayerController.PlayerStatus.INVALID) {
            LogUtils.logDebug("mp3Player is invalidate");
        } else if (status == PlayerController.PlayerStatus.STOPPED) {
            LogUtils.logDebug("mp3player is stop");
            try {
                // setDataSource is only valid on an idle MediaPlayer, which reset provides after
                // stop.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(dataSource);
                mediaPlayer.prepareAsync();
                // preparedListener sees this flag and calls play again, and that call then takes
                // the start branch.
                playWhenPrepared = true;
                status = PlayerController.PlayerStatus.PREPRARING;
            } catch (IllegalStateException e) {
                onPlayError();
                LogUtils.logDebug("mp3player player exception:" + e.getMessage());
            } catch (IOException e) {
                onPlayError();
                LogUtils.logDebug("mp3player player exception:" + e.getMessage());
            }
        } else if (status == PlayerController.PlayerStatus.PREPRARING) {
            LogUtils.logDebug("mp3player is prepraring");
            playWhenPrepared = true;
        } else {
            LogUtils.logDebug("mp3player can play");
            try {
                mediaPlayer.start();
            } catch (Exception e) {
                LogUtils.logDebug("mp3player play error:" + e.getMessage());
            }
            status = PlayerController.PlayerStatus.PLAYING;
            // Reports the position immediately and begins the 500 ms ticks.
            restartTimer();
            if (playerListener != null)
                playerListener.onPlaying();
        }
    }

    /**
     * Every call releases the previous player through release, which fires onReleased, and builds
     * a new one. As a result, no listener state or data source carries over from the previous
     * track.
     */
    @Override
    public synchronized void setDataSource(String url) {
        LogUtils.logDebug("mp3player init player:" + url);
        try {
            if (mediaPlayer != null) {
                release();
            }
            lastPosition = -1;
            // All six callbacks are attached before prepareAsync, so the prepared or error
            // callback cannot be missed.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            // Stored so that play can reload the same source after stop.
            dataSource = url;
            mediaPlayer.setDataSource(dataSource);
            mediaPlayer.prepareAsync();
            // Every path here finds the status INVALID, so if any step above throws, the status
            // stays INVALID, later control calls are ignored, and the listener gets onError.
            status = PlayerController.PlayerStatus.PREPRARING;
        } catch (IllegalArgumentException e) {
            onPlayError();
            LogUtils.logDebug("mp3player init player exception" + e.getMessage());
        } catch (SecurityException e) {
            onPlayError();
            LogUtils.logDebug("mp3player init player exception" + e.getMessage());
        } catch (IllegalStateException e) {
            onPlayError();
            LogUtils.logDebug("mp3player init player exception" + e.getMessage());
        } catch (IOException e) {
            onPlayError();
            LogUtils.logDebug("mp3player init player exception" + e.getMessage());
        }
    }


    @Override
    public PlayerController.PlayerStatus getStatus() {
        return status;
    }

    @Override
    public synchronized void release() {
        // INVALID covers both a player never loaded and one already released.
        if (status == PlayerController.PlayerStatus.INVALID) {
            return;
        }
        LogUtils.logDebug("mp3player release");
        stopTimer();
        seeking = false;
        dataSource = "";

        mediaPlayer.release();
        playWhenPrepared = false;
        lastPosition = -1;
        // The status is INVALID before onReleased fires, so play, pause, stop, seek or release
        // called from the listener do nothing.
        status = PlayerController.PlayerStatus.INVALID;
        if (playerListener != null)
            playerListener.onReleased();
        mediaPlayer = null;
    }

    /**
     * Clears the transient flags and the timer and sends onError, but leaves the status alone.
     * Callers that need a new status set it themselves, as errorListener does with STOPPED.
     */
    private void onPlayError() {
        LogUtils.logDebug("mp3player player error");
        seeking = false;
        lastPosition = -1;
        playWhenPrepared = false;

        stopTimer();
        if (playerListener != null)
            playerListener.onError();
    }

    @Override
    public int getPostion() {
        // Returns the sampled lastPosition, not a live reading, so the value advances in about
        // one-second steps. It is 0 before playback starts and after stop.
        if (status == PlayerController.PlayerStatus.INVALID || status == PlayerController.PlayerStatus.STOPPED
                || status == PlayerStatus.PREPARED || status == PlayerStatus.PREPRARING) {
            return 0;
        }
        return lastPosition;
    }

    @Override
    public int getTotalLength() {

        if (status == PlayerController.PlayerStatus.INVALID || status == PlayerController.PlayerStatus.PREPRARING) {
            return 0;
        }
        // A non-positive duration, such as the -1 MediaPlayer gives for an unknown length, falls
        // back to the shared PlayerState.playStatus value.
        if (mediaPlayer.getDuration() > 0) {
            LogUtils.logDebug("mp3player totalLength mediaplayer = " + mediaPlayer.getDuration());
            return mediaPlayer.getDuration();
        } else {
            LogUtils.logDebug("mp3player totalLength flash = " + PlayerState.playStatus);
            return PlayerState.playStatus;
        }

    }

    @Override
    public void setOnPlayerStatusListener(PlayerController.PlayerListener listener) {
        playerListener = listener;
    }

    /**
     * Acts only on seeks started through seek(). A seek made while paused or prepared resumes
     * playback through play.
     */
    MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            LogUtils.logDebug("mp3player seek complete");
            if (seeking) {
                seeking = false;
                // In PLAYING, the timer restarts only if buffering-end has not already restarted
                // it. In PREPARED or PAUSED, play starts playback.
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
    };

    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            LogUtils.logDebug("mp3player completion");
            // The listener hears onCompleted first. Then stop moves the player to STOPPED and
            // sends onStopped, so a later play reloads the source.
            if (playerListener != null)
                playerListener.onCompleted();
            stop();
        }
    };


    /**
     * Returning true marks the error as handled, so MediaPlayer does not follow it with
     * onCompletion. The player is left STOPPED, so pause and stop do nothing and play resets it
     * and loads the source again; listeners get onStopped after onError.
     */
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            LogUtils.logDebug("mp3player Error: %d, %d", what, extra);
            // The status is set before onPlayError so that a listener reacting to onError already
            // sees STOPPED.
            status = PlayerController.PlayerStatus.STOPPED;
            onPlayError();
            if (playerListener != null)
                playerListener.onStopped();
            return true;
        }
    };

    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            LogUtils.logDebug("mp3player prepared");
            // The status must be PREPARED before play runs below, or play would only record the
            // request again in its PREPRARING branch.
            status = PlayerController.PlayerStatus.PREPARED;
            if (playerListener != null)
                playerListener.onPrepared();
            if (playWhenPrepared) {
                playWhenPrepared = false;
                play();
            }
        }
    };


    MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            LogUtils.logDebug("mp3player onBufferingUpdate: %d", percent);
            if (playerListener != null)
                playerListener.onBufferingUpdate(percent);
        }
    };


    MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            LogUtils.logDebug("mp3player Info: %d, %d", what, extra);
            // Buffering start stops the timer so that no ticks arrive while playback is stalled.
            // Buffering end restarts it only in PLAYING and only when no tick is pending, so a
            // paused player stays silent.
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
            // Returning false tells MediaPlayer the info event was not handled here.
            return false;
        }

    };


}
