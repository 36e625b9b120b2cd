/*
 * Plays two short feedback clips, one for right and one for wrong answers, through a SoundPool on
 * the music stream. init must run before playRight or playWrong, since it creates the pool, reads
 * the maximum music volume and loads both clips. release frees the pool and drops the shared
 * instance, so a later getInstance starts fresh.
 */
package com.fenvilin.player.strongclasslib.player.cache;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.fenvilin.player.strongclasslib.R;

public class SoundPlayer {

    //标志：控制权标志
    private static boolean constructing = true;
    //唯一实例,单例模式，方便各种地方取得这个对象，便于使用
    private static SoundPlayer instance = null;

    /**
     * Null before init and after release.
     */
    private SoundPool soundPool;

    private AudioManager audioManager;
    private int maxVolume;
    /**
     * These ids come from SoundPool.load, which loads in the background, so a play right after
     * init may be silent until loading finishes.
     */
    private int rightSoundId;
    private int wrongSoundId;
    private Context context;

    public SoundPlayer() {
        //只能通过getInstance()获取实例
        if (constructing) {
            throw new Error("\u53ea\u80fd\u7528getInstance()\u6765\u83b7\u53d6\u5b9e\u4f8b");
        }
    }

    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            constructing = false;
            instance = new SoundPlayer();
            constructing = true;
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Stored once here; playRight and playWrong divide the current level by it.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Allows up to 7 overlapping sounds on the music stream.
        soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 5);
        rightSoundId = soundPool.load(context, R.raw.ans_right_sound, 1);
        wrongSoundId = soundPool.load(context, R.raw.ans_wrong_sound, 1);
    }

    public void playRight() {
        // Volume follows the music stream level, with a floor of 0.05. Level 6 of 15 gives 0.4,
        // and level 0 still gives 0.05.
        float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) maxVolume;
        if (volume < 0.05) {
            volume = 0.05f;
        }
        // Plays at equal left and right volume with priority 0, no loop and normal rate 1.
        soundPool.play(rightSoundId, volume, volume, 0, 0, 1);
    }

    public void playWrong() {
        // Uses the same volume rule as playRight.
        float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) maxVolume;
        if (volume < 0.05) {
            volume = 0.05f;
        }
        soundPool.play(wrongSoundId, volume, volume, 0, 0, 1);
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // Dropping the instance makes the next getInstance build a new object that needs init
        // again.
        instance = null;
    }
}
