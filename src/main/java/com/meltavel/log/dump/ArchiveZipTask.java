/*
 * Packs the log, memory, info and exception files of a shared storage container, plus its list of
 * extra files when asked to, into one zip file on a background thread, then reports success or
 * failure to the listener on the UI thread. run sets background priority, resets the error code,
 * builds the archive and posts doFinish, so mError is written on the worker thread and read later
 * in the posted callback. A file that is missing, not a regular file or fails to copy is skipped
 * and does not fail the archive; an IOException while opening or closing the zip stream is what
 * marks the task as failed.
 */
package com.meltavel.log.dump;

import android.os.Process;

import com.meltavel.log.listener.IArchiveZipListListener;
import com.meltavel.log.utils.ExecutorUtils;
import com.meltavel.log.utils.FileUtils;
import com.meltavel.log.watcher.DebuggerManager;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ArchiveZipTask implements Runnable {
    private static final String TAG = "ArchiveZipTask";

    private static final int ERROR_NONE = 0;
    /**
     * Passed to onArchiveZipFailure as the error code when generateZipArchive returns false.
     */
    private static final int ERROR_TAPE = 1;

    private final DebuggerManager.StorageContainer mContainer;
    private final boolean mShouldIncludeExternalFiles;

    private int mError = ERROR_NONE;
    private IArchiveZipListListener mTaskListener;

    public ArchiveZipTask(DebuggerManager.StorageContainer container, boolean shouldIncludeExternalFiles) {
        mContainer = container;
        mShouldIncludeExternalFiles = shouldIncludeExternalFiles;
    }

    public void setArchiveZipFinishCallback(IArchiveZipListListener callback) {
        mTaskListener = callback;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Reset on each run so a task run again does not report an earlier failure.
        mError = ERROR_NONE;
        if (!generateZipArchive()) {
            mError = ERROR_TAPE;
        }
        ExecutorUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doFinish();
            }
        });
    }

    private void doFinish() {
        // With no listener the result is simply dropped.
        if (mTaskListener != null) {
            if (mError == ERROR_NONE) {
                mTaskListener.onArchiveZipSuccess(this);
            } else {
                mTaskListener.onArchiveZipFailure(this, mError);
            }
        }
    }

    private boolean generateZipArchive() {
        boolean success = false;
        // The parent folder must exist before the stream is opened on the zip path.
        FileUtils.checkCreateParentFolder(mContainer.mZipFile);
        ZipOutputStream out = null;
        try {
            out = FileUtils.newZipOutputStream(mContainer.mZipFile);
            writeTapeElements(out);
            // Closed inside the try so that a failure while finishing the zip is caught and leaves
            // success false; closeQuietly in finally covers the paths where an earlier step threw.
            out.close();
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(out);
        }
        return success;
    }

    private void writeTapeElements(ZipOutputStream out) {
        // Entries go in this order: the four fixed files, then the extra files in list order.
        takeArchiveFile(out, mContainer.mLogFile);
        takeArchiveFile(out, mContainer.mMemFile);
        takeArchiveFile(out, mContainer.mInfoFile);
        takeArchiveFile(out, mContainer.mExcFile);
        if (mShouldIncludeExternalFiles) {
            for (File file : mContainer.mIncludeFileList) {
                takeArchiveFile(out, file);
            }
        }
    }

    private void takeArchiveFile(ZipOutputStream out, File file) {
        if (file != null && file.isFile()) {
            // Entries are named by file name only, so two files with the same name in different
            // folders give a duplicate entry, which putNextEntry rejects with a ZipException that
            // the catch below swallows, skipping the second file.
            ZipEntry en = new ZipEntry(file.getName());
            try {
                out.putNextEntry(en);
                // The inner finally closes the entry even when copying fails, so the next
                // putNextEntry starts from a closed entry.
                try {
                    FileUtils.writeFile(file, out);
                } finally {
                    out.closeEntry();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
