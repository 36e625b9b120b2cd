/*
 * Drives one capture at a time. It starts a log dump task and a memory dump task, then prepares a
 * file list, zips the working directory and can upload the result. Each task reports through a
 * callback field that advances mStatus: RECORD, FILE_PREPARING, FILE_PREPARED, FILE_TAPING and
 * FILE_TAPED, then PUSH and DONE. Status changes and error codes are passed to an optional
 * listener obtained from DebuggerPolicy. Every callback first compares the reporting task with the
 * current task field, so results from replaced tasks are ignored. init must succeed before
 * startLogs or uploadLogs do anything.
 */
package com.meltavel.log.watcher;

import android.content.Context;
import android.text.TextUtils;

import com.meltavel.log.cache.CacheInspect;
import com.meltavel.log.cache.CrashHandler;
import com.meltavel.log.dump.ArchiveZipTask;
import com.meltavel.log.dump.DumpFileTask;
import com.meltavel.log.dump.DumpLogTask;
import com.meltavel.log.dump.DumpMemTask;
import com.meltavel.log.dump.DumpUploadTask;
import com.meltavel.log.listener.IArchiveZipListListener;
import com.meltavel.log.listener.IDeveloperManagerListener;
import com.meltavel.log.listener.IDumpLogFinishCallback;
import com.meltavel.log.listener.IDumpMemFinishCallback;
import com.meltavel.log.listener.IPrepareFileListListener;
import com.meltavel.log.listener.IUploadResultListener;
import com.meltavel.log.listener.IUploadTaskListener;
import com.meltavel.log.utils.ExecutorUtils;
import com.meltavel.log.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @ClassName: DebuggerManager
 */
public class DebuggerManager {

    private static final String TAG = "DebuggerManager";

    /**
     * Error codes are distinct bit values, but they are assigned rather than OR-ed, so mLastError
     * holds at most one code; 0 means no error.
     */
    public static final int ERROR_DEFAULT        = 0x0000_0000;

    public static final int ERROR_DUMPLOG        = 0x0000_0002;
    public static final int ERROR_DUMPMEM        = 0x0000_0004;
    public static final int ERROR_COMPRESS       = 0x0000_0008;
    public static final int ERROR_IDENTIFY       = 0x0000_0010;
    public static final int ERROR_UPLOADS        = 0x0000_0020;

    public static final int STATUS_NONE          = 0x0000_0000;

    /**
     * Status values follow pipeline order. requestStartLogging accepts only NONE, FILE_TAPED and
     * DONE as points from which to start.
     */
    public static final int STATUS_RECORD        = 0x0000_0001;

    public static final int STATUS_FILE_PREPARING= 0x0000_0002;
    public static final int STATUS_FILE_PREPARED = 0x0000_0003;
    public static final int STATUS_FILE_TAPING   = 0x0000_0004;
    public static final int STATUS_FILE_TAPED    = 0x0000_0005;

    public static final int STATUS_PUSH          = 0x0000_0006;
    public static final int STATUS_DONE          = 0x0000_0007;

    /**
     * Passed to DumpLogTask as its log type; init stores the caller's value, and ALL applies until
     * then.
     */
    public static final int TYPE_LOG_APP         = 0x0000_0001;
    public static final int TYPE_LOG_ALL         = 0x0000_0002;

    /**
     * Name of the subdirectory, under the chosen cache directory, that holds every capture's
     * working directory.
     */
    private static final String LOG_FILE = "log";

    /**
     * volatile so that the instance published by the double-checked locking in getDefault is seen
     * fully built by threads that skip the lock.
     */
    private static volatile DebuggerManager sDebuggerManager;

    private Context mContext;

    /**
     * Makes requestStopLogging act once per recording; requestStartLogging resets it.
     */
    private boolean mRequestFinishLogging = false;
    private int mStatus = STATUS_NONE;
    private int mLastError = ERROR_DEFAULT;
    private StorageContainer mStorageContainer;
    private boolean mIsMemExportExcel = true;
    private boolean mIncludeExternalFiles = true;
    private int mLogOutType = TYPE_LOG_ALL;

