/*
 * Callbacks through which a download task reports start, progress, finish, delete, unzip result
 * and error, each keyed by a string task id; DownloadManager turns them into events and stored
 * status.
 */
package com.fenvilin.player.strongclasslib.download2;

public interface DownloadListener2 {
	void onStart(String taskId, boolean stop, boolean delete, boolean system, long newTaskId);

	void onProgress(String taskId, boolean stop, boolean delete, boolean system, long completedSize, long fileSize, long systemTotalFileSize, float systemCompletePercent,
			float speed);

	void onFinished(String taskId, boolean stop, boolean delete, boolean system, long taskStartTime, long completedSize, long taskTotalTime, float totalDownLoadSpeed,
			float completePercent);

	void onDelete(String taskId);

	void onUnzipped(String taskId, boolean result, boolean system1, boolean system2, long totalUnzippedTime, String unzippedPath, String zipFileName);

	/**
	 * DownloadManager's implementation treats this first argument as a numeric task id.
	 */
	void onError(String url, int errorCode, String erroInfo);
}
