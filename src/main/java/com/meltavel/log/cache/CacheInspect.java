/*
 * Runs once on a background thread to tidy a log cache folder, turn log directories that hold a
 * crash.txt into zip files, and upload pending zips no more than once per 24 hours after a
 * successful upload. run waits 2 s, then calls checkAndCleanDirty, archiveCrashZip and uploadZip
 * in that order. Each step lists mParenCacheFile again because the step before may have deleted or
 * added entries. The .crash directory is shared between the steps: archiveCrashZip copies each
 * archived crash.txt into it, findSameCrashTxt compares new crash files against it, and
 * sendLogInfo reads it into the email body. The upload is two synchronous HTTP calls: a multipart
 * file upload, then an email request that carries the URL the upload returns.
 */
package com.meltavel.log.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.text.TextUtils;

import com.meltavel.log.http.LogHttpClient;
import com.meltavel.log.http.LogHttpService;
import com.meltavel.log.http.ResultData;
import com.meltavel.log.http.ResultWrapper;
import com.meltavel.log.utils.FileUtils;
import com.meltavel.log.watcher.Debugger;
import com.meltavel.log.watcher.DebuggerManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

/**
 * Its only fields are set in the constructor, so every pass takes its work from what is on disk at
 * that moment.
 */
public class CacheInspect implements Runnable {

    private static final String TAG = "CacheInspect";

    /**
     * Package-visible so that CrashHandler writes the same file name that archiveCrashZip looks
     * for; the match there ignores case.
     */
    static final String CRASH_FILE_NAME = "crash.txt";

    /**
     * log日志，缓存的日志的文件夹是以日期命名的
     */
    private static final String REG_DATE_PATTERN = "^[1-2][0-9][0-9][0-9]_[0-9][0-9]_[0-9][0-9]_[0-9][0-9]_[0-9][0-9]_[0-9][0-9].*";

    /**
     * 最多保存的日志文件
     */
    private static final int MAX_CACHE_COUNT = 2;

    /**
     * SharedPreferences file that holds the time of the last successful upload.
     */
    private static final String SP_LOG_WATCHER_NAME = "log_watcher";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, the gap after the last successful upload that must pass
     * before another upload is attempted.
     */
    private static final long AUTO_UPLOAD_TIME_INTERVAL = 24 * 60 * 60 * 1000;

    private static final String SP_LOG_WATCHER_AUTO_UPLOAD_TIME = "auto_upload_time";

    /**
     * Subdirectory of the cache folder that keeps a copy of each archived crash.txt, named after
     * its source log directory; both clean-up passes skip it.
     */
    private static final String CRASH_DIRECTORY = ".crash";

    /**
     * Appended after an underscore to the email title in sendLogInfo.
     */
    private static final String CRASH_FILE_ZIP_NAME = "CRASH";

    /**
     * uploadZip counts zip names in the order returned by orderByFileLastModified; each one after
     * the fifth is deleted from disk.
     */
    private static final int MAX_AUTO_UPLOAD_COUNT = 5;

    /**
     * crash zip包最多保留10个
     */
    private static final int MAX_SAVE_CRASH_COUNT = 10;

    /**
     * 最多尝试600次
     */
    private static final int MAX_RETRY_COUNT = 600;

    /**
     * 每次检查是否EmailContent或者是AppToken任意一个为空时，等待10s重试
     */
    private static final int MAX_RETRY_WAIT_INTERVAL = 10 * 1000;

    /**
     * Used only as a timed sleep target: run and uploadZip call wait with a timeout, so each wait
     * ends after its timeout unless the thread is woken earlier.
     */
    private final Object mLock = new Object();

    /**
     * Root cache folder that every step scans; the log directories, the .crash directory and the
     * zips that uploadZip looks for are its direct children.
     */
    private final File mParenCacheFile;

    private final Context mContext;

    private final File mCrashDir;

    /**
     * Only computes the .crash path; nothing is created on disk until archiveCrashZip needs the
     * directory.
     */
    public CacheInspect(Context context, File parentCacheFile) {
        mContext = context;
        mParenCacheFile = parentCacheFile;
        mCrashDir = new File(parentCacheFile, CRASH_DIRECTORY);
    }