    private File mDataDir;
    private String mAppToken;
    private String mEmailContent;

    private DumpFileTask mDumpFileTask;

    private DumpLogTask mLogTask;

    private DumpMemTask mMemTask;
    /**
     * Set by the two dump callbacks. The prepare stage, or error finalization, waits until both
     * are true.
     */
    private boolean mLogFinish;
    private boolean mMemFinish;

    private ArchiveZipTask mArchiveZipTask;
    private DumpUploadTask mUploadTask;
    /**
     * Becomes true only after the log directory exists. startLogs and uploadLogs return early
     * while it is false.
     */
    private AtomicBoolean mIsInitialized = new AtomicBoolean(false);

    private DebuggerPolicy mDebuggerPolicy;
    private IDeveloperManagerListener mDeveloperListener;

    private CrashHandler mCrashHandler;

    /**
     * Log completion never sets an error itself. It continues the pipeline when no error is
     * recorded, otherwise it lets checkMeetTaskError end a recording the mem dump already failed.
     */
    private final IDumpLogFinishCallback mDumpLogFinishCallback = new IDumpLogFinishCallback() {
        @Override
        public void onDumpLogFinish(DumpLogTask dumpLogTask) {
            if (mLogTask == dumpLogTask) {
                Debugger.d(TAG, "onDumpLogFinish");
                mLogFinish = true;
                mLogTask = null;
                if (mLastError == ERROR_DEFAULT) {
                    checkStartPrepareTask();
                } else {
                    checkMeetTaskError();
                }
            }
        }
    };

    /**
     * Acts only while still in RECORD. Example: the mem dump fails while the log dump runs, so
     * mLastError becomes ERROR_DUMPMEM but checkMeetTaskError waits. When the log task finishes,
     * its callback sees the error, status drops to NONE and ERROR_DUMPMEM is reported.
     */
    private final IDumpMemFinishCallback mDumpMemFinishCallback = new IDumpMemFinishCallback() {
        @Override
        public void onDumpMemFinish(DumpMemTask dumpMemTask, boolean isSuccess) {
            if (mMemTask == dumpMemTask) {
                Debugger.d(TAG, "onDumpMemFinish");
                mMemFinish = true;
                mMemTask = null;
                if (mStatus == STATUS_RECORD) {
                    if (mLastError == ERROR_DEFAULT) {
                        if (isSuccess) {
                            checkStartPrepareTask();
                        } else {
                            mLastError = ERROR_DUMPMEM;
                            checkMeetTaskError();
                        }
                    } else {
                        checkMeetTaskError();
                    }
                }
            }
        }
    };

    /**
     * A finish that arrives in any status other than FILE_PREPARING is dropped, and the task
     * reference is kept. Otherwise status becomes FILE_PREPARED and archiving starts at once.
     */
    private final IPrepareFileListListener mPrepareFileListener = new IPrepareFileListListener() {
        @Override
        public void onPrepareFileListFinish(DumpFileTask dumpFileTask) {
            if (mDumpFileTask == dumpFileTask) {
                Debugger.d(TAG, "onPrepareFileListFinish");
                if (mStatus == STATUS_FILE_PREPARING) {
                    mStatus = STATUS_FILE_PREPARED;
                    mDumpFileTask = null;
                    if (mDeveloperListener != null) {
                        mDeveloperListener.onDeveloperModeChanged(STATUS_FILE_PREPARING,STATUS_FILE_PREPARED);
                    }
                    checkStartArchiveTask();
                }
            }
        }
    };

