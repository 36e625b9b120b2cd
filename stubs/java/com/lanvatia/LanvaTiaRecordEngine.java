// Stand-in for the speech-evaluation SDK's recording engine (vendor SDK, not served): no microphone and no evaluator; a recording is the silence of its length, scored 0.
package com.lanvatia;

import android.content.Context;
import android.os.SystemClock;

import com.lanvatia.listener.RecordListeners;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * startRecordAndFile starts the clock (volume 0: nothing is heard); stopRecordAndFile writes the
 * recording as a 16 kHz mono WAV file under the app's cache and answers the result
 * {sentenceId, coreType, duration (ms), overall, result: {overall, details: [{char, beginindex,
 * endindex, score}]}}, then the file's path.
 */
public class LanvaTiaRecordEngine {
    private static final int SAMPLE_RATE = 16000;
    private static LanvaTiaRecordEngine instance;
    private RecordListeners.RecordListener completeListener;
    private RecordListeners.VolumeListener volumeListener;
    private String sentenceId;
    private String coreType;
    private long startedAt;

    public static synchronized LanvaTiaRecordEngine getInstance() {
        if (instance == null) {
            instance = new LanvaTiaRecordEngine();
        }
        return instance;
    }

    public void setCompleteListener(RecordListeners.RecordListener listener) {
        completeListener = listener;
    }

    public void setVolumeListener(RecordListeners.VolumeListener listener) {
        volumeListener = listener;
    }

    public void startRecordAndFile(String sentenceId, String coreType) {
        this.sentenceId = sentenceId;
        this.coreType = coreType;
        startedAt = SystemClock.elapsedRealtime();
        if (volumeListener != null) {
            volumeListener.onVolume(0);
        }
    }

    /** An engine never initialised (ChiVoixOperate.init) has nowhere to write and answers nothing. */
    public void stopRecordAndFile() {
        Context context = ChiVoixOperate.getInstance().getContext();
        if (sentenceId == null || context == null) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - startedAt;
        File wave = new File(new File(context.getCacheDir(), "spoken"), sentenceId + ".wav");
        try {
            writeSilence(wave, (int) (duration * SAMPLE_RATE / 1000));
            JSONObject result = new JSONObject();
            result.put("sentenceId", sentenceId);
            result.put("coreType", coreType);
            result.put("duration", duration);
            result.put("overall", 0);
            // the same score under "result", with each word of the text (its first and last index) scored 0
            JSONArray details = new JSONArray();
            Matcher word = Pattern.compile("\\S+").matcher(sentenceId);
            while (word.find()) {
                details.put(new JSONObject().put("char", word.group()).put("beginindex", word.start())
                        .put("endindex", word.end() - 1).put("score", 0));
            }
            result.put("result", new JSONObject().put("overall", 0).put("details", details));
            sentenceId = null;
            if (completeListener != null) {
                completeListener.onResult(result.toString());
                completeListener.onWaveFileReady(wave.getAbsolutePath());
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void delete() {
        completeListener = null;
        volumeListener = null;
        synchronized (LanvaTiaRecordEngine.class) {
            instance = null;
        }
    }

    private static void writeSilence(File file, int samples) throws IOException {
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples * 2));
            out.write(new byte[samples * 2]);
        }
    }
}