    @Override
    public void run() {
        // Lowers this thread's scheduling priority so the file and network work yields to
        // foreground threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // 初始化等待2秒
        synchronized (mLock) {
            try {
                // 10 * 1000 / 5 = 2000 ms. An interruption is only logged, and the clean-up still
                // runs.
                mLock.wait(10 * 1000 / 5);
            } catch (InterruptedException e) {
                Debugger.e(TAG, "run, InterruptedException = " + e.getMessage());
            }
        }

        // 清理脏文件
        checkAndCleanDirty();

        // 整理crash文件
        archiveCrashZip();

        // 上传网络
        uploadZip();
    }

    /**
     * 清理脏文件，最多不能超过规定数量
     */
    private void checkAndCleanDirty() {
        File[] files = FileUtils.getUnorderedFileList(mParenCacheFile.getAbsolutePath());
        // A null listing ends the whole clean-up, so neither later pass runs.
        if (files == null) {
            Debugger.w(TAG, "checkAndCleanDirty, files is null! ");
            return;
        }

        Debugger.d(TAG, "checkAndCleanDirty, cache file size is " + files.length);

        // 编译正则表达式，提高匹配效率
        Pattern dateMatchPattern = Pattern.compile(REG_DATE_PATTERN);

        // 首先检查下文件是否合法
        for (File file : files) {
            // crash文件夹特殊处理
            if (CRASH_DIRECTORY.equalsIgnoreCase(file.getName()) && file.isDirectory()) {
                // Only a directory named .crash (in any case) is spared; a plain file with that
                // name still goes through the pattern check.
                continue;
            }

            // A child is kept only if its name matches REG_DATE_PATTERN: a digit 1 or 2, three
            // more digits, then five underscore-separated two-digit groups, then anything.
            // Everything else is deleted, including plain files.
            Matcher matcher = dateMatchPattern.matcher(file.getName());
            if (matcher.matches()) {
                // 符合制定模式才会保留
                continue;
            }

            Debugger.d(TAG, "checkAndCleanDirty, clean dirty file, path is " + file.getName());
            FileUtils.deleteFile(file);
        }

        // 其次检查是否超过最大存储量
        files = FileUtils.orderByFileLastModified(mParenCacheFile.getAbsolutePath());
        if (files == null) {
            Debugger.w(TAG, "checkAndCleanDirty, filterFiles is null! ");
            return;
        }

        // 删除排在当前日志目录之前的目录
        File currentWorkingDirectory = DebuggerManager.getDefault().getLoggingFile();
        // Second pass, run only when a current logging directory is known. Directories are deleted
        // in the order orderByFileLastModified returns until the one whose name equals the current
        // one is reached. If the current directory is not in the list, every directory except
        // .crash is deleted.
        if (currentWorkingDirectory != null) {
            for (File file : files) {
                if (!file.isDirectory() || CRASH_DIRECTORY.equalsIgnoreCase(file.getName())) {
                    continue;
                }

                // 如果碰见当前的文件，停止清理工作
                if (file.getName().equals(currentWorkingDirectory.getName())) {
                    // Stops at the current directory, so it and everything after it in the
                    // ordering survive.
                    break;
                }

                // 开始清理
                FileUtils.deleteFile(file);
            }
        }

        // 此时文件可能会变少，需要重新排列
        files = FileUtils.orderByFileLastModified(mParenCacheFile.getAbsolutePath());
        if (files == null) {
            Debugger.w(TAG, "checkAndCleanDirty, filterFiles is null! ");
            return;
        }

        int cacheCount = 0;
        // Third pass over a fresh listing. The first MAX_CACHE_COUNT directories in the ordering
        // are kept and each later one is deleted; for example, with four log directories the third
        // and fourth are removed.
        for (File file : files) {
            if (!file.isDirectory() || CRASH_DIRECTORY.equalsIgnoreCase(file.getName())) {
                continue;
            }

            // 超过规定最大缓存数量时删除
            if (++cacheCount > MAX_CACHE_COUNT) {
                FileUtils.deleteFile(file);
            }
        }
    }