    /**
     * Success and failure both end in FILE_TAPED, so requestStartLogging and canPushLogging treat
     * them alike; only mLastError (ERROR_COMPRESS) tells them apart.
     */
    private final IArchiveZipListListener mArchiveZipListListener = new IArchiveZipListListener() {
        @Override
        public void onArchiveZipSuccess(ArchiveZipTask archiveZipTask) {
            if (mArchiveZipTask == archiveZipTask) {
                if (mStatus == STATUS_FILE_TAPING) {
                    Debugger.d(TAG, "onArchiveZipSuccess");
                    mArchiveZipTask = null;
                    mLastError = ERROR_DEFAULT;
                    mStatus = STATUS_FILE_TAPED;
                    if (mDeveloperListener != null) {
                        mDeveloperListener.onDeveloperModeChanged(STATUS_FILE_TAPING,STATUS_FILE_TAPED);
                    }
                }
            }
        }

        @Override
        public void onArchiveZipFailure(ArchiveZipTask archiveZipTask, int error) {
            if (mArchiveZipTask == archiveZipTask) {
                if (mStatus == STATUS_FILE_TAPING) {
                    Debugger.d(TAG, "onArchiveZipFailure");
                    mArchiveZipTask = null;
                    mLastError = ERROR_COMPRESS;
                    mStatus = STATUS_FILE_TAPED;
                    if (mDeveloperListener != null) {
                        mDeveloperListener.onDeveloperError(mLastError);
                        mDeveloperListener.onDeveloperModeChanged(STATUS_FILE_TAPING,
                            mStatus);
                    }
                }
            }
        }
    };

    /**
     * Both outcomes move PUSH to DONE, from which a new recording may start. Failure also sets
     * ERROR_UPLOADS and reports it before the status change.
     */
    private final IUploadTaskListener mUploadTaskListener = new IUploadTaskListener() {
        @Override
        public void onUploadSuccess(DumpUploadTask uploadTask) {
            if (mUploadTask == uploadTask) {
                if (mStatus == STATUS_PUSH) {
                    Debugger.d(TAG, "onUploadSuccess");
                    mUploadTask = null;
                    mStatus = STATUS_DONE;
                    mLastError = ERROR_DEFAULT;
                    if (mDeveloperListener != null) {
                        mDeveloperListener.onDeveloperModeChanged(STATUS_PUSH,
                            mStatus);
                    }
                }
            }
        }

        @Override
        public void onUploadFailure(DumpUploadTask uploadTask, int error) {
            // Logged before the identity check, so failures from replaced tasks still show up in
            // the log.
            Debugger.d(TAG, "onUploadFailure, error is " + error);
            if (mUploadTask == uploadTask) {
                if (mStatus == STATUS_PUSH) {
                    mUploadTask = null;
                    mStatus = STATUS_DONE;
                    mLastError = ERROR_UPLOADS;
                    if (mDeveloperListener != null) {
                        mDeveloperListener.onDeveloperError(mLastError);
                        mDeveloperListener.onDeveloperModeChanged(STATUS_PUSH,
                            mStatus);
                    }
                }
            }
        }
    };

    /**
     * @Description: make sure only one instance exists.
     */
    public static DebuggerManager getDefault() {
        if (sDebuggerManager == null) {
            synchronized (DebuggerManager.class) {
                if (sDebuggerManager == null) {
                    sDebuggerManager = new DebuggerManager();
                }
            }
        }
        return sDebuggerManager;
    }

    private DebuggerManager() {

    }

