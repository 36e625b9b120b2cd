/*
 * Packs up to two dump zip files from the cache directory into one archive, uploads it, then sends
 * a log message that refers to the uploaded file's URL. run does this on the calling thread in the
 * order archive, upload, info send and cleanup. It records the first failing step as an error
 * code. The listener is then called on the UI thread with success or that code. mUploadFileList
 * holds the source zips between generateZipArchive and doFinish.
 */
package com.meltavel.log.dump;

import android.content.Context;
import android.text.TextUtils;

import com.meltavel.log.http.LogHttpClient;
import com.meltavel.log.http.LogHttpService;
import com.meltavel.log.http.ResultData;
import com.meltavel.log.http.ResultWrapper;
import com.meltavel.log.listener.IUploadTaskListener;
import com.meltavel.log.utils.ExecutorUtils;
import com.meltavel.log.utils.FileUtils;
import com.meltavel.log.watcher.Debugger;
import com.meltavel.log.watcher.DebuggerManager;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Description: Upload Dump Info to Server
 */
public class DumpUploadTask implements Runnable {

    private static final String TAG = "DumpUploadTask";

    /**
     * ERROR_TAPE means no archive could be built. ERROR_PUSH means the upload or the follow-up
     * info request failed. The code is passed to onUploadFailure.
     */
    private static final int ERROR_NONE = 0;
    private static final int ERROR_TAPE = 1;
    private static final int ERROR_PUSH = 2;

    private final Context mContext;
    private IUploadTaskListener mTaskListener;

    private int mError = ERROR_NONE;
    /**
     * Filled by generateZipArchive and cleared in doFinish, only when a listener is set.
     */
    private List<File> mUploadFileList;

    public DumpUploadTask(Context context) {
        mContext = context;
        mUploadFileList = new ArrayList<>();
    }

    /**
     * into callback
     *
     * @param taskListener callback function
     */
    public void setUploadFinishCallback(IUploadTaskListener taskListener) {
        mTaskListener = taskListener;
    }

    /**
     * after all upload task,and this upload task finish
     */
    private void doFinish() {
        if (mTaskListener != null) {
            if (mError == ERROR_NONE) {
                mTaskListener.onUploadSuccess(this);
            } else {
                mTaskListener.onUploadFailure(this, mError);
            }
            mUploadFileList.clear();
        }
    }

