/*
 * Schedules zip downloads for the current user, runs at most maxTasks of them at once and queues
 * the rest. startDownloadTask either starts a MultiThreadDownload on the shared executor, storing
 * status 2, or stores the item as waiting with status 6. When a task ends by unzipping or by
 * error, the shared listener drops it from runningTasks, and startWaitingTasks pulls the next
 * waiting rows from ResourceDao. Each state change is written through ResourceDao and also posted
 * as a DownloadProgressEvent on the default EventBus, whose status codes do not always match the
 * stored ones.
 */
package com.fenvilin.player.strongclasslib.download2;

import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.event.DownloadProgressEvent;
import com.fenvilin.player.strongclasslib.database.DownloadInfoDao;
import com.fenvilin.player.strongclasslib.database.ResourceDao;
import com.fenvilin.player.strongclasslib.download.SectionDownloadInfo;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipException;

public class DownloadManager {
	private static DownloadManager instance = null;
	/**
	 * 防止构造函数被外部调用
	 */
	private static boolean constructed = true;
	
	/**
	 * Tasks started and not yet dropped. A copy-on-write list lets the loops below remove entries
	 * while iterating, because each loop walks a snapshot.
	 */
	private CopyOnWriteArrayList<MultiThreadDownload> runningTasks = new CopyOnWriteArrayList<MultiThreadDownload>();
	
	private final ExecutorService executor = Executors.newFixedThreadPool(20);
	/**
	 * Concurrency limit; with 1, a second request waits as status 6 until the running task is
	 * stopped, deleted, unzipped or fails.
	 */
	private int maxTasks = 1;
	

	/**
	 * Throws unless getInstance has just cleared the constructed flag, so construction only
	 * succeeds from there.
	 */
	public DownloadManager() {
		if (constructed) {
			throw new Error("只能用getInstance()来获取实例");
		}
	}

	/**
	 * Synchronized so two threads cannot both see null and build two managers.
	 */
	public synchronized static DownloadManager getInstance() {
		if (instance == null) {
			constructed = false;
			instance = new DownloadManager();
			constructed = true;
		}
		return instance;
	}
	
	/**
	 * Restarts up to maxTasks rows stored as downloading (status 2) for the current user, each
	 * through the normal capacity check.
	 */
	public void restoreTasks() {
		ArrayList<SectionDownloadInfo> downloadingList =ResourceDao.queryResourcesByStatus(CmakeGlobalData.getUserId(), 2, maxTasks);
		for(int i=0;i<downloadingList.size();i++) {
			SectionDownloadInfo sectionDownloadInfo = downloadingList.get(i);
			startDownload(sectionDownloadInfo.sectionModel.cwId, sectionDownloadInfo.sectionModel.zipUrl, sectionDownloadInfo.savePath, sectionDownloadInfo.fileName);
		}
	}
	
	public void startDownload(Long cwId, String url, String savePath, String zipName)
	{
		startDownloadTask(cwId, url, savePath, zipName, false);
	}
	
	/**
	 * Synchronized so the capacity check and the add to runningTasks happen together; addItem
	 * picks ResourceDao.addResource over saveResource. Example with maxTasks 1: the first call
	 * stores status 2, posts event status 1 and starts the task, and a second call while it runs
	 * stores and posts status 6 and starts nothing.
	 */
	public synchronized void startDownloadTask(Long cwId, String url, String savePath, String zipName, Boolean addItem) {

		if (runningTasks.size() >= maxTasks) {
			if(addItem) {
				ResourceDao.addResource(cwId, CmakeGlobalData.getUserId(), savePath, zipName, 6);
			} else {
				ResourceDao.saveResource(cwId, CmakeGlobalData.getUserId(), savePath, zipName, 6);
			}
			DownloadProgressEvent ev = new DownloadProgressEvent();
			ev.cwId = cwId;
			ev.status = 6;
			ev.completeSize = -1l;
			ev.speed = 0;
			EventBus.getDefault().post(ev);
		} else {
			
			if(addItem) {
				ResourceDao.addResource(cwId, CmakeGlobalData.getUserId(), savePath, zipName, 2);
			} else {
				ResourceDao.saveResource(cwId, CmakeGlobalData.getUserId(), savePath, zipName, 2);
			}
			DownloadProgressEvent ev = new DownloadProgressEvent();
			ev.cwId = cwId;
			ev.status = 1;
			ev.completeSize = -1l;
			ev.speed = 0;
			EventBus.getDefault().post(ev);
			
			// The task is added before execute, so the listener's removal by task id can find it.
			MultiThreadDownload multiThreadDownload = new MultiThreadDownload(cwId.toString(), url, savePath, zipName, listener, executor);
			runningTasks.add(multiThreadDownload);
			executor.execute(multiThreadDownload);
			
		}

	}