    /**
     * Initialize.
     */
    public synchronized void init(Context context, int logType) {
        // Runs at most once. A failed directory creation or a missing cache path leaves it
        // uninitialized, so a later call can retry.
        if (!mIsInitialized.get()) {
            // Keeping the application context stops the long-lived singleton from referencing a
            // shorter-lived context.
            mContext = context.getApplicationContext();
            // Stored before the directory check; a retry after a failed init overwrites it.
            mLogOutType = logType;
            String parentDirPath = buildParentPath();
            Debugger.d(TAG, "init, parentDirPath is " + parentDirPath);
            if (!TextUtils.isEmpty(parentDirPath)) {
                mDataDir = new File(parentDirPath, LOG_FILE);
                boolean ret = FileUtils.checkCreateDirectory(mDataDir);
                if (!ret) {
                    Debugger.e(TAG, "init, failed to mkdirs, parentDirPath is " + parentDirPath);
                    mDataDir = null;
                } else {
                    // The flag is set only here, so the policy, listener, cache inspection and
                    // crash handler are created once per instance.
                    mIsInitialized.set(true);
                    mDebuggerPolicy = new DebuggerPolicy(mContext);
                    mDeveloperListener = mDebuggerPolicy.getDeveloperManagerListener();
                    //Cache check
                    ExecutorUtils.runOnWorkThread(new CacheInspect(mContext,mDataDir));
                    //Crash
                    mCrashHandler = new CrashHandler();
                    mCrashHandler.catchException();
                }
            }
        } else {
            Debugger.w(TAG, "init, has been initialized!");
        }
    }

    /**
     * set app token
     */
    public void setAppToken(String token) {
        mAppToken = token;
    }

    /**
     * get app token
     */
    public String getAppToken() {
        return mAppToken;
    }

    /**
     * set email content
     */
    public void setEmailContent(String emailContent) {
        mEmailContent = emailContent;
    }

    /**
     * get email content
     */
    public String getEmailContent() {
        return mEmailContent;
    }

    /**
     * @param isMemExportExcel is true when need export excel file for mem info
     */
    public void setMemExportExcel(boolean isMemExportExcel) {
        // Read when a recording starts, so a change during a recording affects only the next
        // DumpMemTask.
        mIsMemExportExcel = isMemExportExcel;
    }

    /**
     * get the log cache directory
     */
    public File getParentCacheDir() {
        // Null before a successful init and after a failed directory creation.
        return mDataDir;
    }

    /**
     * @param includeExternalFiles is true when need external files also compressed
     */
    public void setIncludeExternalFiles(boolean includeExternalFiles) {
        // Read when the archive task is created, so a change applies to the next zip step.
        mIncludeExternalFiles = includeExternalFiles;
    }

    /**
     * @Description: Logic for start all of logs.
     */
    public synchronized void startLogs() {
        Debugger.d(TAG, "startLogs, mStatus is " + mStatus);
        if (!mIsInitialized.get()) {
            Debugger.w(TAG, "startLogs, IsInitialized. is  false!");
            return;
        }
        // Runs under the instance lock; requestStartLogging itself rejects a start while a capture
        // is in progress.
        requestStartLogging();
    }

    /**
     * @Description: Logic for upload of logs.
     */
    public synchronized void uploadLogs(IUploadResultListener resultListener) {
        Debugger.d(TAG, "uploadLogs, mStatus is " + mStatus);
        if (!mIsInitialized.get()) {
            Debugger.w(TAG, "uploadLogs, IsInitialized. is  false!");
            return;
        }
        if (mDebuggerPolicy == null) {
            Debugger.w(TAG, "uploadLogs, mDebuggerPolicy is null!");
            return;
        }
        // The result listener is handed to the policy before uploadAndStart is called.
        mDebuggerPolicy.setOnIUploadResultListener(resultListener);
        mDebuggerPolicy.uploadAndStart();
    }

    /**
     * Logic for push file now.
     * Notice: only call when in {@link DebuggerManager#STATUS_FILE_TAPED} status.
     */
    void requestUploadLog() {
        Debugger.d(TAG, "requestUploadLog, mStatus is " + mStatus);
        if (!canPushLogging()) {
            return;
        }
        // Clears an earlier compress error, so an upload that follows a failed zip begins with
        // ERROR_DEFAULT.
        mLastError = ERROR_DEFAULT;
        int oldStatus = mStatus;
        mStatus = STATUS_PUSH;
        // A new task each time. The upload callbacks compare against this reference, so only this
        // task's result moves the status.
        mUploadTask = new DumpUploadTask(mContext);
        mUploadTask.setUploadFinishCallback(mUploadTaskListener);
        ExecutorUtils.runOnWorkThread(mUploadTask);
        if (mDeveloperListener != null) {
            mDeveloperListener.onDeveloperModeChanged(oldStatus, mStatus);
        }
    }

