/*
 * Downloads one URL in parallel by splitting it into 10 MiB byte ranges, each fetched by a
 * DownloadThread into its own ".partN" file, then joins the parts into the target file. run()
 * probes the length and creates or reloads one DownloadInfoDao record per part. It then hands the
 * part threads to the supplied Executor and polls them every 250 ms to sum progress, report to the
 * listener and catch part errors. pause() and cancel() only change the shared volatile flags and
 * thread array from another thread, and the poll loop reacts on its next pass. Part records are
 * deleted on success, on error and on cancel, so only a pause leaves them in place.
 */
package com.fenvilin.player.strongclasslib.download2;

import com.fenvilin.player.strongclasslib.database.DownloadInfoDao;
import com.fenvilin.player.strongclasslib.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.concurrent.Executor;

/**
 * Runs as its own thread, so start() is called once and pause() or cancel() are called from other
 * threads while run() polls.
 */
public class MultiThreadDownload extends Thread {
    private String url;
    private String savePath;
    private String fileName;
    private int threadCount;
    private long fileSize;
    private File[] partFiles;
    private DownloadListener2 listener;
    /**
     * Set by pause(), by cancel() and by the poll loop when any part reports an error, so it also
     * stops the final join.
     */
    private volatile boolean paused = false;
    private volatile boolean completed = false;
    private float downloadPercent = 0;
    private float downloadSpeed = 0;
    /**
     * Sum of every part's getDownloadedSize(), used only for the speed figure.
     */
    private long downloadedSize;
    /**
     * Sum of every part's getCompletedSize(), used for the percentage.
     */
    private long completedSize;
    private float usedTime = 0;
    private long startTime;
    private long currentTime;
    private long sumCompleteSize;
    /**
     * Volatile because cancel() may set it to null while run() is looping; readers take a local
     * copy first.
     */
    private volatile DownloadThread[] threads;
    private String taskId;
    /**
     * Set to null on pause, cancel and the already-complete path, so the start loop runs nothing
     * once it is null.
     */
    private Executor executor;

    public MultiThreadDownload(String taskId, String url, String savePath, String fileName, DownloadListener2 listener, Executor executor) {
        this.url = url;
        this.savePath = savePath;
        this.fileName = fileName;
        this.listener = listener;
        this.taskId = taskId;
        this.executor = executor;
    }

    // Size of each downloaded part, one thread per part
    private long blockSize = 1024 * 1024 * 10L;

