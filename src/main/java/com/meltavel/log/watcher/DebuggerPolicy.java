/*
 * Runs a two-step logging sequence on the shared DebuggerManager. A public request asks the
 * manager to stop logging, and the listener then reacts to the manager's status callbacks, either
 * uploading the log or simply restarting logging. mStatus records which sequence is running, so
 * only one runs at a time, and each path that ends a sequence sets it back to TYPE_NONE. Sequences
 * only move forward when the listener from getDeveloperManagerListener receives the manager's
 * callbacks.
 */
package com.meltavel.log.watcher;

import android.content.Context;
import android.widget.Toast;

import com.meltavel.log.listener.IDeveloperManagerListener;
import com.meltavel.log.listener.IUploadResultListener;
import com.meltavel.resources.ResourceIds;

public class DebuggerPolicy {
    private static final String TAG = "DebuggerPolicy";

    private static final int TYPE_NONE = 0;

    /**
     *  上传，直接开启日志
     */
    private static final int TYPE_UPLOAD_AND_START = 1;

    /**
     * 停止，直接开启日志
     */
    private static final int TYPE_STOP_LOG_AND_START = 2;
    private Context mContext;

    /**
     * Which sequence is in progress; TYPE_NONE means idle, and only then are new requests
     * accepted.
     */
    private int mStatus = TYPE_NONE;

    /**
     * Optional; it is told the outcome only in the upload sequence, and null means no callback.
     */
    private IUploadResultListener mResultListener;

    DebuggerPolicy(Context context) {
        this.mContext = context;
    }

    public void uploadAndStart() {
        Debugger.d(TAG, "uploadAndStart");
        // A second request while a sequence is running is logged and dropped, not queued.
        if (mStatus != TYPE_NONE) {
            Debugger.w(TAG,
                    "uploadAndStart, error status, mStatus is " + mStatus);
            return;
        }
        // Set before the stop request so the callback that follows knows which sequence it belongs
        // to.
        mStatus = TYPE_UPLOAD_AND_START;
        DebuggerManager.getDefault().requestStopLogging();
    }

    public void stopLogAndStart() {
        Debugger.d(TAG, "stopLogAndStart");
        if (mStatus != TYPE_NONE) {
            Debugger.w(TAG,
                    "stopLogAndStart, error status, mStatus is " + mStatus);
            return;
        }
        mStatus = TYPE_STOP_LOG_AND_START;
        DebuggerManager.getDefault().requestStopLogging();
    }

    private final IDeveloperManagerListener mDeveloperManagerListener = new IDeveloperManagerListener() {

        @Override
        public void onDeveloperError(int error) {
            Debugger.e(TAG,
                    "onDeveloperError, error is " + error);
            // Any error ends the running sequence and logging is restarted either way, but only
            // the upload sequence reports failure through the toast and the result listener.
            if (mStatus == TYPE_UPLOAD_AND_START) {
                DebuggerManager.getDefault().requestStartLogging();
                Toast.makeText(mContext, mContext.getText(ResourceIds.StringIds.log_upload_failure),
                        Toast.LENGTH_SHORT).show();

                if (mResultListener != null) {
                    mResultListener.onUploadFail();
                }
            }
            if (mStatus == TYPE_STOP_LOG_AND_START) {
                DebuggerManager.getDefault().requestStartLogging();
            }
            // Reset even when idle, so an error never leaves a sequence stuck waiting.
            mStatus = TYPE_NONE;
        }

        @Override
        public void onDeveloperModeChanged(int oldStatus, int newStatus) {
            Debugger.d(TAG,
                    "onDeveloperModeChanged, oldStatus is " + oldStatus + ", newStatus is " + newStatus);
            // In the upload sequence, statuses other than STATUS_FILE_TAPED and STATUS_DONE leave
            // mStatus set, so the sequence waits for later callbacks.
            if (mStatus == TYPE_UPLOAD_AND_START) {
                // logging has stopped: upload the log
                if (newStatus == DebuggerManager.STATUS_FILE_TAPED) {
                    DebuggerManager.getDefault().requestUploadLog();
                }
                // upload has completed
                if (newStatus == DebuggerManager.STATUS_DONE) {
                    DebuggerManager.getDefault().requestStartLogging();
                    // Cleared before the toast and listener, so a new request made from
                    // onUpLoadSuccess is accepted.
                    mStatus = TYPE_NONE;
                    Toast.makeText(mContext, mContext.getText(ResourceIds.StringIds.log_upload_success), Toast.LENGTH_SHORT).show();

                    if (mResultListener != null) {
                        mResultListener.onUpLoadSuccess();
                    }
                }
            }

            // Unlike the upload branch, this sequence ends on its first mode change whatever the
            // new status is, and logging restarts only when that status is STATUS_FILE_TAPED.
            if (mStatus == TYPE_STOP_LOG_AND_START) {
                if (newStatus == DebuggerManager.STATUS_FILE_TAPED) {
                    DebuggerManager.getDefault().requestStartLogging();
                }
                mStatus = TYPE_NONE;
            }
        }
    };

    IDeveloperManagerListener getDeveloperManagerListener() {
        return mDeveloperManagerListener;
    }

    public void setOnIUploadResultListener(IUploadResultListener listener) {
        this.mResultListener = listener;
    }

}
