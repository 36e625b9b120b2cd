/*
 * Static facade over one process-wide player controller: each public static method forwards to the
 * single _MediaManager held by a lazily created instance. Callers set a source with setDataSource,
 * attach a view and listeners, then drive playback with start, pause, resume, seekTo, stop and
 * release. The nested interfaces are the callbacks that the controller fires for readiness,
 * buffering, completion, errors and progress.
 */
package com.meltavel.base.media;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.exoplayer2.ui.PlayerView;

public class MediaManager {

    /**
     * Assigned only in the constructor of the singleton, so all callers share one playback state.
     */
    private _MediaManager mInterMediaManager;

    private MediaManager() {
        mInterMediaManager = new _MediaManager();
    }

    /**
     * The first access to Holder triggers its class initialization, which the JVM runs once and
     * thread-safely.
     */
    private static _MediaManager get() {
        return Holder.sInstance.mInterMediaManager;
    }

    /**
     * @param context 需要用AppContext上下文 否则会内存泄漏
     * @param data    播放源
     */
    public static MediaManager setDataSource(@NonNull Context context, @NonNull String data) {
        get().setSourceData(context.getApplicationContext(), data);
        // Returns the shared singleton; every other public method is static.
        return Holder.sInstance;
    }

    public static void setOnPrepareListener(OnPrepareListener onPrepareListener) {
        get().setOnPrepareListener(onPrepareListener);
    }

    public static void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        get().setOnCompletionListener(onCompletionListener);
    }

    public static void setOnBufferingListener(OnBufferingListener onBufferingListener) {
        get().setOnBufferingListener(onBufferingListener);
    }

    public static void setOnErrorListener(OnErrorListener onErrorListener) {
        get().setOnErrorListener(onErrorListener);
    }

    public static void setOnProgressChangedListener(OnProgressChangedListener listener) {
        get().setOnProgressChangedListener(listener);
    }

    public static void seekTo(long position) {
        get().seekTo(position);
    }

    public static void start() {
        get().start();
    }

    public static void release() {
        get().release();
    }

    public static void resume() {
        get().resume();
    }

    public static void pause() {
        get().pause();
    }

    public static void stop() {
        get().stop();
    }

    public static void setLooping(boolean looping) {
        get().setLooping(looping);
    }

    public static void setDisPlay(PlayerView textureView) {
        get().setDisPlay(textureView);
    }

    public static void clearDisplay(PlayerView textureView) {
        get().clearDisplay(textureView);
    }

    public static boolean isPlaying() {
        return get().isPlaying();
    }

    public static boolean isPause() {
        return get().isPause();
    }

    private static class Holder {
        static MediaManager sInstance = new MediaManager();
    }

    /**
     * Fired each time the player reaches the ready state, not only the first time.
     */
    public interface OnPrepareListener {
        void onPrepared();
    }

    public interface OnBufferingListener {
        void onBuffering();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    /**
     * netError is true only when the failure's cause is an HTTP data source exception.
     */
    public interface OnErrorListener {
        void onError(boolean netError);
    }

    /**
     * Both values are in milliseconds and come from MediaPlayControl's timeline walk.
     */
    public interface OnProgressChangedListener {
        void onProgressChanged(long duration, long currentPosition);
    }

}
