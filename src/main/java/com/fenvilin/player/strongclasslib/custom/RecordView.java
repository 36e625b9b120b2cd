/*
 * Toggles playback of a recording by tap. The first tap creates an Mp3Player for url and shows the
 * pause icon. The next tap, the end of playback or an error releases the player through stopPlay
 * and restores the play icon. A non-null mp3Player marks the playing state. Once the player is
 * prepared, its total length in whole seconds goes to the RecordViewListener.
 */
package com.fenvilin.player.strongclasslib.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.media.Mp3Player;
import com.fenvilin.player.strongclasslib.player.media.PlayerController;

/**
 * A voice memo: a tap plays the recording at url, another tap stops it; its length goes to the listener.
 */
public class RecordView extends ImageView implements View.OnClickListener, PlayerController.PlayerListener {

    public interface RecordViewListener {
        void onTimeChanged(int seconds);
    }

    private String url;
    private boolean canClick = true;
    /**
     * Non-null only while playing; each play makes a fresh player, which stopPlay releases.
     */
    private Mp3Player mp3Player;
    private RecordViewListener listener;

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.btn_oral_native_speek_play);
        setOnClickListener(this);
    }

    public void setUrl(String url) {
        // Any playback of the previous url stops first, so a player never outlives the address it
        // was made for.
        stopPlay();
        this.url = url;
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    public void setIRcordViewListener(RecordViewListener listener) {
        this.listener = listener;
    }

    public PlayerController getMp3Player() {
        return mp3Player;
    }

    public void stopPlay() {
        if (mp3Player != null) {
            mp3Player.release();
            mp3Player = null;
        }
        setImageResource(R.drawable.btn_oral_native_speek_play);
    }

    @Override
    public void onClick(View v) {
        // A tap does nothing while clicking is turned off or no url is set.
        if (!canClick || TextUtils.isEmpty(url)) return;
        if (mp3Player != null) {
            stopPlay();
            return;
        }
        mp3Player = new Mp3Player(getContext());
        mp3Player.setOnPlayerStatusListener(this);
        mp3Player.setDataSource(url);
        mp3Player.play();
        setImageResource(R.drawable.btn_oral_native_speek_pause);
    }

    @Override
    public void onPrepared() {
        // Milliseconds are cut to whole seconds, so 65400 becomes 65. The null check guards
        // against the player having been released by then.
        if (listener != null && mp3Player != null) listener.onTimeChanged(mp3Player.getTotalLength() / 1000);
    }

    @Override
    public void onCompleted() {
        stopPlay();
    }

    @Override
    public void onError() {
        stopPlay();
    }

    @Override public void onStopped() {}
    @Override public void onBufferingStart() {}
    @Override public void onBufferingEnd() {}
    @Override public void onSeekCompleted() {}
    @Override public void onPositionChanged(int position) {}
    @Override public void onPlaying() {}
    @Override public void onPaused() {}
    @Override public void onReleased() {}
    @Override public boolean onFullscreenRequested(boolean fullscreen) { return false; }
    @Override public void onMuteChanged(boolean mute) {}
    @Override public void onRenderStart() {}
    @Override public void onBufferingUpdate(int percent) {}
}
