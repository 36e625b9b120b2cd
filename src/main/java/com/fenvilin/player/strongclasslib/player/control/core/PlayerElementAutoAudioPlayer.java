/*
 * Plays an MP3 with no visible controls and reports over EventBus as CountInfo events: 1 when the
 * track is prepared and 2 when it completes. stop() starts playback. It first posts CountInfo(1)
 * if PlayManager reports PLAYING, and it sets the data source when the controller has none.
 * pause() stops and releases the controller but keeps the reference, while resume() and reset()
 * release it and drop it, so a later stop() plays nothing.
 */
package com.fenvilin.player.strongclasslib.player.control.core;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvilin.player.strongclasslib.common.AppConfig;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.control.PlayerElement;
import com.fenvilin.player.strongclasslib.player.cache.PlayManager;
import com.fenvilin.player.strongclasslib.player.data.CountInfo;
import com.fenvilin.player.strongclasslib.player.media.Mp3Player;
import com.fenvilin.player.strongclasslib.player.media.PlayerController;
import com.fenvilin.player.strongclasslib.player.media.PlayerController.PlayerListener;
import com.fenvilin.player.strongclasslib.player.media.PlayerController.PlayerStatus;
import com.fenvilin.player.strongclasslib.player.model.PositionedElement;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.LogUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import de.greenrobot.event.EventBus;

import org.w3c.dom.Element;

public class PlayerElementAutoAudioPlayer extends PlayerElement implements Pausable {
    /**
     * Created in the constructor and set to null only by reset(); start() releases it without
     * clearing the field.
     */
    protected PlayerController mediaPlayer;
    protected String url = "";
    private PlayerListener statusListener = new PlayerListener() {
        @Override
        public void onPlaying() {
        }

        @Override
        public void onCompleted() {
            // Posted once per completed track; onPrepared posts 1 instead.
            EventBus.getDefault().post(new CountInfo(2));
        }

        @Override
        public void onPrepared() {
            EventBus.getDefault().post(new CountInfo(1));
        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onReleased() {

        }

        @Override
        public void onBufferingStart() {
        }

        @Override
        public void onBufferingEnd() {
        }

        @Override
        public void onSeekCompleted() {
        }

        @Override
        public void onRenderStart() {
        }

        @Override
        public void onError() {
        }

        @Override
        public boolean onFullscreenRequested(boolean isServer) {
            return false;
        }

        @Override
        public void onBufferingUpdate(int what) {
        }

        @Override
        public void onPositionChanged(int time) {
            LogUtils.logDebug("mp3 time:" + time);
        }


        @Override
        public void onPaused() {
        }

        @Override
        public void onMuteChanged(boolean isServer) {
        }
    };

    public PlayerElementAutoAudioPlayer(Context context) {
        this(context, null);
    }

    public PlayerElementAutoAudioPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerElementAutoAudioPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPlayer();
    }

    private void initPlayer() {
        mediaPlayer = new Mp3Player(getContext());
        mediaPlayer.setOnPlayerStatusListener(statusListener);
    }

    @Override
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    @Override
    public void loadFromXml(Element element) {
        super.loadFromXml(element);
        url = XmlUtils.getChildText(element, "url");
        // Local mode rewrites the URL to a file under the player view's save path, and does so
        // only when a player view is present.
        if (AppConfig.isLocal && PlayerState.playerActivity != null && PlayerState.playerActivity.getPlayerView() != null) {
            url = FileUtils2.getLocalFile(PlayerState.playerActivity.getPlayerView().getSavePath(), url).getPath();
        }
    }

    @Override
    public void stop() {
        // Reads the status of the PlayManager singleton, not this element's controller, so this
        // post is independent of the play call below.
        if (PlayManager.getInstance().getStatus() == PlayerStatus.PLAYING) {
            EventBus.getDefault().post(new CountInfo(1));
        }
        if (mediaPlayer != null) {
            // The data source is set only while the status is INVALID. play() is called in every
            // status, including PLAYING.
            if (mediaPlayer.getStatus() == PlayerStatus.INVALID) {
                mediaPlayer.setDataSource(url);
            }
            mediaPlayer.play();
        }
    }

    @Override
    public void resume() {
        super.resume();
        // After super.resume(), the controller is stopped, released and cleared, so a later stop()
        // finds no controller and does nothing.
        this.reset();
    }

    @Override
    public void pause() {
        // Delegates to start(), which stops and releases the controller but leaves the field set.
        this.start();
    }

    @Override
    public void setBaseInfo(PositionedElement baseInfo) {
        // Plain assignment to the inherited field; getBaseInfo returns the same object.
        this.baseInfo = baseInfo;
    }

    @Override
    public PositionedElement getBaseInfo() {
        return baseInfo;
    }
}
