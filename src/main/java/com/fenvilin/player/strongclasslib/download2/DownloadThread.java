/*
 * Downloads one segment of a file, described by a DownloadInfo, into its own segment file. The
 * thread resumes from startPos plus the stored completed size and requests that byte range with an
 * HTTP Range header. It appends each buffer at the file's end and saves the updated DownloadInfo
 * after each write. pause makes it return while keeping progress, cancel ends the loop, and
 * isFinished, getErrorCode and the size getters report the result.
 */
package com.fenvilin.player.strongclasslib.download2;

import com.fenvilin.player.strongclasslib.database.DownloadInfoDao;
import com.fenvilin.player.strongclasslib.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 文件下载线程，只负责下载文件的一个片段
 */
public class DownloadThread extends Thread {
	/**
	 * 当前下载片段线程是否已完成
	 */
	private boolean finished = false;
	/**
	 * 当前下载片段线程对应的任务
	 */
	private DownloadInfo downloadInfo;
	private File file;
	/**
	 * Bytes received in this run only; initialSize holds what earlier runs already stored.
	 */
	private long downloadedSize = 0;
	private long startPos;
	private long endPos;
	/**
	 * Offset of the next byte to fetch, so the request starts right after the stored progress.
	 */
	private long curPos;
	private long initialSize = 0;
	/**
	 * 0 on success, 1 when the stream ends early or a non-socket exception occurs, 2 on a
	 * SocketException.
	 */
	private int errorCode = 0;

	/**
	 * Volatile so that a pause or cancel set from another thread is seen by the read loop.
	 */
	private volatile boolean paused = false;
	private volatile boolean cancelled = false;
	
	/**
	 * 
	 * @param downloadInfo
	 *            片段信息
	 * @param file
	 *            片段文件
	 */
	public DownloadThread(DownloadInfo downloadInfo, File file) {
		this.file = file;
		this.startPos = downloadInfo.getStartPos();
		// Example: startPos 1000 with 300 bytes stored gives curPos 1300.
		this.curPos = downloadInfo.getStartPos() + downloadInfo.getCompleteSize();
		this.endPos = downloadInfo.getEndPos();
		this.downloadInfo = downloadInfo;
		this.initialSize = downloadInfo.getCompleteSize();
	}

	@Override
	public void run() {
		errorCode = 0;  //初始化
		LogUtils.logDebug("FileDownloadThread " + this.getName() + " init ThreadId:" + downloadInfo.getThreadId());
		LogUtils.logDebug("FileDownloadThread " + this.getName() + " init fileLength:" + file.length());
		LogUtils.logDebug("FileDownloadThread " + this.getName() + " init startPosition:" + startPos);
		LogUtils.logDebug("FileDownloadThread " + this.getName() + " init endPosition:" + endPos);
		// endPos is inclusive, so a segment, the last one too, is done only when the file holds
		// every byte up to endPos.
		if (file.length() + startPos > endPos)
			finished = true;
		else
			download();

	}

	/**
	 * 下载文件片段
	 */
	private void download() {
		HttpURLConnection connection = null;
		RandomAccessFile stream = null;
		BufferedInputStream bufferedInputStream = null;
		try {
			URL url = new URL(downloadInfo.getDownloadUrl());
			byte[] buffer = new byte[8 * 1024];
			int length;
			LogUtils.logDebug("FileDownloadThread " + this.getName() + " url:" + downloadInfo.getDownloadUrl());
			LogUtils.logDebug("FileDownloadThread " + this.getName() + " file:" + file.getPath());
			connection = (HttpURLConnection) url.openConnection();
			connection.setAllowUserInteraction(true);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("RANGE", "bytes=" + curPos + "-" + endPos);
			LogUtils.logDebug("FileDownloadThread " + this.getName() + " create file");
			stream = new RandomAccessFile(file, "rw");
			LogUtils.logDebug("FileDownloadThread " + this.getName() + " create fileChannel");
			FileChannel fileChannel = stream.getChannel();
			// Writes continue at the end of what the segment file already holds, matching a range
			// that starts at curPos.
			fileChannel.position(file.length());
			LogUtils.logDebug("FileDownloadThread " + this.getName() + " create bufferedInputStream");
			bufferedInputStream = new BufferedInputStream(connection.getInputStream());
			LogUtils.logDebug("FileDownloadThread " + this.getName() + " start download part");
			while (!finished && !cancelled) {
				if(paused) {
					// A pause returns with finished still false and progress already saved, so a
					// later thread can resume from completeSize.
					stream.close();
					return;
				}
				LogUtils.logDebug("FileDownloadThread " + this.getName() + " download ==================");
				length = bufferedInputStream.read(buffer, 0, buffer.length);
				LogUtils.logDebug("FileDownloadThread " + this.getName() + " download length:" + length);

				if (length != -1) {
					curPos += length;
					LogUtils.logDebug("FileDownloadThread " + this.getName() + " download curPosition:" + curPos);
					// curPos past endPos means the inclusive end byte has arrived, and only bytes
					// up to it are counted. Example: for range 0-99, one 100-byte read makes
					// curPos 100, adding 100 - (100 - 99) + 1 = 100.
					if (curPos > endPos) {
						downloadedSize = downloadedSize + (length - (curPos - endPos)) + 1;
						downloadInfo.setFinish(1);
						this.finished = true;
					} else {
						downloadedSize = downloadedSize + length;
					}
					LogUtils.logDebug("FileDownloadThread " + this.getName() + " download downloadSize:" + downloadedSize);
					downloadInfo.setCompleteSize(initialSize + downloadedSize);
					LogUtils.logDebug("FileDownloadThread " + this.getName() + " download completedSize:" + downloadInfo.getCompleteSize());
					// The buffer is written before the record is saved, and neither happens if a
					// pause arrived during the read.
					if(!paused) {
						fileChannel.write(ByteBuffer.wrap(buffer, 0, length));
						DownloadInfoDao.updateDownloadInfo(downloadInfo);
					}
				} else if (length == -1) {
					// The stream ended before endPos, so bytes are missing: the segment fails
					// instead of being taken as done.
					this.errorCode = 1;
					if(!paused) {
						DownloadInfoDao.updateDownloadInfo(downloadInfo);
					}
					stream.close();
					return;
				}
			}
			// Reached after the last byte or after a cancel; the streams are closed here and again
			// quietly in finally.
			this.finished = true;
			fileChannel.close();
			bufferedInputStream.close();
			stream.close();
		} catch (SocketException e) {
			LogUtils.logError("FileDownloadThread " + this.getName() + " Exception:" + e.getMessage());
			this.errorCode = 2;
		}catch (Exception e) {
			LogUtils.logError("FileDownloadThread " + this.getName() + " Exception:" + e.getMessage());
			this.errorCode = 1;
		} finally {
			closeQuietly(bufferedInputStream);
			closeQuietly(stream);
			if (connection != null) {
				connection.disconnect();
			}
		}

	}

	/**
	 * @return the finished
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * @return the downloadedSize
	 */
	public long getDownloadedSize() {
		return downloadedSize;
	}

	/**
	 * Total for the segment including earlier runs, unlike getDownloadedSize.
	 */
	public long getCompletedSize() {
		return downloadInfo.getCompleteSize();
	}

	public void pause() {
		paused = true;
	}
	
	public void cancel() {
		cancelled = true;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Close failures are logged and swallowed, so one failing close does not skip the others in
	 * finally.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				LogUtils.logError("FileDownloadThread close Exception:" + e.getMessage());
			}
		}
	}

}