    @Override
    public void run() {

        // Reset at each run so a reused task reports only this run's result.
        mError = ERROR_NONE;

        File zipFile = generateZipArchive();
        if (zipFile == null) {
            mError = ERROR_TAPE;
        } else if (!doUploadZipArchive(zipFile)) {
            mError = ERROR_PUSH;
        }

        // The generated zip is deleted only after full success, so a failed upload keeps it on
        // disk. Each source directory was passed to deleteFile once its entry was in the archive.
        if (mError == ERROR_NONE) {
            Debugger.d(TAG, "run, delete zipFile is " + zipFile.getAbsolutePath());
            FileUtils.deleteFile(zipFile);
        }

        //do finish
        ExecutorUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // doFinish runs on the UI thread, after the zip deletion above has completed on
                // this thread.
                doFinish();
            }
        });
    }

    private boolean doUploadZipArchive(File zipFile) {

        String appToken = DebuggerManager.getDefault().getAppToken();
        // Only checks that a token is present; its value is not passed to the calls below.
        if (TextUtils.isEmpty(appToken)) {
            Debugger.w(TAG, "doUploadZipArchive, appToken is null! ");
            return false;
        }
        LogHttpService service = LogHttpClient.getInstance(mContext).createService(LogHttpService.class);
        boolean success = false;
        // upload the zip file
        MediaType mediaType = MediaType.parse("multipart/form-data");
        RequestBody fileRequestBody = RequestBody.create(mediaType, zipFile);
        // The archive is sent under form field "file", with its own file name as the part's file
        // name.
        MultipartBody.Part appFile = MultipartBody.Part.createFormData("file", zipFile.getName(), fileRequestBody);
        ResultWrapper fileWrapper = null;
        try {
            fileWrapper = service.syncUploadLogZip(appFile).execute().body();
        } catch (Exception e) {
            Debugger.e(TAG, "doUploadZipArchive, Exception " + e.getMessage());
        }

        // Both requests must succeed. A missing body, success false or no datas stops before the
        // info request. datas is cast to ResultData to read the URL.
        if (fileWrapper != null && fileWrapper.success && fileWrapper.datas != null) {
            // send log info to server
            success = sendLogInfo(((ResultData) fileWrapper.datas).url);
        } else {
            Debugger.w(TAG, "doUploadZipArchive, failed to upload log zip! result is " + fileWrapper);
        }

        return success;
    }

    private boolean sendLogInfo(String url) {
        boolean success = false;
        // An empty content makes the whole upload count as failed, even though the archive has
        // already been accepted by the server.
        String content = DebuggerManager.getDefault().getEmailContent();
        if (TextUtils.isEmpty(content)) {
            Debugger.w(TAG, "sendLogInfo, content is null! ");
            return success;
        }

        LogHttpService service = LogHttpClient.getInstance(mContext).createService(LogHttpService.class);
        ResultWrapper resultWrapper = null;
        try {
            resultWrapper = service.syncSendLogInfo(content, url).execute().body();
        } catch (Exception e) {
            Debugger.e(TAG, "sendLogInfo, Exception " + e.getMessage());
        }

        if (resultWrapper != null && resultWrapper.success) {
            success = true;
        }
        return success;
    }

    private File generateZipArchive() {
        File rootPath = DebuggerManager.getDefault().getParentCacheDir();
        // Directories are taken in the order FileUtils returns them; plain files are skipped.
        File[] logDumpDirs = FileUtils.orderByFileLastModified(rootPath.getAbsolutePath());
        if (logDumpDirs != null) {
            Debugger.d(TAG, "generateZipArchive, files len is " + logDumpDirs.length);
        } else {
            Debugger.w(TAG, "generateZipArchive, files is null! ");
            return null;
        }
        for (File logDumpDir : logDumpDirs) {
            if (!(logDumpDir.exists() && logDumpDir.isDirectory())) {
                Debugger.d(TAG, "generateZipArchive, skip file Path is " + logDumpDir.getAbsolutePath());
                continue;
            }
            File[] files = logDumpDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Takes at most one zip per directory: the first in listFiles order, which the
                    // platform does not sort.
                    if (file.getName().endsWith(".zip")) {
                        mUploadFileList.add(file);
                        break;
                    }
                }
                // The count is checked after each directory, so collection stops once two zips are
                // found. Fewer are fine; none aborts with ERROR_TAPE.
                if (mUploadFileList.size() == 2) {//聚合2个zip包
                    break;
                }
            }
        }

        if (mUploadFileList.isEmpty()) {
            Debugger.w(TAG, "generateZipArchive, no zip file upload!");
            return null;
        }

        File zipFile = FileUtils.generateCurrentWorkingZipFile(rootPath);

        if (zipFile == null) {
            Debugger.w(TAG, "generateZipArchive, zipFilePath is null!");
            return null;
        }

        ZipOutputStream zos = null;
        try {
            zos = FileUtils.newZipOutputStream(zipFile);
            for (File result : mUploadFileList) {
                // Each source zip's parent directory is passed to deleteFile right after that zip
                // is archived, before the remaining entries are written. A zip that could not be
                // written keeps its directory.
                if (takeArchiveFile(zos, result)) {
                    FileUtils.deleteFile(result.getParentFile());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null reports ERROR_TAPE, although source directories deleted before the
            // exception are already gone.
            return null;
        } finally {
            FileUtils.closeQuietly(zos);
        }
        return zipFile;
    }

    private boolean takeArchiveFile(ZipOutputStream zos, File file) {
        // Non-files are skipped. closeEntry runs in finally so the stream is ready for the next
        // entry, and IO errors are only printed, so one bad entry does not fail the archive. The
        // result tells whether the entry was written.
        if (file == null || !file.isFile()) {
            return false;
        }
        // The entry name is the bare file name. If both sources share a name, putNextEntry throws
        // a ZipException, which is an IOException. The second file is then reported as not
        // written, and its directory is kept.
        ZipEntry zipEntry = new ZipEntry(file.getName());
        try {
            zos.putNextEntry(zipEntry);
            try {
                FileUtils.writeFile(file, zos);
            } finally {
                zos.closeEntry();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
