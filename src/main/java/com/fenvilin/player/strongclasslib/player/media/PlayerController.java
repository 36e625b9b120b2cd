/*
 * A contract shared by the audio and video players: load a URL, control playback, seek to and read
 * a position in milliseconds, read the total length, and receive state changes through one
 * PlayerListener.
 */
package com.fenvilin.player.strongclasslib.player.media;

public interface PlayerController {
    /*播放器的状态*/
    public enum PlayerStatus {
        /**
         * Mp3Player and Mp4Player never assign IDLE or BUFFERING; they report buffering through
         * listener callbacks instead.
         */
        INVALID, PREPRARING, PREPARED, PLAYING, PAUSED, STOPPED, IDLE, BUFFERING
    }

    void setDataSource(String url);

    void play();

    void pause();

    void stop();

    void release();

    void seek(int msec);

    int getPostion();

    int getTotalLength();

    PlayerStatus getStatus();

    void setOnPlayerStatusListener(PlayerListener listener);

    public interface PlayerListener {
        void onPrepared();
        void onCompleted();
        void onError();
        void onStopped();
        void onBufferingStart();
        void onBufferingEnd();
        void onSeekCompleted();
        void onPositionChanged(int position);
        void onPlaying();
        void onPaused();
        void onReleased();
        boolean onFullscreenRequested(boolean fullscreen);
        void onMuteChanged(boolean mute);
        void onRenderStart();
        void onBufferingUpdate(int percent);
    }
}
