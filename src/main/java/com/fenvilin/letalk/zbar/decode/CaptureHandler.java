/*
 * Control passes back and forth between the main-thread handler and a worker thread. A one-shot
 * preview frame goes to decodeHandler, which decodes it and posts decode_succeeded or
 * decode_failed back. On failure the next frame is requested; on success running drops to false,
 * so the loop stops until restart_preview. CameraManager must be initialised and its driver open
 * before construction, and the decode thread never reads running.
 */
package com.fenvilin.letalk.zbar.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.CaptureActivity;
import com.fenvilin.letalk.zbar.ZbarManager;
import com.fenvilin.letalk.zbar.camera.CameraManager;

/**
 * Drives the scan of CaptureActivity: starts the preview, decodes preview frames one at a time on
 * a worker thread (inside the activity's crop rectangle once it is known) and hands the first
 * text found to the activity. restart_preview starts scanning again after a result.
 */
public final class CaptureHandler extends Handler {

    private final CaptureActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private boolean running;

    public CaptureHandler(CaptureActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new HandlerThread("qr-decode");
        // The thread is started before getLooper, which returns null for a thread that is not yet
        // alive.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        CameraManager.get().startPreview();
        restartScan();
    }

    private void decode(byte[] data, int width, int height) {
        String text = null;
        if (data != null) {
            // The crop is used only when it is known, non-empty and inside the frame. For example,
            // in a 640x480 frame a crop with left 400 and width 300 fails 700 <= 640, so the whole
            // frame is scanned instead.
            if (activity.isCropReady() && activity.getCropWidth() > 0 && activity.getCropHeight() > 0
                    && activity.getCropLeft() + activity.getCropWidth() <= width
                    && activity.getCropTop() + activity.getCropHeight() <= height) {
                text = new ZbarManager().decode(data, width, height, true, activity.getCropLeft(),
                        activity.getCropTop(), activity.getCropWidth(), activity.getCropHeight());
            } else {
                text = new ZbarManager().decode(data, width, height, false, 0, 0, width, height);
            }
        }
        if (text != null) {
            // This runs on the decode thread; obtainMessage on this handler queues the result on
            // the main looper.
            obtainMessage(R.id.decode_succeeded, text).sendToTarget();
        } else {
            sendEmptyMessage(R.id.decode_failed);
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartScan();
        } else if (message.what == R.id.decode_succeeded) {
            // running drops the result of a frame that arrives after quit or after an earlier
            // success.
            if (running) {
                running = false;
                activity.onQrDecoded((String) message.obj);
            }
        } else if (message.what == R.id.decode_failed) {
            if (running) {
                // Only a failure requests another frame, so at most one frame is being decoded at
                // a time.
                CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
            }
        }
    }

    private void restartScan() {
        running = true;
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
    }

    /**
     * Stops scanning and the worker thread; the handler is not used afterwards.
     */
    public void quit() {
        running = false;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
        // Decode messages still pending on decodeHandler are discarded with the worker looper by
        // decodeThread.quit.
        removeMessages(R.id.restart_preview);
    }
}