	/**
	 * Pauses and drops the matching unfinished task, then marks the item as status 4 in an event
	 * and in the database even when no task matched. Unlike stopTask, it never starts a waiting
	 * item.
	 */
	public void removeTask(Long cwId) {
		for (MultiThreadDownload task : runningTasks) {
			if (task.getTaskId().equals(cwId.toString()) && !task.isCompleted()) {
				task.pause();
				runningTasks.remove(task);
			}

		}
		DownloadProgressEvent ev = new DownloadProgressEvent();
		ev.cwId = cwId;
		ev.status = 4;
		ev.completeSize = -1l;
		ev.speed = 0;
		EventBus.getDefault().post(ev);
		
		ResourceDao.updateStatusOfResource(4, CmakeGlobalData.getUserId(), cwId);
	}

	/**
	 * Same as removeTask, but when a running task was actually dropped, the freed slot goes to
	 * waiting items.
	 */
	public void stopTask(Long cwId) {
		boolean removed = false;
		for (MultiThreadDownload task : runningTasks) {
			if (task.getTaskId().equals(cwId.toString()) && !task.isCompleted()) {
				task.pause();
				runningTasks.remove(task);
				removed = true;
			}

		}
		DownloadProgressEvent ev = new DownloadProgressEvent();
		ev.cwId = cwId;
		ev.status = 4;
		ev.completeSize = -1l;
		ev.speed = 0;
		EventBus.getDefault().post(ev);
		
		ResourceDao.updateStatusOfResource(4, CmakeGlobalData.getUserId(), cwId);
		
		if(removed)
			startWaitingTasks();
		
	}

	/**
	 * Cancels rather than pauses the matching unfinished task, then removes the resource row,
	 * deletes savePath and removes the segment records keyed by zip URL and save path.
	 */
	public void deleteTask(SectionDownloadInfo sectionInfo) {
		boolean removed = false;
		for (MultiThreadDownload task : runningTasks) {
			// completed tasks are removed by the listener
			if (task.getTaskId().equals(sectionInfo.sectionModel.cwId.toString()) && !task.isCompleted()) {
				task.cancel();
				runningTasks.remove(task);
				removed = true;
			}

		}
		ResourceDao.deleteResource(sectionInfo.sectionModel.cwId, CmakeGlobalData.getUserId());
		FileUtils2.deleteFile(sectionInfo.savePath);
		DownloadInfoDao.deleteDownloadInfo(sectionInfo.sectionModel.zipUrl, sectionInfo.savePath);
		if(removed)
			startWaitingTasks();
		
	}
	
	/**
	 * Fills free slots from waiting rows. Example: maxTasks 1 and no running task give waitingSize
	 * 1, so one status-6 row is fetched and passed to startDownload, which checks capacity again
	 * under the lock.
	 */
	private void startWaitingTasks() {
		if (runningTasks.size() < maxTasks) {
			int waitingSize = maxTasks - runningTasks.size();
			ArrayList<SectionDownloadInfo> waitingList =ResourceDao.queryResourcesByStatus(CmakeGlobalData.getUserId(), 6, waitingSize);
			for(int i=0;i<waitingList.size();i++) {
				SectionDownloadInfo sectionDownloadInfo = waitingList.get(i);
				startDownload(sectionDownloadInfo.sectionModel.cwId, sectionDownloadInfo.sectionModel.zipUrl, sectionDownloadInfo.savePath, sectionDownloadInfo.fileName);
			}
		}
	}
	 


