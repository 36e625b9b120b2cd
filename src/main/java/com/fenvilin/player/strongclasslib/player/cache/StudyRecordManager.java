/*
 * Records answer rewards per courseware and exercise type in RewardLogTable and keeps an in-memory
 * list of entries. loadRecords appends the undone rewards found for the given ids. recordTask
 * updates or inserts a table row, respecting the type's maximum, and appends a new entry.
 * saveTaskRecord updates the table only, without touching the list. None of the shown methods
 * remove entries.
 */
package com.fenvilin.player.strongclasslib.player.cache;

import com.fenvilin.player.strongclasslib.download.CoursewareSummary;
import com.fenvilin.player.strongclasslib.database.RewardLogTable;
import com.fenvilin.player.strongclasslib.player.answer.ExerciseType;
import com.fenvilin.player.strongclasslib.request.BaseRequest;
import com.fenvilin.player.strongclasslib.request.RequestListener;

import java.util.ArrayList;

/**
 * 记录课程答题情况
 */
public class StudyRecordManager {
    /**
     * Stays true except while getInstance runs the constructor, so any direct call to new throws
     * an Error.
     */
    private static boolean constructing = true;
    private static StudyRecordManager instance = null;

    private RecordEntry current = null;
    /**
     * Filled by loadRecords and recordTask, each of which appends without checking for an existing
     * entry.
     */
    private ArrayList<RecordEntry> records = new ArrayList<RecordEntry>();

    public StudyRecordManager() {
        if (constructing) {
            throw new Error("\u53ea\u80fd\u7528getInstance()\u6765\u83b7\u53d6\u5b9e\u4f8b");
        }
    }

    public static synchronized StudyRecordManager getInstance() {
        if (instance == null) {
            constructing = false;
            instance = new StudyRecordManager();
            constructing = true;
        }
        return instance;
    }

    private RequestListener callback = new RequestListener() {
        @Override
        public void onResult(boolean succeed, BaseRequest request) {
        }
    };

    /**
     * 加载课程记录
     *
     * @param validToCheck 课程ID列表
     */
    public void loadRecords(ArrayList<Long> validToCheck) {
        loadRecords(validToCheck, true);
    }

    /**
     * needJudge is copied to every loaded entry's isNew, and the one-argument overload passes
     * true. Loading the same ids twice adds the entries twice.
     */
    public void loadRecords(ArrayList<Long> validToCheck, boolean needJudge) {
        ArrayList<CoursewareSummary> summaries = RewardLogTable.queryUndoneRewards(validToCheck);
        for (CoursewareSummary summary : summaries) {
            RecordEntry record = new RecordEntry();
            record.summary = summary;
            record.isNew = needJudge;
            records.add(record);
        }

        if (current == null) {
            ensureReady();
        }
    }

    private void ensureReady() {
    }

    /**
     * 答题后，记录本次答题情况
     *
     * @param cwId
     * @param exType
     * @param schoolId
     * @param cwName
     * @param time
     */
    public void recordTask(Long cwId, ExerciseType exType, long schoolId, String cwName, String time) {
        // Looks up the existing row by courseware id and the type value returned by getTypeValye.
        CoursewareSummary summary = RewardLogTable.findRewardLog(cwId, exType.getTypeValye());
        if (summary != null) {
            // The new total must not exceed the type's maximum. With max 3, done 1 and undone 2,
            // the total becomes 4, so the method returns with no table change and no entry; with
            // undone 1, the total is 3 and it proceeds.
            if (summary.doneNum + summary.undoneNum + 1 > exType.getMaxValue()) {
                return;
            }
            // The in-memory count is raised along with the table row, so the appended entry
            // matches the stored state.
            summary.undoneNum++;
            RewardLogTable.incrementUndoneNum(cwId, exType.getTypeValye(), exType.getMaxValue());
        } else {
            // Types with a maximum of 0 or less get a row with count 0, and no list entry is
            // added.
            if (exType.getMaxValue() <= 0) {
                //在 null的情况下不需要判断, 只做记录
                RewardLogTable.insertRewardLog(cwId, exType.getTypeValye(), schoolId, cwName, 0, time);
                return;
            }
            summary = new CoursewareSummary();
            // The new summary matches the row inserted below: one undone, none done.
            summary.undoneNum = 1;
            summary.doneNum = 0;
            summary.cwName = cwName;
            summary.schoolId = schoolId;
            summary.cwId = cwId;
            summary.type = exType.getTypeValye();
            summary.time = time;

            //插入奖励记录
            RewardLogTable.insertRewardLog(cwId, exType.getTypeValye(), schoolId, cwName, 1, time);
        }
        RecordEntry record = new RecordEntry();
        record.summary = summary;
        record.isNew = true;
        records.add(record);

        if (current == null) {
            ensureReady();
        }

        ensureReady();
    }


    /**
     * @param cwId   课程ID
     * @param exType 答题类型
     * @param cwName
     * @param time
     */
    public void saveTaskRecord(Long cwId, ExerciseType exType, long schoolId, String cwName, String time) {
        // Unlike recordTask, it checks no count against the maximum itself; it passes the maximum
        // to incrementUndoneNum and adds no list entry.
        CoursewareSummary summary = RewardLogTable.findRewardLog(cwId, exType.getTypeValye());
        if (summary == null) {
            // A new row starts with count 1 when the type allows at least one, otherwise 0.
            if (exType.getMaxValue() >= 1) {
                RewardLogTable.insertRewardLog(cwId, exType.getTypeValye(), schoolId, cwName, 1, time);
            } else {
                RewardLogTable.insertRewardLog(cwId, exType.getTypeValye(), schoolId, cwName, 0, time);
            }
        } else {
            RewardLogTable.incrementUndoneNum(cwId, exType.getTypeValye(), exType.getMaxValue());
        }
    }

    /**
     * Pairs a summary with an isNew flag, which is true for entries from recordTask and equal to
     * needJudge for loaded ones.
     */
    private class RecordEntry {
        CoursewareSummary summary;
        boolean isNew;
    }
}
