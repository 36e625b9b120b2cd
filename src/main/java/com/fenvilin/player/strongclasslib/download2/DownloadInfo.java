/*
 * Holds the state of one byte-range segment of a download: its thread number, its inclusive start
 * and end offsets, how many bytes are already stored, a finish flag, and the source URL and save
 * path. DownloadThread reads the range and the stored size to resume. As data arrives it updates
 * completeSize and finish, and the record is then saved through DownloadInfoDao.
 */
package com.fenvilin.player.strongclasslib.download2;

public class DownloadInfo {

	
	private int id;

	private int threadId;


	private long startPos;

	private long endPos;

	/**
	 * Bytes of this segment already written, counted from startPos; DownloadThread resumes at
	 * startPos + completeSize.
	 */
	private long completeSize;

	/**
	 * Set to 1 by DownloadThread once the byte at endPos has been received.
	 */
	private int  finish;
	
	private String downloadUrl;
	
	private String savePath;
	
	
	public DownloadInfo() {
		super();
	}

	public DownloadInfo(int threadId, long startPos, long endPos,
			long completeSize, String downloadUrl,String savePath) {
		super();
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.completeSize = completeSize;
		this.downloadUrl = downloadUrl;
		this.savePath=savePath;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public long getStartPos() {
		return startPos;
	}

	public void setStartPos(long startPos) {
		this.startPos = startPos;
	}

	public long getEndPos() {
		return endPos;
	}

	public void setEndPos(long endPos) {
		this.endPos = endPos;
	}

	public long getCompleteSize() {
		return completeSize;
	}

	public void setCompleteSize(long completeSize) {
		this.completeSize = completeSize;
	}
	
	
	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	

	public int getFinish() {
		return finish;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	@Override
	public String toString() {
		return "DownloadInfo [id=" + id + ", threadId=" + threadId
				+ ", startPos=" + startPos + ", endPos=" + endPos
				+ ", completeSize=" + completeSize + ", downloadUrl="
				+ downloadUrl + ", savePath=" + savePath + ", finish=" + finish
				+ "]";
	}

}