    /**
     * Logic for start all of logs.
     */
    void requestStartLogging() {
        Debugger.d(TAG, "requestStartLogging, mStatus is " + mStatus);
        boolean canStartLogging;
        // Starting is allowed from idle, after a zip (FILE_TAPED) or after an upload (DONE). From
        // RECORD through FILE_TAPING, or during PUSH, the request is logged and dropped.
        switch (mStatus) {
            case STATUS_NONE:
            case STATUS_FILE_TAPED:
            case STATUS_DONE:
                canStartLogging = true;
                break;
            default:
                canStartLogging = false;
                break;
        }
        if (!canStartLogging) {
            Debugger.w(TAG, "requestStartLogging, mStatus is " + mStatus);
            return;
        }
        File workingDirectory = FileUtils.generateCurrentWorkingDirectory(mDataDir);
        // On null the status and the previous run's state stay as they were.
        if (workingDirectory == null) {
            Debugger.w(TAG, "requestStartLogging, file is null!");
            return;
        }
        // All per-run state is reset before the new tasks exist. Nulling the file and zip task
        // fields makes late callbacks from a previous run fail their identity checks.
        int oldStatus = mStatus;
        mStatus = STATUS_RECORD;
        mLastError = ERROR_DEFAULT;
        mStorageContainer = new StorageContainer(workingDirectory);
        mLogFinish = false;
        mMemFinish = false;
        mRequestFinishLogging = false;
        mDumpFileTask = null;
        mArchiveZipTask = null;
        // Both dumps are started one after the other; checkStartPrepareTask runs the next stage
        // only once both finish flags are set.
        mLogTask = new DumpLogTask(mStorageContainer.mLogFile,mLogOutType);
        mLogTask.setFinishCallback(mDumpLogFinishCallback);
        mLogTask.start();

        mMemTask = new DumpMemTask(mContext, mStorageContainer, mDebuggerPolicy);
        mMemTask.setFinishCallback(mDumpMemFinishCallback);
        mMemTask.setExportMemIntoExcel(mIsMemExportExcel);
        mMemTask.start();
        // The listener hears of the change to RECORD only after both tasks have been started.
        if (mDeveloperListener != null) {
            mDeveloperListener.onDeveloperModeChanged(oldStatus, mStatus);
        }
    }

    /**
     * @Description: Logic for stop all of logs.
     */
    void requestStopLogging() {
        Debugger.d(TAG, "requestStopLogging, mStatus is " + mStatus + ", mRequestFinishLogging is "
            + mRequestFinishLogging);
        // Only valid while recording, and only the first call per recording acts. Stopping only
        // asks the tasks to stop; their finish callbacks drive the next stage.
        if (mStatus != STATUS_RECORD) {
            return;
        }
        if (mRequestFinishLogging) {
            return;
        }
        mRequestFinishLogging = true;
        if (mLogTask != null) {
            mLogTask.stop();
        }
        if (mMemTask != null) {
            mMemTask.stop();
        }
    }

    /**
     * get current log directory
     */
    public File getLoggingFile() {
        // Directory of the most recent recording, kept after it finishes; null before any start.
        return mStorageContainer != null ? mStorageContainer.mDirFile : null;
    }

    /**
     * Prefers the external cache directory and falls back to the internal one. If an exception is
     * thrown, the method returns whatever path was found before it, which may be null.
     */
    private String buildParentPath() {
        String parentDirPath = null;
        try {
            File externalCacheDir = mContext.getExternalCacheDir();
            if (externalCacheDir != null) {
                parentDirPath = externalCacheDir.getAbsolutePath();
            } else {
                Debugger.w(TAG, "buildParentPath, getExternalCacheDir is null!");
            }
            if (TextUtils.isEmpty(parentDirPath)) {
                File fileCacheDir = mContext.getCacheDir();
                if (fileCacheDir != null) {
                    parentDirPath = fileCacheDir.getAbsolutePath();
                } else {
                    Debugger.w(TAG, "buildParentPath, getCacheDir is null!");
                }
            }
        } catch (Exception e) {
            Debugger.e(TAG, "buildParentPath, Exception = " + e.getMessage());
        }
        return parentDirPath;
    }

