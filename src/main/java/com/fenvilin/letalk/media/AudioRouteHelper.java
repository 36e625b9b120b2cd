package com.fenvilin.letalk.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 语音播放: plays one voice message at a time and remembers which one, so a chat row can show
 * whether its clip is the one playing. Route type 0 is the loudspeaker, 1 the earpiece.
 */
public class AudioRouteHelper {

    public interface OnPlayFinishListener {
        void onFinish();
    }

    private static final AudioRouteHelper instance = new AudioRouteHelper();

    private MediaPlayer player;
    private String currentPath;
    private int currentMsgId;
    private OnPlayFinishListener finishListener;

    public static AudioRouteHelper getInstance() {
        return instance;
    }

    private AudioRouteHelper() {
    }

    public int getRouteType(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION && !audioManager.isSpeakerphoneOn() ? 1 : 0;
    }

    /**
     * Sets where voice plays: 0 the loudspeaker, 1 the earpiece.
     */
    public void setRouteType(Context context, int routeType) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(routeType == 1 ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(routeType == 0);
    }

    public void setOnPlayFinishListener(OnPlayFinishListener listener) {
        this.finishListener = listener;
    }

    /**
     * Stops any clip still playing, then plays the file at path. A file that cannot be played ends
     * at once as if it had finished.
     */
    public void play(int msgId, String path, Context context) {
        stop();
        currentMsgId = msgId;
        currentPath = path;
        player = new MediaPlayer();
        player.setAudioStreamType(getRouteType(context) == 1 ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            stop();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Ends the clip playing, if any, and tells the finish listener.
     */
    public void stop() {
        if (player == null) {
            return;
        }
        player.release();
        player = null;
        currentPath = null;
        currentMsgId = 0;
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public int getCurrentMsgId() {
        return currentMsgId;
    }
}
