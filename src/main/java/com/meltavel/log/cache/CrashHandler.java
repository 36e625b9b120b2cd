/*
 * Records an uncaught exception by appending its message and stack trace to crash.txt in the
 * current logging directory, which CacheInspect later archives and uploads. The exception is then
 * passed on to the handler that was the default when this object was built. catchException
 * installs the instance as the process-wide default handler.
 */
package com.meltavel.log.cache;

import com.meltavel.log.utils.FileUtils;
import com.meltavel.log.watcher.Debugger;
import com.meltavel.log.watcher.DebuggerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    /**
     * Captured in the constructor, so the handler it chains to is whichever default was set when
     * the instance was created.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashHandler() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * 开始崩溃捕捉
     */
    public void catchException(){
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        handleException(ex, t);
    }

    private void handleException(Throwable ex, Thread t) {
        // With no thread or no throwable, nothing is written and the pair goes straight to the
        // previous handler.
        if (t == null || ex == null) {
            mDefaultHandler.uncaughtException(t, ex);
            return;
        }

        StackTraceElement[] bugMessage = ex.getStackTrace();
        String message = ex.getMessage();
        FileOutputStream out = null;

        try {
            // 1.记录文件路径
            File parentFile = DebuggerManager.getDefault().getLoggingFile();
            // If no logging directory is set, falls back to
            // FileUtils.generateCurrentWorkingDirectory on the parent cache directory. If that is
            // also null, nothing is written, but the finally block still forwards the exception.
            if (parentFile == null) {
                parentFile = FileUtils.generateCurrentWorkingDirectory(DebuggerManager.getDefault().getParentCacheDir());
            }

            if (parentFile == null) {
                Debugger.w(TAG, "handleException, parentFile is null!");
                return;
            }

            File file = new File(parentFile, CacheInspect.CRASH_FILE_NAME);
            if (!file.exists() && !file.createNewFile()) {
                Debugger.w(TAG, "run, failed to create file, " + file.getAbsolutePath());
            }

            // 2.记录Crash日志
            out = new FileOutputStream(file, true);
            out.write(String.valueOf(message).getBytes());
            out.write("\r\n".getBytes());
            for (int i = 0; i < bugMessage.length; i++) {
                out.write(bugMessage[i].toString().getBytes());
                out.write("\r\n".getBytes());
            }
            out.flush();

            Debugger.d(TAG, "handleException, finish to write crash txt!");
        } catch (Exception e) {
            Debugger.e(TAG, "handleException, Exception is " + e);
        } finally {
            //3.交给上一个ExceptionHandler执行异常处理
            mDefaultHandler.uncaughtException(t, ex);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Debugger.e(TAG, "handleException, IOException is " + e);
                }
            }
        }
    }

}
