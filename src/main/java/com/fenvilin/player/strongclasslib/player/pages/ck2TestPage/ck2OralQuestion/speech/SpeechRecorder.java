/*
 * A process-wide singleton wrapping the speech-evaluation engine singletons. setContext must run
 * once with a context to start the engine before startRecording is called. startRecording
 * registers fresh volume and result listeners on the engine and starts a take. stopRecording ends
 * the take, after which the result and the recorded file arrive through the evaluation callback.
 * The recording flag keeps a stop from reaching the engine when no take is running, and destroy
 * drops every listener.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2OralQuestion.speech;

import android.content.Context;

import com.lanvatia.ChiVoixOperate;
import com.lanvatia.LanvaTiaRecordEngine;
import com.lanvatia.listener.RecordListeners;

/**
 * The oral question's recorder: drives the speech-evaluation engine and hands its volume, its
 * score JSON and the recorded file on to the question.
 */
public class SpeechRecorder {

    public interface VolumeListener {
        void onVolumeChanged(double volume);

        void onRecordStopped();
    }

    public interface MessageListener {
        void onMessage(String message);
    }

    public interface EvaluationCallback {
        void onEvaluationResult(String json);

        void onAudioSaved(String file);
    }

    /**
     * getInstance creates this lazily under the class lock.
     */
    private static SpeechRecorder instance;
    private Context context;
    private String coreType = "";
    /**
     * True only between a successful engine start and the next stopRecording.
     */
    private boolean recording;
    private VolumeListener volumeListener;
    private MessageListener messageListener;
    private EvaluationCallback evaluationCallback;

    public static synchronized SpeechRecorder getInstance() {
        if (instance == null) {
            instance = new SpeechRecorder();
        }
        return instance;
    }

    /** The first context starts the engine. */
    public void setContext(Context ctx) {
        if (context == null && ctx != null) {
            // Only the application context is kept, because the singleton outlives any single
            // screen. Later calls with another context change nothing.
            context = ctx.getApplicationContext();
            ChiVoixOperate.getInstance().init(context, "");
        }
    }

    public void setCoreType(String coreType) {
        this.coreType = coreType;
    }

    public void setVolumeListener(VolumeListener listener) {
        volumeListener = listener;
    }

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public void setEvaluationCallback(EvaluationCallback callback) {
        evaluationCallback = callback;
    }

    /** Records text to be scored as coreType (word or sentence); throws when no context started the engine. */
    public void startRecording(String coreType, String text) {
        if (context == null) {
            throw new IllegalStateException("SpeechRecorder has no context");
        }
        this.coreType = coreType;
        LanvaTiaRecordEngine engine = LanvaTiaRecordEngine.getInstance();
        // The listeners are set again on every take. They read this object's listener fields when
        // the engine calls them, so a listener swapped mid-take still gets the events.
        engine.setVolumeListener(new RecordListeners.VolumeListener() {
            @Override
            public void onVolume(double volume) {
                if (volumeListener != null) volumeListener.onVolumeChanged(volume);
            }
        });
        engine.setCompleteListener(new RecordListeners.RecordListener() {
            @Override
            public void onResult(String result) {
                if (evaluationCallback != null) evaluationCallback.onEvaluationResult(result);
            }

            @Override
            public void onWaveFileReady(String path) {
                if (evaluationCallback != null) evaluationCallback.onAudioSaved(path);
            }
        });
        try {
            engine.startRecordAndFile(text, this.coreType);
            recording = true;
        } catch (RuntimeException e) {
            recording = false;
            if (messageListener != null) messageListener.onMessage(e.getMessage());
            if (volumeListener != null) volumeListener.onRecordStopped();
        }
    }

    /** Ends the take; the engine then reports the score and the file. */
    public void stopRecording() {
        if (!recording) return;
        recording = false;
        // The volume listener is cleared before stopping, so no volume reaches the question after
        // the stop. The complete listener stays set so the score and the file still arrive.
        LanvaTiaRecordEngine.getInstance().setVolumeListener(null);
        LanvaTiaRecordEngine.getInstance().stopRecordAndFile();
    }

    public void destroy() {
        stopRecording();
        LanvaTiaRecordEngine.getInstance().setCompleteListener(null);
        volumeListener = null;
        messageListener = null;
        evaluationCallback = null;
    }
}