	/**
	 * Shared by every task; this is the only place where tasks leave runningTasks after an unzip
	 * or an error.
	 */
	private DownloadListener2 listener = new DownloadListener2() {

		@Override
		public void onStart(String taskId, boolean stop, boolean delete, boolean system, long newTaskId) {
			DownloadProgressEvent ev = new DownloadProgressEvent();
			ev.cwId = Long.parseLong(taskId);
			ev.status = 1;
			ev.completeSize = -1l;
			ev.speed = 0;
			EventBus.getDefault().post(ev);
			
		}

		@Override
		public void onProgress(String taskId, boolean stop, boolean delete, boolean system, long completedSize, long fileSize,
				long systemTotalFileSize, float systemCompletePercent, float speed) {
			DownloadProgressEvent ev = new DownloadProgressEvent();
			ev.cwId = Long.parseLong(taskId);
			ev.status = 2;
			ev.completeSize = completedSize;
			ev.speed = speed;
			// Progress is posted and persisted only when none of the stop, delete and system flags
			// is set.
			if (!stop && !delete && !system) {
				EventBus.getDefault().post(ev);
				ResourceDao.updateCompleteSize(ev.cwId, CmakeGlobalData.getUserId(), completedSize);
			} 
			
		}

		@Override
		public void onFinished(String taskId, boolean stop, boolean delete, boolean system, long taskStartTime, long completedSize, long taskTotalTime,
				float totalDownLoadSpeed, float completePercent) {
			// Posts status 4 with the final size but keeps the task in runningTasks; its slot is
			// freed in onUnzipped.
			DownloadProgressEvent ev = new DownloadProgressEvent();
			ev.cwId = Long.parseLong(taskId);
			ev.status = 4;
			ev.completeSize = completedSize;
			ev.speed = 0;
			EventBus.getDefault().post(ev);
			ResourceDao.updateCompleteSize(ev.cwId, CmakeGlobalData.getUserId(), completedSize);
		}

		@Override
		public void onDelete(String taskId) {
			DownloadProgressEvent ev = new DownloadProgressEvent();
			ev.cwId = Long.parseLong(taskId);
			ev.status = 7;
			ev.completeSize = 0;
			ev.speed = 0;
			EventBus.getDefault().post(ev);
		}

		@Override
		public void onUnzipped(String taskId, boolean result, boolean system1, boolean system2, long totalUnzippedTime, String unzippedPath,
				String zipFileName) {
			// Success needs the zip at unzippedPath/zipFileName; a missing file counts as failure
			// just like a ZipException or IOException.
			boolean unzipResult = false;
			try {
				File unzippedFile =  new File(unzippedPath, zipFileName);
				if(unzippedFile.exists()) {
					FileUtils2.unzip(unzippedFile, unzippedPath);
					FileUtils2.deleteFile(unzippedFile);
					unzipResult = true;
				} 
			} catch (ZipException e) {
				unzipResult = false;
				e.printStackTrace();
			} catch (IOException e) {
				unzipResult = false;
				e.printStackTrace();
			}
			DownloadProgressEvent ev = new DownloadProgressEvent();
			ev.cwId = Long.parseLong(taskId);
			if(unzipResult) {
				ev.status = 3;
				// On success the size fields carry totalUnzippedTime, not a byte count.
				ev.completeSize = totalUnzippedTime;
				ResourceDao.updateCompleteSize(ev.cwId, CmakeGlobalData.getUserId(), totalUnzippedTime);
				ResourceDao.updateStatusOfResource(3, CmakeGlobalData.getUserId(), Long.parseLong(taskId));
			} else {
				ev.status = 5;
				ev.completeSize = 0;
				ev.lastStatus = 5;
				ResourceDao.updateCompleteSize(ev.cwId, CmakeGlobalData.getUserId(), 0);
				ResourceDao.updateStatusOfResource(5, CmakeGlobalData.getUserId(), Long.parseLong(taskId));
				// On failure the whole unzippedPath is deleted, and the item is stored as status 5
				// with size 0.
				FileUtils2.deleteFile(unzippedPath);
			}
			ev.speed = 0;
			EventBus.getDefault().post(ev);
			// The finished task leaves runningTasks here, and the freed slot then goes to the next
			// waiting item.
			for(MultiThreadDownload task : runningTasks) {
				if(task.getTaskId().equals(taskId)) {
					runningTasks.remove(task);
				}
			}
			startWaitingTasks();
		}

		@Override
		public void onError(String taskId, int errorCode, String erroInfo) {//errorCode==2 表示网络错误
			LogUtils.logError("download error, error code %d", errorCode);
			DownloadProgressEvent ev = new DownloadProgressEvent();
			ev.cwId = Long.parseLong(taskId);
			ev.status = 5;
			ev.completeSize = 0;
			ev.lastStatus = errorCode;
			ev.speed = 0;
			EventBus.getDefault().post(ev);
			if(errorCode == 2)
			{
				// 网络错误：将下载中和排队中的课置为暂停，并停止所有任务
				ResourceDao.updateStatus(new int[]{2,6}, 4, CmakeGlobalData.getUserId());
				// The bulk update to status 4 runs first and this task's row is set to 5
				// afterwards, so only the failed item ends as an error.
				ResourceDao.updateCompleteSize(Long.parseLong(taskId), CmakeGlobalData.getUserId(), 0);
				ResourceDao.updateStatusOfResource(5, CmakeGlobalData.getUserId(), Long.parseLong(taskId));
				// The failing task itself is not paused; the list is cleared and no waiting item
				// is started.
				for(MultiThreadDownload task : runningTasks) {
					if(!task.getTaskId().equals(taskId)) {
						task.pause();
					}
				}
				runningTasks.clear();
			}else
			{
				// Any other error code fails only this item and hands its slot to the next waiting
				// one.
				ResourceDao.updateCompleteSize(ev.cwId, CmakeGlobalData.getUserId(), 0);
				ResourceDao.updateStatusOfResource(5, CmakeGlobalData.getUserId(), Long.parseLong(taskId));
				for(MultiThreadDownload task : runningTasks) {
					if(task.getTaskId().equals(taskId)) {
						runningTasks.remove(task);
					}
				}
				startWaitingTasks();
				
			}
		}

	};

	/**
	 * Clears the singleton so the next getInstance builds a new manager with its own executor;
	 * shutdown makes this executor refuse new tasks.
	 */
	public void release() {
		instance = null;
		for(MultiThreadDownload task:runningTasks)
		{
			task.pause();
		}
		runningTasks.clear();
		executor.shutdown();

	}

}