    /**
     * Reports ERROR_COMPRESS to the listener whenever the status is not FILE_TAPED, without
     * changing mLastError.
     */
    private boolean canPushLogging() {
        Debugger.d(TAG, "canPushLogging, mStatus is " + mStatus);
        boolean canPush = true;
        if (mStatus != STATUS_FILE_TAPED) {
            canPush = false;
            if (mDeveloperListener != null) {
                mDeveloperListener.onDeveloperError(ERROR_COMPRESS);
            }
        }
        return canPush;
    }

    /**
     * Called from both dump callbacks, and the one that finishes second starts the prepare task.
     * The move to FILE_PREPARING is not reported to the listener here.
     */
    private void checkStartPrepareTask() {
        Debugger.d(TAG, "checkStartPrepareTask, mStatus is " + mStatus);
        if (mStatus != STATUS_RECORD) {
            return;
        }
        Debugger.d(TAG, "checkStartPrepareTask, mLogFinish is " + mLogFinish + ", mMemFinish is " +
            mMemFinish);
        if (mLogFinish && mMemFinish) {
            mStatus = STATUS_FILE_PREPARING;
            mDumpFileTask = new DumpFileTask(mContext, mStorageContainer);
            mDumpFileTask.setPrepareFileListener(mPrepareFileListener);
            ExecutorUtils.runOnWorkThread(mDumpFileTask);
        }
    }

    /**
     * Moves FILE_PREPARED to FILE_TAPING without a listener call; the zip callbacks later report
     * FILE_TAPING to FILE_TAPED.
     */
    private void checkStartArchiveTask() {
        Debugger.d(TAG, "checkStartArchiveTask, mStatus is " + mStatus);
        if (mStatus != STATUS_FILE_PREPARED) {
            return;
        }
        mStatus = STATUS_FILE_TAPING;
        mArchiveZipTask = new ArchiveZipTask(mStorageContainer,mIncludeExternalFiles);
        mArchiveZipTask.setArchiveZipFinishCallback(mArchiveZipListListener);
        ExecutorUtils.runOnWorkThread(mArchiveZipTask);
    }

    /**
     * Ends a failed recording only when both dumps have reported and the status is still RECORD.
     * It drops back to NONE, so a new start is accepted.
     */
    private void checkMeetTaskError() {
        Debugger.d(TAG, "checkMeetTaskError, mLogFinish is " + mLogFinish + ", mMemFinish is " +
            mMemFinish);
        if (mLogFinish && mMemFinish && mStatus == STATUS_RECORD) {
            mStatus = STATUS_NONE;
            if (mDeveloperListener != null) {
                mDeveloperListener.onDeveloperError(mLastError);
                mDeveloperListener.onDeveloperModeChanged(STATUS_RECORD, mStatus);
            }
        }
    }

    /**
     * Gives fixed file names inside one working directory. The private constructor means only
     * DebuggerManager creates instances, and mIncludeFileList starts empty.
     */
    public static final class StorageContainer {
        public final File mDirFile;
        public final File mLogFile;
        public final File mMemFile;
        public final File mExcFile;
        public final File mInfoFile;
        public final File mZipFile;
        public final List<File> mIncludeFileList = new ArrayList<>();

        private StorageContainer(File file) {
            mDirFile = file;
            mLogFile = new File(file, "log.txt");
            mMemFile = new File(file, "mem.txt");
            mExcFile = new File(file, "mem.xls");
            mInfoFile = new File(file, "info.txt");
            mZipFile = new File(file, "log.zip");
        }
    }
}
