/*
 * Keeps a course's chapter list and study progress in step between the server list, the local
 * database and two on-screen lists. syncStudyStatus merges stored and server status on a worker
 * thread, saves the result, fetches video posters, then hands the list to the UI through a Handler
 * message. Items that reached status 3 locally are sent to the server one at a time: submitRecord
 * starts a request only when none is current and queues the rest, and each success posts
 * MSG_ADVANCE to send the next. Every submission also updates the views and database through
 * updateViewStatus.
 */
package com.fenvilin.player.strongclasslib.course.manager;

import android.os.Handler;
import android.os.Message;

import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.core.DetailSectionItemListView;
import com.fenvilin.player.strongclasslib.course.core.DetailSectionItemView;
import com.fenvilin.player.strongclasslib.course.core.DetailSectionTableView;
import com.fenvilin.player.strongclasslib.course.model.CourseGroup;
import com.fenvilin.player.strongclasslib.course.model.CourseWare;
import com.fenvilin.player.strongclasslib.custom.chaptersectionlist.ChapterListItemView;
import com.fenvilin.player.strongclasslib.custom.chaptersectionlist.ChapterListView;
import com.fenvilin.player.strongclasslib.custom.chaptersectionlist.ChapterSectionListScrollView;
import com.fenvilin.player.strongclasslib.database.ChapterDao;
import com.fenvilin.player.strongclasslib.database.SectionTable;
import com.fenvilin.player.strongclasslib.entity.ApiClient;
import com.fenvilin.player.strongclasslib.entity.ResultCallback;
import com.fenvilin.player.strongclasslib.entity.courseware.CoursewareFiles;
import com.fenvilin.player.strongclasslib.entity.result.BaseEntity;
import com.fenvilin.player.strongclasslib.player.notes.ListLoader;
import com.fenvilin.player.strongclasslib.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseDetailManager {

    private static CourseDetailManager instance = null;
    /**
     * Stays true except inside getInstance, so a direct constructor call throws.
     */
    private static boolean instanceGuard = true;

    /**
     * One queued submission: the courseware id and the stuCid sent with it to
     * saveStudyAnswerRecord.
     */
    class PendingRecord {
        public long cwId;
        public long stuCid;
    }

    /**
     * Implemented by the screen; the manager reads its two list views and pushes the list, the
     * done count and per-item status changes back through it.
     */
    public interface DetailViewCallback {
        DetailSectionTableView getDetailTable();
        ChapterSectionListScrollView getChapterScrollView();
        void updateCourseList(ArrayList<CourseGroup> list);
        void updateStudyCount(int count, boolean animation);
        void updateChapterStatus(int groupIndex, int childIndex, int status);
    }

    private DetailViewCallback listener;
    /**
     * FIFO queue of submissions waiting while currentRecord awaits its server result.
     */
    private ArrayList<PendingRecord> pendingRecords;
    /**
     * Submission awaiting its server result; null means the next submitRecord call sends at once.
     */
    private PendingRecord currentRecord;

    private final int MSG_ADVANCE = 101010101;
    private final int MSG_LIST_SYNCED = 101010102;
    private final int MSG_SUBMIT_RECORD = 101010103;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * first calls getInstance, which must have one; all view updates and queue advancing run
     * there.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case MSG_ADVANCE:
                    submitNextPending();
                    break;
                // Sent from the worker thread in syncStudyStatus; the UI gets the list on the
                // handler thread before the queue is advanced.
                case MSG_LIST_SYNCED:
                    ArrayList<CourseGroup> list = (ArrayList<CourseGroup>) msg.obj;
                    if (CourseDetailManager.this.listener != null) {
                        CourseDetailManager.this.listener.updateCourseList(list);
                    }
                    submitNextPending();
                    break;
                case MSG_SUBMIT_RECORD:
                    // Sets the submitted courseware to status 3 and raises the item after it to at
                    // least 1.
                    Long cwId = (Long) msg.obj;
                    updateViewStatus(cwId, 3, 1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * pendingRecords is set before the guard check; with the guard set the constructor throws
     * Error instead of returning.
     */
    public CourseDetailManager() {

        pendingRecords = new ArrayList<>();
        if (instanceGuard) {
            throw new Error("只能用getInstance()来获取实例");
        }
    }

    /**
     * Lowers the guard only around the constructor call; synchronized so two threads cannot both
     * build an instance.
     */
    public  static synchronized  CourseDetailManager getInstance() {
        if (instance == null) {
            instanceGuard = false;
            instance = new CourseDetailManager();
            instanceGuard = true;
        }
        return instance;
    }

    public void setListener(DetailViewCallback listener) {
        this.listener = listener;
    }

    /**
     * Runs entirely on a new thread; newList is changed in place there and later passed to the UI.
     */
    public void syncStudyStatus(final Long courseId, final Long stuCid, final ArrayList<CourseGroup> newList) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ArrayList<CourseGroup> oldList = ChapterDao.loadChapters(courseId, CmakeGlobalData.getUserId());
                HashMap<Long, Integer> localStatusById = new HashMap<>();

                // Indexes stored status by courseware id; for a duplicate id the last one seen
                // wins.
                for (CourseGroup group : oldList) {
                    for (CourseWare cwInfo : group.cwList) {
                        localStatusById.put(cwInfo.cwId, cwInfo.studyStatus);
                    }
                }
                // Local list of ids to submit; it shadows the pendingRecords field, which holds
                // PendingRecord objects.
                ArrayList<Long> pendingRecords = new ArrayList<>();
                for (int i = 0; i < newList.size(); i++) {
                    CourseGroup cgInfo = newList.get(i);
                    for (int j = 0; j < cgInfo.cwList.size(); j++) {
                        CourseWare cwInfo = cgInfo.cwList.get(j);
                        if(localStatusById.containsKey(cwInfo.cwId)) {
                            int state = localStatusById.get(cwInfo.cwId);
                            // Status only rises: the higher of stored and server value wins.
                            // Example: stored 3, server 1 gives 3 and queues the id; stored 1,
                            // server 3 keeps 3 and queues nothing, as does stored 3, server 3.
                            if (state > cwInfo.studyStatus) {
                                cwInfo.studyStatus = state;
                                if (cwInfo.studyStatus == 3) {
                                    pendingRecords.add(cwInfo.cwId);
                                }
                            }
                        }
                    }
                }
                // 更新数据库
                ChapterDao.saveChapters(newList, courseId, CmakeGlobalData.getUserId());
                // 同步文件状态
                syncFileStatus(newList);

                // 更新UI
                Message msg = new Message();
                msg.what = MSG_LIST_SYNCED;
                msg.obj = newList;
                // Sent before the post below on the same handler, so the UI receives the merged
                // list before any submission starts.
                handler.sendMessage(msg);

                // 开始上传
                ChapterDao.saveChapters(newList, courseId, CmakeGlobalData.getUserId());
                if (pendingRecords.size() > 0) {
                    // Runs on the handler thread; the first id is sent and the rest queue behind
                    // it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < pendingRecords.size(); i++) {
                                submitRecord(pendingRecords.get(i), stuCid);
                            }
                        }
                    });
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Clears the in-flight marker first so the submitRecord call below sends immediately instead
     * of queueing.
     */
    private void submitNextPending() {
        currentRecord = null;
        if (pendingRecords.size() > 0) {
            PendingRecord record = pendingRecords.remove(0);
            submitRecord(record.cwId, record.stuCid);
        }
    }

    /**
     * Example: ids A, B, C submitted back to back with nothing in flight: A is sent, B then C
     * queue; A's success posts MSG_ADVANCE, which sends B, and so on.
     */
    private void submitRecord(Long cwId, long stuCid) {
        PendingRecord record = new PendingRecord();
        record.cwId = cwId;
        record.stuCid = stuCid;
        // Sent for every call, queued or not, so the views show status 3 before the server
        // answers.
        Message message = new Message();
        message.what = MSG_SUBMIT_RECORD;
        message.obj = cwId;
        handler.sendMessage(message);
        if (currentRecord == null) {
            currentRecord = record;
            LogUtils.logError("CourseDetailManager: submitRecord  stuCid,cwId"+stuCid+","+cwId);
            ApiClient.getInstance().saveStudyAnswerRecord(stuCid, cwId, new ResultCallback() {
                @Override
                public void onResult(boolean success, String datas) {
                    // Only a success with a listener attached advances the queue; going through
                    // the handler makes the advance run on the handler thread whatever thread
                    // calls back.
                    if (success) {
                        if (CourseDetailManager.this.listener != null) {
                            CourseDetailManager.this.handler.sendEmptyMessage(MSG_ADVANCE);
                        }
                    }
                }
            });
        } else {
            pendingRecords.add(record);
        }
    }

    /**
     * Runs the same pass over the detail table and then the chapter scroll view, each only if the
     * listener supplies it; statuses are only raised, never lowered, and each raise is written to
     * SectionTable.
     */
    public void updateViewStatus(Long replaceCwId, int replaceStatus, int newStatus) {
        if (CourseDetailManager.this.listener != null && CourseDetailManager.this.listener.getDetailTable() != null) {
            ArrayList<DetailSectionItemListView> listViews = CourseDetailManager.this.listener.getDetailTable().getViewList();
            // match carries from the replaced item to the next item with data, even into the next
            // group; items with null data neither count nor use up the match. Example: items A, B,
            // C with replaceCwId B, replaceStatus 3, newStatus 1: B is raised to 3 and C to at
            // least 1.
            boolean match = false;
            int count = 0;
            for (int i = 0; i < listViews.size(); i++) {
                DetailSectionItemListView listView = listViews.get(i);
                for (int j = 0; j < listView.getItemList().size(); j++) {
                    DetailSectionItemView itemView = (DetailSectionItemView) listView.getItemList().get(j);
                    if (itemView.getData() != null) {
                        // Tested before the id check, so the item after the replaced one is
                        // handled on the following iteration.
                        if (match) {
                            if (itemView.getData().studyStatus < newStatus) {
                                itemView.setStudyStatus(newStatus);
                                SectionTable.updateStudyState(newStatus, itemView.getData().cwId, CmakeGlobalData.getUserId());
                            }
                            match = false;
                        }
                        if (itemView.getData().cwId.equals(replaceCwId)) {
                            match = true;
                            if (itemView.getData().studyStatus < replaceStatus) {
                                itemView.setStudyStatus(replaceStatus);
                                SectionTable.updateStudyState(replaceStatus, replaceCwId, CmakeGlobalData.getUserId());
                            }
                        }
                        // Counts status 3 as read from each item's data when it is visited.
                        if (itemView.getData().studyStatus == 3) {
                            count++;
                        }
                    }
                }
            }
            // If both views exist, updateStudyCount is called twice and the chapter pass's count
            // comes last.
            CourseDetailManager.this.listener.updateStudyCount(count, true);
        }

        if (CourseDetailManager.this.listener != null && CourseDetailManager.this.listener.getChapterScrollView() != null) {
            ArrayList<ChapterListView> listViews = CourseDetailManager.this.listener.getChapterScrollView().getViewList();
            boolean match = false;
            int count = 0;
            for (int i = 0; i < listViews.size(); i++) {
                ChapterListView listView = listViews.get(i);
                for (int j = 0; j < listView.getItemList().size(); j++) {
                    ChapterListItemView itemView = (ChapterListItemView) listView.getItemList().get(j);
                    if (itemView.getData() != null) {
                        if (match) {
                            if (itemView.getData().studyStatus < newStatus) {
                                // Also reports group index i and child index j so the callback can
                                // update its own data.
                                CourseDetailManager.this.listener.updateChapterStatus(i, j, newStatus);
                                itemView.setStudyStatus(newStatus);
                                SectionTable.updateStudyState(newStatus, itemView.getData().cwId, CmakeGlobalData.getUserId());
                            }
                            match = false;
                        }
                        if (itemView.getData().cwId.equals(replaceCwId)) {
                            match = true;
                            if (itemView.getData().studyStatus < replaceStatus) {
                                CourseDetailManager.this.listener.updateChapterStatus(i, j, replaceStatus);
                                itemView.setStudyStatus(replaceStatus);
                                SectionTable.updateStudyState(replaceStatus, replaceCwId, CmakeGlobalData.getUserId());
                            }
                        }
                        if (itemView.getData().studyStatus == 3) {
                            count++;
                        }
                    }
                }
            }

            CourseDetailManager.this.listener.updateStudyCount(count, true);
        }
    }
    /**
     * Called only from the syncStudyStatus worker thread; asks for file info on cwType 2 items and
     * stores each returned poster against every courseware id using that file.
     */
    private void syncFileStatus(final ArrayList<CourseGroup> list) {
        // fileIds are de-duplicated while the map keeps every cwId, so two courseware sharing one
        // fileId give one path and two poster updates.
        List<String> paths = new ArrayList<>(); //fileId
        Map<Long, String> cwIdAndFileIdMap = new HashMap<>();
        for (CourseGroup group : list) {
            for (CourseWare cwInfo : group.cwList) {
                if (cwInfo.cwType == 2) {
                    if (!paths.contains(cwInfo.fileId)) {
                        paths.add(cwInfo.fileId);
                    }
                    cwIdAndFileIdMap.put(cwInfo.cwId, cwInfo.fileId);
                }
            }
        }
        // Nothing to look up, so no loader is created.
        if (paths.size() == 0) {
            return;
        }
        ListLoader listLoader = new ListLoader().setPaths(paths)
                .setCallback(new ListLoader.LoadCallback() {
            @Override
            public void onLoaded(boolean success, BaseEntity result) {
                if (success) {
                    CoursewareFiles files = (CoursewareFiles) result;
                    if (files.files != null && files.files.size() > 0) {
                        for (int i = 0; i < files.files.size(); i++) {
                            // Entries lacking a resourceId or poster are skipped.
                            if (files.files.get(i) != null && !android.text.TextUtils.isEmpty(files.files.get(i).resourceId) && !android.text.TextUtils.isEmpty(files.files.get(i).poster)) {
                                if (cwIdAndFileIdMap.containsValue(files.files.get(i).resourceId)) {
                                    // Scans all entries since the map is keyed by cwId; each cwId
                                    // whose fileId matches gets the poster.
                                    for (Map.Entry<Long, String> entry : cwIdAndFileIdMap.entrySet()) {
                                        if (entry.getValue().equals(files.files.get(i).resourceId)) {
                                            SectionTable.updatePosterPath(files.files.get(i).poster, entry.getKey(), CmakeGlobalData.getUserId());
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        });
        listLoader.load();

    }

    /**
     * Drops queued and current submissions and the listener, then clears the singleton so the next
     * getInstance builds a fresh manager with a new handler.
     */
    public void reset() {
        pendingRecords.clear();
        currentRecord = null;
        listener = null;
        instance = null;
    }
}
