/*
 * Copies logcat output into a file on a worker thread until stop is called or the output stream
 * ends. start moves the status from none to run and queues the task; stop sets a volatile finished
 * flag and wakes the reader; when the read loop exits the writer and reader are closed, the
 * process is destroyed and onFinish is posted to the UI thread, which moves the status to stop and
 * fires the callback. The status only moves forward, so a task object can be started once, and
 * start or stop calls in other states do nothing.
 */
package com.meltavel.log.dump;

import com.meltavel.log.listener.IDumpLogFinishCallback;
import com.meltavel.log.utils.ExecutorUtils;
import com.meltavel.log.utils.FileUtils;
import com.meltavel.log.watcher.Debugger;
import com.meltavel.log.watcher.DebuggerManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class DumpLogTask implements Runnable {
    private static final String TAG = "DumpLogTask";
    private static final int STATUS_NONE = 0;
    private static final int STATUS_RUN = 1;
    private static final int STATUS_STOP = 2;

    /**
     * Number of chars moved from logcat to the file per read.
     */
    private static final int BUFFER_SIZE = 4096;

    private final File mFile;
    private final Object mLock = new Object();
    private int mStatus;
    /**
     * Volatile so the worker's loop sees stop's write even when it checks the flag outside the
     * lock.
     */
    private volatile boolean mIsFinished = false;
    private String mOperateCMD;
    private IDumpLogFinishCallback mFinishCallback;

    public DumpLogTask(File file, int mode) {
        mFile = file;
        mStatus = STATUS_NONE;
        // mode 1 limits the dump to lines of the current process
        if (mode == DebuggerManager.TYPE_LOG_APP) {
            // For example, with pid 4321 the command becomes logcat -v threadtime | grep "(4321)";
            // any other mode copies the whole log in threadtime format.
            mOperateCMD = "logcat -v threadtime | grep \"(" + android.os.Process.myPid() + ")\"";
        } else {
            mOperateCMD = "logcat -v threadtime ";
        }
    }

    public void setFinishCallback(IDumpLogFinishCallback finishCallback) {
        mFinishCallback = finishCallback;
    }

    public void start() {
        Debugger.d(TAG, "start, mStatus is " + mStatus);
        // Only the first start queues the task; later calls are ignored.
        if (mStatus == STATUS_NONE) {
            mStatus = STATUS_RUN;
            ExecutorUtils.runOnWorkThread(this);
        }
    }

    public void stop() {
        Debugger.d(TAG, "stop, mStatus is " + mStatus);
        if (mStatus == STATUS_RUN) {
            // Setting the flag and notifying under the lock means the reader either sees the flag
            // in its locked check or is already waiting and is woken at once, rather than after
            // its one-second timeout.
            synchronized (mLock) {
                mIsFinished = true;
                mLock.notifyAll();
            }
        }
    }

    private void onFinish() {
        Debugger.d(TAG, "onFinish, mStatus is " + mStatus);
        // Only a running task moves to stop, so the callback fires at most once.
        if (mStatus == STATUS_RUN) {
            mStatus = STATUS_STOP;
            if (mFinishCallback != null) {
                mFinishCallback.onDumpLogFinish(this);
            }
        }
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        process();
        ExecutorUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onFinish();
            }
        });
    }

    private void process() {
        Debugger.d(TAG, "process");
        // On failure the method returns without writing, but run still posts onFinish, so the
        // callback still fires.
        if (!FileUtils.checkCreateParentFolder(mFile)) {
            Debugger.w(TAG, "process, failed to checkCreateParentFolder, mFile is " + mFile.getAbsolutePath());
            return;
        }
        PrintWriter out = null;
        try {
            // PrintWriter on a File creates it or truncates an existing one, so each dump starts
            // from an empty file.
            out = new PrintWriter(mFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (out != null) {
            Process p = null;
            BufferedReader reader = null;
            try {
                p = Runtime.getRuntime().exec(mOperateCMD);
                reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                char[] buf = new char[BUFFER_SIZE];
                boolean isReadFinished = false;
                while (!mIsFinished && !isReadFinished) {
                    // ready is checked first so the loop never blocks inside read and can still
                    // notice stop; with no data it waits up to one second on the lock and checks
                    // again.
                    if (reader.ready()) {
                        int len = reader.read(buf);
                        // read returns -1 at end of stream, which happens once the logcat process
                        // ends.
                        if (len >= 0) {
                            out.write(buf, 0, len);
                        } else {
                            isReadFinished = true;
                        }
                    } else {
                        // Waiting for new information
                        synchronized (mLock) {
                            // Checked again under the lock so a stop that arrived after the loop
                            // test does not cost a full wait.
                            if (!mIsFinished) {
                                try {
                                    mLock.wait(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the writer flushes buffered text to the file; destroy ends the logcat
                // process, which otherwise keeps running after the loop stops.
                FileUtils.closeQuietly(out);
                FileUtils.closeQuietly(reader);
                if (p != null) {
                    p.destroy();
                }
            }
        } else {
            Debugger.w(TAG, "process, out is null");
        }
    }
}