    /**
     * Turns each directory that holds a non-empty, not-yet-seen crash.txt into a zip, copies that
     * crash.txt into .crash and deletes the directory, then counts loose zip files against
     * MAX_SAVE_CRASH_COUNT.
     */
    private void archiveCrashZip() {
        File[] files = FileUtils.orderByFileLastModified(mParenCacheFile.getAbsolutePath());
        if (files == null) {
            Debugger.w(TAG, "archiveCrashZip, files is null! ");
            return;
        }

        // 含有crash文件的目录化为zip包
        for (File file : files) {
            if (!file.isDirectory()) {
                continue;
            }

            // listFiles returns null on an I/O error, so such a directory is skipped.
            File[] children = file.listFiles();
            if (children == null) {
                continue;
            }

            File crashTxt = null;
            for (File subFile : children) {
                // The name match ignores case, so a file named CRASH.TXT also counts.
                if (CRASH_FILE_NAME.equalsIgnoreCase(subFile.getName())) {
                    crashTxt = subFile;
                    break;
                }
            }

            // 没有crash文件的目录不处理
            if (crashTxt == null) {
                continue;
            }

            // If crash.txt is empty, or FileUtils.isSameFile matches it against a copy already in
            // .crash, the whole log directory is deleted without being archived.
            if (crashTxt.length() == 0 || findSameCrashTxt(crashTxt)) {
                // 除去空文件，除去一样的文件
                FileUtils.deleteFile(file);
                continue;
            }

            // 检查是否可以存zip包
            File zipFile = FileUtils.generateCurrentWorkingZipFile(mParenCacheFile);
            // A new zip is requested for each crash directory; if none can be made, the method
            // returns before the zip-count pass below.
            if (zipFile == null) {
                Debugger.w(TAG, "archiveCrashZip, zipFile is null!");
                return;
            }

            ZipOutputStream zipOutputStream = null;
            try {
                zipOutputStream = FileUtils.newZipOutputStream(zipFile);

                File[] archiveFiles = file.listFiles();
                if (archiveFiles == null) {
                    // Returning here skips the remaining directories and the zip-count pass; the
                    // finally block still runs.
                    return;
                }

                // Every regular file in the directory becomes an entry; takeArchiveFile skips
                // subdirectories.
                for (File subFile : archiveFiles) {
                    takeArchiveFile(zipOutputStream, subFile);

                    if (CRASH_FILE_NAME.equalsIgnoreCase(subFile.getName())) {
                        // The copy in .crash is named after the log directory and becomes the
                        // reference that findSameCrashTxt uses on later runs.
                        if (FileUtils.checkCreateDirectory(mCrashDir)) {
                            // crash文件单独处理一次，便于上传到邮箱
                            File crashFile = new File(mCrashDir, file.getName());
                            FileUtils.copyFile(subFile.getAbsolutePath(), crashFile.getAbsolutePath());
                        }
                    }
                }
                // The source directory is deleted only after every entry is written. An
                // IOException inside takeArchiveFile is rethrown as a RuntimeException, lands in
                // the catch below, and leaves the directory on disk.
                FileUtils.deleteFile(file);
            } catch (Exception e) {
                Debugger.e(TAG, "archiveCrashZip, Exception = " + e);
                return;
            } finally {
                // Runs on every path out of the try, including both early returns.
                FileUtils.closeQuietly(zipOutputStream);
            }
        }


        // 查找是否需要删除多余的crash zip包，只保留固定数量
        int zipCount = 0;
        // Listed again because zips were just added and directories removed.
        files = FileUtils.orderByFileLastModified(mParenCacheFile.getAbsolutePath());
        if (files == null) {
            Debugger.w(TAG, "archiveCrashZip, files is null! ");
            return;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                continue;
            }

            // Any name that contains .zip is counted, not only names that end with it.
            if (file.getName().contains(".zip")) {
                zipCount++;
            }

            // With MAX_SAVE_CRASH_COUNT at 10, deletion starts once the eleventh zip in the
            // ordering has been counted.
            if (zipCount > MAX_SAVE_CRASH_COUNT) {
                FileUtils.deleteFile(file);
            }
        }

    }

    /**
     * Picks the zips to send, merges them into one when there are several, waits for the app token
     * and email content, then uploads if more than a day has passed since the last success.
     */
    private void uploadZip() {
        File[] files = FileUtils.orderByFileLastModified(mParenCacheFile.getAbsolutePath());
        if (files == null) {
            Debugger.w(TAG, "uploadZip, files is null! ");
            return;
        }

        List<File> zipFiles = new ArrayList<File>();
        int zipCount = 0;
        for (File file : files) {
            // 收集zip文件
            if (file.getName().contains(".zip")) {
                zipFiles.add(file);
                zipCount++;
                // 超过上传数量后的文件直接删除
                if (zipCount > MAX_AUTO_UPLOAD_COUNT) {
                    FileUtils.deleteFile(file);
                }
            }
        }

        // With no zip left, nothing refers to the .crash copies any more, so they are removed.
        if (zipFiles.isEmpty()) {
            // 发送的日志没有了
            Debugger.d(TAG, "uploadZip, no zip file need upload!");
            FileUtils.deleteFile(mCrashDir);
            return;
        }


        File zipFile;
        // 仅有一个文件不用合并
        if (zipFiles.size() == 1) {
            // A single zip is uploaded as it is and is not deleted until the upload succeeds.
            zipFile = zipFiles.get(0);
        } else {
            zipFile = FileUtils.generateCurrentWorkingZipFile(mParenCacheFile);
            if (zipFile == null) {
                Debugger.w(TAG, "uploadZip, file is null!");
                return;
            }

            ZipOutputStream zipOutputStream = null;
            try {
                // 将需要上传的日志压缩放置在一个压缩包中
                zipOutputStream = FileUtils.newZipOutputStream(zipFile);
                for (int i = 0, size = zipFiles.size(); i < size; i++) {
                    // Each source zip is stored whole as one entry of the new zip and deleted
                    // right after.
                    takeArchiveFile(zipOutputStream, zipFiles.get(i));
                    // 经过归档，直接删除
                    FileUtils.deleteFile(zipFiles.get(i));
                }
            } catch (Exception e) {
                Debugger.e(TAG, "uploadZip, Exception = " + e);
                // On failure this run ends here, with no upload attempt.
                return;
            } finally {
                FileUtils.closeQuietly(zipOutputStream);
            }
        }


        // 等待上传所需的参数
        try {
            // Polls for the app token and email content. Each round waits at most
            // MAX_RETRY_WAIT_INTERVAL (10 s). With MAX_RETRY_COUNT at 600, the loop gives up after
            // 601 waits (about 6010 s) and returns without uploading or deleting the zip.
            int retryCount = 0;
            String appToken = DebuggerManager.getDefault().getAppToken();
            String emailContent = DebuggerManager.getDefault().getEmailContent();
            while (TextUtils.isEmpty(appToken) || TextUtils.isEmpty(emailContent)) {
                if (retryCount > MAX_RETRY_COUNT) {
                    Debugger.w(TAG, "more retry count, ignore upload!");
                    // 超过重试次数，放弃上传
                    return;
                }

                synchronized (mLock) {
                    try {
                        mLock.wait(MAX_RETRY_WAIT_INTERVAL);
                    } catch (InterruptedException e) {
                        Debugger.e(TAG, "uploadZip, InterruptedException = " + e.getMessage());
                    }
                }

                appToken = DebuggerManager.getDefault().getAppToken();
                emailContent = DebuggerManager.getDefault().getEmailContent();
                retryCount++;
                Debugger.v(TAG, "uploadZip, wait appToken is " + appToken + ", emailContent is " + emailContent + ", retryCount is " + retryCount);
            }
        } catch (Exception e) {
            // Any other exception only breaks off the polling; execution continues to the upload
            // check, where doUploadZipArchive and sendLogInfo test the token and content again.
            Debugger.e(TAG, "uploadZip, Exception = " + e.getMessage());
        }

        // 距离上次记录的时间超过间隔才尝试上传
        if (System.currentTimeMillis() - getAutoUploadTime(mContext) > AUTO_UPLOAD_TIME_INTERVAL) {
            // The zip and the .crash copies are deleted, and the time is recorded, only when both
            // HTTP calls succeed; otherwise they stay for the next run.
            if (doUploadZipArchive(zipFile)) {
                Debugger.d(TAG, "uploadZip, upload zip successfully!");
                // 删除已经处理的日志
                FileUtils.deleteFile(zipFile);
                FileUtils.deleteFile(mCrashDir);
                // 记录本次时间
                setAutoUploadTime(mContext, System.currentTimeMillis());
            }
        } else {
            Debugger.d(TAG, "uploadZip, failed to upload, time limit!");
        }
    }

    /**
     * Writes one regular file as a zip entry named by its bare file name. A ZipException, such as
     * a duplicate entry name, is logged and that file is left out. Any other IOException is
     * rethrown unchecked, so the caller's catch ends its loop.
     */
    private void takeArchiveFile(ZipOutputStream out, File file) {
        if (file == null || !file.isFile()) {
            Debugger.w(TAG, "takeArchiveFile, file is illegal!");
            return;
        }
        ZipEntry entry = new ZipEntry(file.getName());
        try {
            out.putNextEntry(entry);
            try {
                FileUtils.writeFile(file, out);
            } finally {
                // closeEntry runs even if copying fails.
                out.closeEntry();
            }
        } catch (ZipException e) {
            Debugger.e(TAG, "takeArchiveFile, ZipException = " + e.getMessage());
        } catch (IOException e) {
            Debugger.e(TAG, "takeArchiveFile, IOException = " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true when FileUtils.isSameFile matches the given crash file against any copy in
     * .crash; if .crash is missing or empty, nothing matches.
     */
    private boolean findSameCrashTxt(File crashFile) {
        File[] crashFiles = mCrashDir.listFiles();
        if (crashFiles == null || crashFiles.length == 0) {
            return false;
        }

        for (File file : crashFiles) {
            if (FileUtils.isSameFile(crashFile, file)) {
                Debugger.d(TAG, "findSameCrashTxt, find same crash txt, path is " + crashFile.getAbsolutePath());
                return true;
            }
        }

        return false;
    }


    /**
     * 上传失败时返回false，此时不会清空crash目录
     */
    private boolean doUploadZipArchive(File file) {
        // Returns true only when the multipart upload reports success with data and the follow-up
        // email request also succeeds.
        if (file == null) {
            Debugger.w(TAG, "doUploadZipArchive, file is null!");
            return false;
        }

        String appToken = DebuggerManager.getDefault().getAppToken();
        if (TextUtils.isEmpty(appToken)) {
            Debugger.w(TAG, "doUploadZipArchive, appToken is null! ");
            return false;
        }

        // 构建实体对象
        LogHttpService logHttpService = LogHttpClient.getInstance(mContext).createService(LogHttpService.class);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The file is sent as a multipart part named file, with its own name as the filename.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

        // 同步调用
        ResultWrapper result = null;
        try {
            // execute() blocks this thread. A network failure leaves result null, so it is
            // reported as a failed upload.
            result = logHttpService.syncUploadLogZip(body).execute().body();
        } catch (Exception e) {
            Debugger.e(TAG, "doUploadZipArchive, Exception " + e.getMessage());
        }

        // For an unsuccessful HTTP response, Retrofit's body() is null, so that case also returns
        // false here.
        if (result == null || !result.success || result.datas == null) {
            Debugger.w(TAG, "doUploadZipArchive, failed to upload log zip! result is " + result);
            return false;
        }

        // 进一步发送日志到邮箱
        return sendLogInfo(((ResultData) result.datas).url);
    }

    /**
     * For email content "X", the title becomes "X_CRASH"; an empty content fails before any
     * request is made.
     */
    private boolean sendLogInfo(String downUrl) {
        String content = DebuggerManager.getDefault().getEmailContent();
        if (TextUtils.isEmpty(content)) {
            Debugger.w(TAG, "sendLogInfo, content is null! ");
            return false;
        }

        Debugger.d(TAG, "sendLogInfo, content is " + content);

        // 标题
        StringBuilder title = new StringBuilder();
        title.append(content);
        title.append("_").append(CRASH_FILE_ZIP_NAME);

        // 内容
        StringBuilder text = new StringBuilder();
        // The body holds the URL, three CRLFs, then one numbered line per .crash file: "1、 "
        // followed by what readLineContent returns for the first file, and so on.
        text.append(downUrl).append("\r\n").append("\r\n").append("\r\n");
        File[] files = mCrashDir.listFiles();
        if (files != null) {
            for (int i = 0, size = files.length; i < size; i++) {
                text.append(i + 1).append("、 ").append(FileUtils.readLineContent(files[i])).append("\r\n");
            }
        }

        // 构建实体对象
        LogHttpService logHttpService = LogHttpClient.getInstance(mContext).createService(LogHttpService.class);

        // 同步调用
        ResultWrapper result = null;
        try {
            result = logHttpService.syncSendLogInfo(title.toString(), text.toString()).execute().body();
        } catch (Exception e) {
            Debugger.e(TAG, "sendLogInfo, Exception " + e.getMessage());
        }

        // Only the success flag is checked; the datas field is not used here.
        return (result != null && result.success);
    }

    private void setAutoUploadTime(Context context, long autoUploadTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_LOG_WATCHER_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(SP_LOG_WATCHER_AUTO_UPLOAD_TIME, autoUploadTime);
        // apply() updates the in-memory preferences at once and writes to disk in the background;
        // the value is read on a later run.
        editor.apply();
    }

    private long getAutoUploadTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_LOG_WATCHER_NAME, Context.MODE_PRIVATE);
        // Returns -1 when no upload has succeeded yet.
        return sharedPreferences.getLong(SP_LOG_WATCHER_AUTO_UPLOAD_TIME, -1);
    }

}