    @Override
    public void run() {
        try {
            File downloadDir = new File(savePath);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            URL realUrl = new URL(url);
            LogUtils.logDebug("MultiThreadDownload url:" + url);
            HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Connection", "Keep-Alive");
            // Holds content length minus one, the offset of the last byte; an unknown length (-1)
            // becomes -2, and a length of 0 or 1 gives 0 or less.
            fileSize = connection.getContentLength() - 1;
            connection.disconnect();
            LogUtils.logDebug("MultiThreadDownload fileSize:" + fileSize);
            // Error code 3 covers an unknown or too-small length; no records or part files exist
            // yet.
            if (fileSize <= 0) {
                handleError(3);
                return;
            }
            // Example: a 26214400-byte body gives fileSize 26214399, which divided by 10485760 is
            // about 2.5 and rounds up to 3 parts.
            threadCount = (int) Math.ceil(fileSize * 1.0 / (blockSize * 1.0));
            LogUtils.logDebug("MultiThreadDownload threadCount:" + threadCount);
            partFiles = new File[threadCount];
            threads = new DownloadThread[threadCount];
            if (listener != null) {
                listener.onStart(taskId, completed, paused, false, fileSize);
            }
            for (int i = 0; i < threadCount; i++) {
                LogUtils.logDebug("MultiThreadDownload ============i:" + i);
                partFiles[i] = new File(savePath, fileName + ".part" + String.valueOf(i));
                LogUtils.logDebug("MultiThreadDownload fileName:" + partFiles[i].getName());

                long startPosition = i * blockSize;
                LogUtils.logDebug("MultiThreadDownload startPosition:" + startPosition);
                long endPosition;
                // Inner parts end one byte before the next block; the last part ends at fileSize.
                // In the 3-part example, part 2 covers bytes 20971520 to 26214399.
                if ((i + 1) != threadCount) {
                    endPosition = (i + 1) * blockSize - 1;
                } else {
                    endPosition = fileSize;
                }
                LogUtils.logDebug("MultiThreadDownload endPosition:" + endPosition);

                // Records are keyed by part index, url and savePath; a new record starts with
                // completeSize 0 and is reloaded so the thread gets the stored copy.
                DownloadInfo downloadInfo = DownloadInfoDao.loadDownloadInfo(i, url, savePath);
                if (downloadInfo == null) {
                    DownloadInfoDao.saveDownloadInfo(new DownloadInfo(i, startPosition, endPosition, 0, url, savePath));
                    downloadInfo = DownloadInfoDao.loadDownloadInfo(i, url, savePath);
                }
                LogUtils.logDebug("MultiThreadDownload completeSize:" + downloadInfo.getCompleteSize());
                // Adds up progress stored by earlier runs so a fully finished download can be
                // detected before any thread starts.
                sumCompleteSize += downloadInfo.getCompleteSize();
                LogUtils.logDebug("MultiThreadDownload sumCompleteSize:" + sumCompleteSize);

                DownloadThread downloadThread = new DownloadThread(downloadInfo, partFiles[i]);
                downloadThread.setName("thread" + (i + 1));
                threads[i] = downloadThread;
            }
            // The stored sizes exceed fileSize only when they reach the full content length
            // (fileSize + 1). Progress is then reported as 100%, and the finally block still joins
            // the parts because completed is true and paused is false.
            if (sumCompleteSize > fileSize) {
                threads = null;
                completed = true;
                if (listener != null) {
                    listener.onProgress(taskId, completed, paused, false, fileSize, fileSize, downloadedSize, 100, downloadSpeed);
                }
                executor = null;
                return;
            }
            startTime = System.currentTimeMillis();
            // Every part is submitted at once; how many actually run in parallel depends on the
            // Executor.
            for(DownloadThread downloadThread : threads) {
                if(executor != null) {
                    executor.execute(downloadThread);
                }
            }
            while (true) {
                if (completed) {
                    break;
                }
                // A local copy so that a concurrent cancel() nulling threads cannot break the
                // loops below.
                DownloadThread[] runningThreads = threads;
                // Reached after pause(), cancel() or a part error; each part is told to pause and
                // run() ends without joining.
                if (paused) {
                    if (runningThreads != null) {
                        for (DownloadThread downloadThread : runningThreads) {
                            if (downloadThread != null) {
                                downloadThread.pause();
                            }
                        }
                    }
                    executor = null;
                    return;
                }
                if (runningThreads == null) {
                    return;
                }
                downloadedSize = 0l;
                completedSize = 0l;
                // Assumed true and cleared by any unfinished part.
                completed = true;
                for (DownloadThread downloadThread : runningThreads) {
                    downloadedSize += downloadThread.getDownloadedSize();
                    completedSize += downloadThread.getCompletedSize();
                    if (!downloadThread.isFinished()) {
                        completed = false;
                    }
                    // Only the first error is reported: paused goes true here, so later parts with
                    // errors are skipped and the next pass takes the pause branch.
                    if (!paused && downloadThread.getErrorCode() != 0) {
                        paused = true;
                        handleError(downloadThread.getErrorCode());
                    }
                }
                LogUtils.logDebug("MultiThreadDownload downloadedSize:" + downloadedSize);
                LogUtils.logDebug("MultiThreadDownload completedSize:" + completedSize);
                LogUtils.logDebug("MultiThreadDownload isCompleted:" + completed);
                LogUtils.logDebug("MultiThreadDownload isPause:" + paused);
                // Uses fileSize, not the full length, as the base.
                downloadPercent = completedSize * 100f / fileSize;
                LogUtils.logDebug("MultiThreadDownload downloadPercent:" + downloadPercent);
                currentTime = System.currentTimeMillis();
                // Guards the speed division when less than a millisecond has passed by treating
                // elapsed time as 1 second.
                usedTime = ((currentTime - startTime) / 1000f) == 0 ? 1 : ((currentTime - startTime) / 1000f);
                LogUtils.logDebug("MultiThreadDownload usedTime:" + usedTime);
                // Gives bytes per second, averaged since the threads were started.
                downloadSpeed = downloadedSize / usedTime;
                LogUtils.logDebug("MultiThreadDownload downloadSpeed:" + downloadSpeed);
                if (listener != null && !paused) {
                    listener.onProgress(taskId, completed, paused, false, fileSize, completedSize, downloadedSize, downloadPercent, downloadSpeed);
                }

                for (DownloadThread downloadThread : runningThreads) {
                    LogUtils.logDebug("MultiThreadDownload " + downloadThread.getName() + "|" + downloadThread.isFinished());
                }
                if (completed) {
                    break;
                }
                // Polling interval, which is also the longest delay before a pause or cancel is
                // noticed.
                Thread.sleep(250l);
            }

        } catch (SocketException e) {
            e.printStackTrace();
            LogUtils.logDebug("MultiThreadDownload download exception:" + e.getMessage());
            // Socket failures are reported as code 2; any other exception in setup or polling is
            // reported as code 1.
            handleError(2);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logDebug("MultiThreadDownload download exception:" + e.getMessage());
            handleError(1);
        } finally {
            // Once every part is done, join the part files into the target file
            if (completed && !paused && partFiles != null) {
                try {
                    // Opened only after all parts finished with no pause or error.
                    RandomAccessFile saveFile = new RandomAccessFile(new File(savePath, fileName), "rw");
                    try {
                        // Truncates any earlier content so the parts are written from offset 0.
                        saveFile.setLength(0);
                        byte[] buffer = new byte[1024 << 3];
                        for (int i = 0; i < threadCount; i++) {
                            // Parts are appended in index order with an 8 KiB buffer; a missing
                            // part file is skipped rather than failing.
                            if (partFiles[i].exists()) {
                                InputStream inputStream = new FileInputStream(partFiles[i]);
                                try {
                                    int len = -1;
                                    while ((len = inputStream.read(buffer)) != -1) {
                                        saveFile.write(buffer, 0, len);
                                    }
                                } finally {
                                    inputStream.close();
                                }
                                // Each part is deleted only after its bytes have been copied and
                                // its stream closed.
                                partFiles[i].delete();
                            }
                        }
                    } finally {
                        saveFile.close();
                    }
                    // The empty-string checks stop an empty url or savePath from being passed as a
                    // delete key.
                    if(url != null && !"".equals(url) && savePath != null && !savePath.equals("")) {
                        DownloadInfoDao.deleteDownloadInfo(url, savePath);
                    }
                    if (listener != null) {
                        // Called after the join, with the directory and file name of the joined
                        // file.
                        listener.onUnzipped(taskId, completed, paused, false, fileSize, savePath, fileName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.logDebug("MultiThreadDownload savefile exception:" + e.getMessage());
                    // Failure to open, copy or close during the join is reported as code 4.
                    handleError(4);
                }
            }

        }
    }

    /**
     * Clears every stored part record for this url and savePath, so a retry starts from zero, then
     * notifies the listener.
     */
    private void handleError(int errorCode) {
        if(url != null && !"".equals(url) && savePath != null && !savePath.equals("")) {
            DownloadInfoDao.deleteDownloadInfo(url, savePath);
        }
        if (listener != null) {
            listener.onError(taskId, errorCode, fileName);
        }
        LogUtils.logDebug("MultiThreadDownload error:" + errorCode);
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Only the listener is notified here; run() pauses the part threads on its next poll.
     */
    public void pause() {
        paused = true;
        if (listener != null) {
            listener.onFinished(taskId, completed, paused, false, fileSize, completedSize, downloadedSize, downloadPercent, downloadSpeed);
        }
    }

    /**
     * Marks the task paused, then removes the whole savePath directory, the stored records and the
     * thread array. With threads null, a run() that has not reached the start loop ends without
     * submitting any part.
     */
    public void cancel() {
        paused = true;
        if (listener != null) {
            listener.onDelete(taskId);
        }
        // Deletes everything under savePath, not only this task's part files.
        deleteRecursive(new File(savePath));
        if(url != null && !"".equals(url) && savePath != null && !savePath.equals("")) {
            DownloadInfoDao.deleteDownloadInfo(url, savePath);
        }
        if (threads != null) {
            for (DownloadThread downloadThread : threads) {
                if (downloadThread != null) {
                    downloadThread.cancel();
                }
            }
            threads = null;
        }
        executor = null;
    }

    public String getTaskId() {
        return taskId;
    }

    /**
     * Depth-first: a file is deleted directly, a directory's children are removed first, then the
     * entry is renamed to its path plus the current time and that path is deleted.
     */
    private void deleteRecursive(File fileDirectory) {
        if (fileDirectory.exists()) {
            if (fileDirectory.isFile()) {
                fileDirectory.delete();
            } else if (fileDirectory.isDirectory()) {
                File[] childFile = fileDirectory.listFiles();
                for (File child : childFile) {
                    deleteRecursive(child);
                }
            }
            File newFile = new File(fileDirectory.getAbsolutePath() + System.currentTimeMillis());
            fileDirectory.renameTo(newFile);
            newFile.delete();
        }
    }

}
