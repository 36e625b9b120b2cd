/*
 * Keeps download records for coursewares in table_resource, one row per courseware and user, and
 * runs every statement through the shared PlayerDatabase instance. saveResource tries an update
 * and falls back to insertResource, addResource replaces the row outright, and the update methods
 * change status, file location or completeSize on rows matched by cwId and user. Reads left-join
 * table_resource to table_section on cwId and table_section to table_course on courseId, then copy
 * each row into SectionDownloadInfo and CourseWare objects, and for course queries into
 * CourseDownloadInfo and CourseInfo. Every query method catches and prints its exceptions and
 * closes its cursor in a finally block, so on failure callers get null, a partly filled object or
 * a shorter list instead of an exception.
 */
package com.fenvilin.player.strongclasslib.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenvilin.player.strongclasslib.course.model.CourseInfo;
import com.fenvilin.player.strongclasslib.course.model.CourseWare;
import com.fenvilin.player.strongclasslib.database2.PlayerDatabase;
import com.fenvilin.player.strongclasslib.download.CourseDownloadInfo;
import com.fenvilin.player.strongclasslib.download.SectionDownloadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 资源表
 */
public class ResourceDao {

    /**
     * Returns the DDL for table_resource. IF NOT EXISTS makes running it against a database that
     * already has the table a no-op.
     */
    public static String getCreateTableSql() {
        // cwId is UNIQUE per userId, so the table holds at most one row per courseware for each
        // user. Ids and addTime are stored as text, and completeSize starts as the text '0',
        // which the query methods read back with Long.parseLong.
        return "CREATE TABLE IF NOT EXISTS table_resource(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,cwId VARCHAR,addTime VARCHAR,status INTEGER,userId VARCHAR,fileName VARCHAR,completeSize VARCHAR DEFAULT '0',savePath VARCHAR,UNIQUE(cwId,userId))";
    }

    /**
     * 保存资源数据
     */
    public static boolean saveResource(Long cwId, Long sectionId, String folderName, String fileName, int status) {
        // Tries an update first, so an existing row keeps its addTime and completeSize. It falls
        // back to an insert only when the update changed no row, for example when there is no row
        // yet for this cwId and sectionId pair.
        boolean update = updateResource(cwId, sectionId, folderName, fileName, status);
        if (!update) {
            // The sectionId argument goes into the insert's userId slot, matching the update
            // above, which compares it against the userId column.
            boolean insert = insertResource(cwId, sectionId, folderName, fileName, status);
            return insert;
        }
        return update;
    }

    /**
     * Unlike saveResource, this writes every column in one step and always leaves a single fresh
     * row for the cwId and userId.
     */
    public static boolean addResource(Long cwId, Long userId, String folderName, String fileName, int status) {
        ContentValues values = new ContentValues();
        values.put("userId", userId.toString());
        values.put("cwId", cwId.toString());
        values.put("status", status);
        values.put("fileName", fileName);
        values.put("savePath", folderName);
        // The millisecond timestamp lands in the VARCHAR addTime column as text. The query methods
        // parse it back with Long.parseLong and sort rows by it.
        values.put("addTime", System.currentTimeMillis());
        PlayerDatabase database = PlayerDatabase.getInstance();
        // A replace on the UNIQUE cwId and userId swaps any existing row for that courseware and
        // user for a new one.
        // Columns not set here, such as completeSize, fall back to their defaults, so progress
        // restarts at '0' and the row gets a new id.
        long rowId = database.replace("table_resource", null, values);
        return rowId > 0;
    }

    /**
     * Writes a new row and leaves completeSize at its default '0'. It returns true only when the
     * database hands back a positive row id.
     */
    public static boolean insertResource(Long cwId, Long userId, String folderName, String fileName, int status) {
        ContentValues values = new ContentValues();
        values.put("userId", userId.toString());
        values.put("cwId", cwId.toString());
        values.put("status", status);
        values.put("fileName", fileName);
        values.put("savePath", folderName);
        values.put("addTime", System.currentTimeMillis());
        PlayerDatabase database = PlayerDatabase.getInstance();
        // A plain insert fails when the cwId already exists for this userId, and then no positive
        // row id comes back, so this returns false for a duplicate.
        long rowId = database.insert("table_resource", null, values);
        return rowId > 0;
    }

    /**
     * 根据资源ID删除资源数据
     */
    public static void deleteResource(Long cwId, Long sectionId) {
        // Removes the row whose cwId matches and whose userId column equals the sectionId
        // argument. Both ids are written as quoted text literals so they compare equal to the text
        // stored by toString() in the write methods. No row matching is not an error and goes
        // unreported.
        String whereClause = "cwId" + "=\'" + cwId.toString() + "\' AND " + "userId" + "=\'" + sectionId.toString() + "\'";
        PlayerDatabase.getInstance().delete("table_resource", whereClause, (String[]) null);
    }

    /**
     * Records download progress for one row, matched the same way as in deleteResource. It returns
     * false when no row has this cwId and userId, so progress for a courseware that was never
     * saved is dropped.
     */
    public static boolean updateCompleteSize(Long cwId, Long sectionId, long completeSize) {
        ContentValues values = new ContentValues();
        // The long is stored in the VARCHAR column as text, which the readers turn back into a
        // number with Long.parseLong.
        values.put("completeSize", completeSize);
        String whereClause = "cwId" + "=\'" + cwId.toString() + "\' AND " + "userId" + "=\'" + sectionId.toString() + "\'";
        PlayerDatabase database = PlayerDatabase.getInstance();
        return database.update("table_resource", values, whereClause, null) > 0;
    }

    /**
     * Changes only status, fileName and savePath, so addTime and completeSize stay as they were.
     * saveResource relies on the boolean result to decide whether it still needs an insert.
     */
    public static boolean updateResource(Long cwId, Long sectionId, String folderName, String fileName, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("fileName", fileName);
        values.put("savePath", folderName);
        String whereClause = "cwId" + "=\'" + cwId.toString() + "\' AND " + "userId" + "=\'" + sectionId.toString() + "\'";
        PlayerDatabase database = PlayerDatabase.getInstance();
        return database.update("table_resource", values, whereClause, null) > 0;
    }

    /**
     * Moves every row of one user whose status is in the given set to newstatus. The sectionId
     * argument is compared against userId. It returns true if at least one row changed.
     */
    public static boolean updateStatus(int[] status, int newstatus, Long sectionId) {
        ContentValues values = new ContentValues();
        StringBuffer sb = new StringBuffer();
        // Builds a quoted, comma-separated list. For example, {1, 3} becomes '1','3', giving the
        // condition status in ('1','3'). An empty array yields in (), which matches no row, so the
        // method returns false.
        for (int i = 0; i < status.length; i++) {
            sb.append("\'" + status[i] + "\'");
            if (i < status.length - 1) {
                sb.append(",");
            }
        }
        values.put("status", newstatus);

        // The quoted values still match the INTEGER status column because SQLite applies the
        // column's numeric affinity to the text literals when comparing.
        String whereClause = "userId" + "=\'" + sectionId.toString() + "\'" + " AND " + "status" + " in (" + sb.toString()
                + ")";
        PlayerDatabase database = PlayerDatabase.getInstance();
        return database.update("table_resource", values, whereClause, null) > 0;
    }

    /**
     * The argument order here is status, userId, resId, unlike the other update methods, which
     * take cwId first. resId is matched against cwId.
     */
    public static boolean updateStatusOfResource(int status, Long userId, Long resId) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        String whereClause = "cwId" + "=\'" + resId.toString() + "\' AND " + "userId" + "=\'" + userId.toString() + "\'";
        PlayerDatabase database = PlayerDatabase.getInstance();
        return database.update("table_resource", values, whereClause, null) > 0;
    }

    /**
     * 根据userId和courseId获取下载课程包数据
     */
    public static CourseDownloadInfo queryCourse(Long courseId, Long userId) {
        // Builds one course with all of this user's downloaded sections that belong to it.
        Cursor cursor = null;
        CourseDownloadInfo model = null;
        try {
            // The where test on table_course.courseId drops any row whose section or course has no
            // match in the joins, so only resources linked through to this course come back.
            String sql = "select * from table_resource left join " + "table_section" + " on " + "table_resource"
                    + "." + "cwId" + " = " + "table_section" + "." + "cwId" + " left join " + "table_course" + " on "
                    + "table_section" + "." + "courseId" + " = " + "table_course" + "." + "courseId" + " where "
                    + "table_resource" + "." + "userId" + " = \'" + userId + "\' and " + "table_course" + "."
                    + "courseId" + " = \'" + courseId + "\'";
            cursor = PlayerDatabase.getInstance().rawQuery(sql);
            // With a cursor but no matching rows, this still returns a non-null model whose
            // courseModel holds only default field values. It returns null only when no cursor was
            // obtained or an exception came before the model was created.
            if (cursor != null) {
                model = new CourseDownloadInfo();
                model.courseModel = new CourseInfo();
                // Every row belongs to the same course, so the course fields are overwritten with
                // the same values on each pass, while each row adds one section entry.
                while (cursor.moveToNext()) {
                    // select * brings in courseId from both table_section and table_course. Here
                    // both hold the same value because the join and the where clause tie them
                    // together.
                    model.courseModel.courseId = Long.parseLong(cursor.getString(cursor
                            .getColumnIndex("courseId")));
                    model.courseModel.courseName = cursor.getString(cursor.getColumnIndex("courseName"));
                    model.courseModel.imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
                    model.courseModel.expiredDate = cursor.getString(cursor.getColumnIndex("expiredDate"));
                    model.courseModel.gradeName = cursor.getString(cursor.getColumnIndex("gradeName"));
                    model.courseModel.doneCount = cursor.getInt(cursor.getColumnIndex("done"));
                    model.courseModel.totalCount = cursor.getInt(cursor.getColumnIndex("total"));
                    model.courseModel.isRepeatPlay = cursor.getInt(cursor.getColumnIndex("repeatPlay"));
                    model.courseModel.isDrag = cursor.getInt(cursor.getColumnIndex("isDrag"));
                    model.courseModel.stuCid = Long.parseLong(cursor.getString(cursor
                            .getColumnIndex("stuCid")));
                    model.courseModel.subjectId = Long.parseLong(cursor.getString(cursor
                            .getColumnIndex("subjectId")));
                    model.courseModel.type = cursor.getInt(cursor.getColumnIndex("courseType"));
                    model.courseModel.hasClass = cursor.getInt(cursor.getColumnIndex("hasClass"));
                    model.courseModel.beginTime = cursor.getString(cursor.getColumnIndex("beginTime"));
                    model.courseModel.expiredStatus = cursor.getInt(cursor.getColumnIndex("expiredStatus"));
                    model.courseModel.joinDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("joinDate")));
                    // Each row becomes one section entry, combining the download state from
                    // table_resource with the courseware details from table_section.
                    SectionDownloadInfo entry = new SectionDownloadInfo();
                    entry.savePath = cursor.getString(cursor.getColumnIndex("savePath"));
                    entry.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
                    entry.status = cursor.getInt(cursor.getColumnIndex("status"));
                    entry.time = Long.parseLong(cursor.getString(cursor.getColumnIndex("addTime")));
                    entry.completeSize = Long.parseLong(cursor.getString(cursor.getColumnIndex("completeSize")));
                    entry.sectionModel = new CourseWare();
                    entry.sectionModel.cwId = Long.parseLong(cursor.getString(cursor.getColumnIndex("cwId")));
                    entry.sectionModel.cwName = cursor.getString(cursor.getColumnIndex("cwName"));
                    entry.sectionModel.mp3Url = cursor.getString(cursor.getColumnIndex("mp3Url"));
                    entry.sectionModel.txtUrl = cursor.getString(cursor.getColumnIndex("txtUrl"));
                    entry.sectionModel.zipUrl = cursor.getString(cursor.getColumnIndex("zip_url"));
                    entry.sectionModel.studyStatus = cursor.getInt(cursor.getColumnIndex("studyState"));
                    entry.sectionModel.zipSize = Long.parseLong(cursor.getString(cursor.getColumnIndex("zip_size")));
                    entry.sectionModel.cwType = cursor.getInt(cursor.getColumnIndex("cwType"));
                    entry.sectionModel.csId = Long.parseLong(cursor.getString(cursor.getColumnIndex("csId")));
                    entry.sectionModel.preparation = cursor.getInt(cursor.getColumnIndex("preparation"));
                    entry.sectionModel.free = cursor.getInt(cursor.getColumnIndex("free"));
                    entry.sectionModel.posterPath = cursor.getString(cursor.getColumnIndex("posterPath"));
                    model.sectionEntryList.add(entry);
                }
            }
        } catch (Exception e) {
            // There is no per-row try here, so a failure such as Long.parseLong on a null column
            // ends the loop. The model still comes back holding the entries added before the
            // failing row.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }

    /**
     * 根据userId和sectionId查询下载资源数据
     */
    public static SectionDownloadInfo queryResource(Long cwId, Long userId) {
        // Looks up the download record of one courseware for one user, joined with its section and
        // course details.
        Cursor cursor = null;
        SectionDownloadInfo entry = null;
        try {
            // Here the filter is on table_resource.cwId instead of table_course, so a resource
            // with no matching section still yields a row, only with null section columns.
            String sql = "select * from table_resource left join " + "table_section" + " on " + "table_resource" + "."
                    + "cwId" + " = " + "table_section" + "." + "cwId" + " left join " + "table_course" + " on " + "table_section"
                    + "." + "courseId" + " = " + "table_course" + "." + "courseId" + " where " + "table_resource"
                    + "." + "userId" + " = \'" + userId + "\' and " + "table_resource" + "." + "cwId" + " = "
                    + "\'" + cwId + "\'";
            cursor = PlayerDatabase.getInstance().rawQuery(sql);
            // Only the first row is read. If the joins produce more than one row for the cwId, the
            // rest are ignored.
            if (cursor != null && cursor.moveToNext()) {
                // entry is created before the columns are parsed. If a parse fails part way, for
                // example on a null zip_size, the catch below prints the error and the method
                // returns an entry with only the fields read before that point.
                entry = new SectionDownloadInfo();
                entry.savePath = cursor.getString(cursor.getColumnIndex("savePath"));
                entry.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
                entry.status = cursor.getInt(cursor.getColumnIndex("status"));
                entry.time = Long.parseLong(cursor.getString(cursor.getColumnIndex("addTime")));
                entry.completeSize = Long.parseLong(cursor.getString(cursor.getColumnIndex("completeSize")));
                entry.sectionModel = new CourseWare();
                entry.sectionModel.cwId = Long.parseLong(cursor.getString(cursor.getColumnIndex("cwId")));
                entry.sectionModel.cwName = cursor.getString(cursor.getColumnIndex("cwName"));
                entry.sectionModel.mp3Url = cursor.getString(cursor.getColumnIndex("mp3Url"));
                entry.sectionModel.txtUrl = cursor.getString(cursor.getColumnIndex("txtUrl"));
                entry.sectionModel.zipUrl = cursor.getString(cursor.getColumnIndex("zip_url"));
                entry.sectionModel.studyStatus = cursor.getInt(cursor.getColumnIndex("studyState"));
                entry.sectionModel.zipSize = Long.parseLong(cursor.getString(cursor.getColumnIndex("zip_size")));
                entry.sectionModel.cwType = cursor.getInt(cursor.getColumnIndex("cwType"));
                entry.sectionModel.csId = Long.parseLong(cursor.getString(cursor.getColumnIndex("csId")));
                entry.sectionModel.preparation = cursor.getInt(cursor.getColumnIndex("preparation"));
                entry.sectionModel.free = cursor.getInt(cursor.getColumnIndex("free"));
                entry.sectionModel.posterPath = cursor.getString(cursor.getColumnIndex("posterPath"));
            }
        } catch (Exception e) {
            // Without a cursor or a first row, entry stays null and null is returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entry;
    }

    /**
     * 根据资源状态查询下载课件列表数据
     */
    public static ArrayList<SectionDownloadInfo> queryResourcesByStatus(Long userId, int status, int number) {
        // Returns at most number records of one user in one status, oldest first by addTime. A
        // list is returned even on failure, possibly empty.
        ArrayList<SectionDownloadInfo> sectionList = new ArrayList<SectionDownloadInfo>();
        Cursor cursor = null;
        try {
            // In SQLite a negative LIMIT means no upper bound and a LIMIT of 0 returns no rows.
            // For example, number 3 yields the three oldest rows with this status.
            String sql = "select * from table_resource left join " + "table_section" + " on " + "table_resource" + "."
                    + "cwId" + " = " + "table_section" + "." + "cwId" + " left join " + "table_course" + " on " + "table_section"
                    + "." + "courseId" + " = " + "table_course" + "." + "courseId" + " where " + "table_resource"
                    + "." + "userId" + " = \'" + userId + "\' and " + "table_resource" + "." + "status" + " = \'"
                    + status + "\' order by addTime ASC limit " + number;
            cursor = PlayerDatabase.getInstance().rawQuery(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The per-row try means one row that fails to parse, for example with a null
                    // csId from an unmatched join, is printed and skipped while the loop goes on
                    // to the next row.
                    try {
                    SectionDownloadInfo entry = new SectionDownloadInfo();
                    entry.savePath = cursor.getString(cursor.getColumnIndex("savePath"));
                    entry.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
                    entry.status = cursor.getInt(cursor.getColumnIndex("status"));
                    entry.completeSize = Long.parseLong(cursor.getString(cursor.getColumnIndex("completeSize")));
                    entry.time = Long.parseLong(cursor.getString(cursor.getColumnIndex("addTime")));
                    entry.sectionModel = new CourseWare();
                    entry.sectionModel.cwId = Long.parseLong(cursor.getString(cursor.getColumnIndex("cwId")));
                    entry.sectionModel.cwName = cursor.getString(cursor.getColumnIndex("cwName"));
                    entry.sectionModel.mp3Url = cursor.getString(cursor.getColumnIndex("mp3Url"));
                    entry.sectionModel.txtUrl = cursor.getString(cursor.getColumnIndex("txtUrl"));
                    entry.sectionModel.zipUrl = cursor.getString(cursor.getColumnIndex("zip_url"));
                    entry.sectionModel.studyStatus = cursor.getInt(cursor.getColumnIndex("studyState"));
                    entry.sectionModel.zipSize = Long.parseLong(cursor.getString(cursor.getColumnIndex("zip_size")));
                    entry.sectionModel.cwType = cursor.getInt(cursor.getColumnIndex("cwType"));
                    entry.sectionModel.csId = Long.parseLong(cursor.getString(cursor.getColumnIndex("csId")));
                    entry.sectionModel.preparation = cursor.getInt(cursor.getColumnIndex("preparation"));
                    entry.sectionModel.free = cursor.getInt(cursor.getColumnIndex("free"));
                    entry.sectionModel.posterPath = cursor.getString(cursor.getColumnIndex("posterPath"));
                    sectionList.add(entry);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Rows that failed inside the loop are missing here, so the list can be shorter than the
        // limit even when that many rows matched.
        return sectionList;
    }

    /**
     * 根据资源状态查询下载课件列表数据
     */
    public static ArrayList<SectionDownloadInfo> queryResourcesByStatuses(int[] status, Long userId) {
        // Like queryResourcesByStatus, but it accepts a set of statuses, has no limit, and orders
        // by table_resource.addTime, oldest first.
        ArrayList<SectionDownloadInfo> sectionList = new ArrayList<SectionDownloadInfo>();
        Cursor cursor = null;
        try {
            StringBuffer sb = new StringBuffer();
            // Uses the same quoted list as updateStatus. An empty array gives in () and so an
            // empty result list.
            for (int i = 0; i < status.length; i++) {
                sb.append("\'" + status[i] + "\'");
                if (i < status.length - 1) {
                    sb.append(",");
                }
            }

            String sql = "select * from table_resource left join " + "table_section" + " on " + "table_resource" + "."
                    + "cwId" + " = " + "table_section" + "." + "cwId" + " left join " + "table_course" + " on "
                    + "table_section" + "." + "courseId" + " = " + "table_course" + "." + "courseId" + " where "
                    + "table_resource" + "." + "userId" + " = \'" + userId + "\' AND " + "table_resource" + "."
                    + "status" + " in (" + sb.toString() + ") order by table_resource.addTime ASC";

            cursor = PlayerDatabase.getInstance().rawQuery(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // As in queryResourcesByStatus, a row that fails to parse is skipped and the
                    // others are still collected.
                    try {
                    SectionDownloadInfo entry = new SectionDownloadInfo();
                    entry.savePath = cursor.getString(cursor.getColumnIndex("savePath"));
                    entry.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
                    entry.status = cursor.getInt(cursor.getColumnIndex("status"));
                    entry.completeSize = Long.parseLong(cursor.getString(cursor.getColumnIndex("completeSize")));
                    entry.time = Long.parseLong(cursor.getString(cursor.getColumnIndex("addTime")));
                    entry.sectionModel = new CourseWare();
                    entry.sectionModel.cwId = Long.parseLong(cursor.getString(cursor.getColumnIndex("cwId")));
                    entry.sectionModel.cwName = cursor.getString(cursor.getColumnIndex("cwName"));
                    entry.sectionModel.mp3Url = cursor.getString(cursor.getColumnIndex("mp3Url"));
                    entry.sectionModel.txtUrl = cursor.getString(cursor.getColumnIndex("txtUrl"));
                    entry.sectionModel.zipUrl = cursor.getString(cursor.getColumnIndex("zip_url"));
                    entry.sectionModel.studyStatus = cursor.getInt(cursor.getColumnIndex("studyState"));
                    entry.sectionModel.zipSize = Long.parseLong(cursor.getString(cursor.getColumnIndex("zip_size")));
                    entry.sectionModel.cwType = cursor.getInt(cursor.getColumnIndex("cwType"));
                    entry.sectionModel.csId = Long.parseLong(cursor.getString(cursor.getColumnIndex("csId")));
                    entry.sectionModel.preparation = cursor.getInt(cursor.getColumnIndex("preparation"));
                    entry.sectionModel.free = cursor.getInt(cursor.getColumnIndex("free"));
                    entry.sectionModel.posterPath = cursor.getString(cursor.getColumnIndex("posterPath"));
                    sectionList.add(entry);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sectionList;
    }

    /**
     * 根据资源状态查询下载课程包列表数据
     */
    public static ArrayList<CourseDownloadInfo> queryCoursesByStatuses(int[] status, Long userId) {
        // Groups this user's resources whose status is in the set by course, returning one
        // CourseDownloadInfo per courseId with its sections inside.
        ArrayList<CourseDownloadInfo> courseList = new ArrayList<CourseDownloadInfo>();
        Cursor cursor = null;
        try {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < status.length; i++) {
                sb.append("\'" + status[i] + "\'");
                if (i < status.length - 1) {
                    sb.append(",");
                }
            }

            // Ordering by table_section.id makes the sections arrive in section-id order, so each
            // course's sectionEntryList is filled in that order.
            String sql = "select * from table_resource left join " + "table_section" + " on " + "table_resource" + "."
                    + "cwId" + " = " + "table_section" + "." + "cwId" + " left join " + "table_course" + " on "
                    + "table_section" + "." + "courseId" + " = " + "table_course" + "." + "courseId" + " where "
                    + "table_resource" + "." + "userId" + " = \'" + userId + "\' AND " + "table_resource" + "."
                    + "status" + " in (" + sb.toString() + ") order by " + "table_section" + "." + "id" + " ASC";

            cursor = PlayerDatabase.getInstance().rawQuery(sql);
            if (cursor != null) {
                // Maps courseId to the course built so far, so several rows of one course share a
                // single CourseDownloadInfo.
                Map<Long, CourseDownloadInfo> courseModelMap = new HashMap<Long, CourseDownloadInfo>();
                while (cursor.moveToNext()) {
                    try {
                    CourseDownloadInfo model = null;
                    // The key comes from the courseId column of the joined row. A row without a
                    // matching section or course has no value there and fails at this point.
                    Long key = Long.parseLong(cursor.getString(cursor.getColumnIndex("courseId")));
                    // The first row of a course fills in the CourseInfo fields. Later rows of that
                    // course only look it up and add their section.
                    if (courseModelMap.get(key) == null) {
                        model = new CourseDownloadInfo();
                        model.courseModel = new CourseInfo();
                        model.courseModel.courseId = key;
                        model.courseModel.courseName = cursor.getString(cursor.getColumnIndex("courseName"));
                        model.courseModel.imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
                        model.courseModel.expiredDate = cursor.getString(cursor.getColumnIndex("expiredDate"));
                        model.courseModel.doneCount = cursor.getInt(cursor.getColumnIndex("done"));
                        model.courseModel.totalCount = cursor.getInt(cursor.getColumnIndex("total"));
                        model.courseModel.isRepeatPlay = cursor.getInt(cursor.getColumnIndex("repeatPlay"));
                        model.courseModel.isDrag = cursor.getInt(cursor.getColumnIndex("isDrag"));
                        model.courseModel.stuCid = Long.parseLong(cursor.getString(cursor
                                .getColumnIndex("stuCid")));
                        model.courseModel.subjectId = Long.parseLong(cursor.getString(cursor
                                .getColumnIndex("subjectId")));
                        model.courseModel.type = cursor.getInt(cursor.getColumnIndex("courseType"));
                        model.courseModel.hasClass = cursor.getInt(cursor.getColumnIndex("hasClass"));
                        model.courseModel.beginTime = cursor.getString(cursor.getColumnIndex("beginTime"));
                        model.courseModel.expiredStatus = cursor.getInt(cursor.getColumnIndex("expiredStatus"));
                        model.courseModel.joinDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("joinDate")));
                        model.courseModel.gradeName = cursor.getString(cursor.getColumnIndex("gradeName"));
                        // The model enters the map only after every course field has parsed. If
                        // one fails, this row is skipped, and the next row of the same course
                        // tries to build the course again.
                        courseModelMap.put(key, model);
                    } else {
                        model = courseModelMap.get(key);
                    }

                    // Each row adds one section entry to whichever course model was found or built
                    // above.
                    SectionDownloadInfo entry = new SectionDownloadInfo();
                    entry.savePath = cursor.getString(cursor.getColumnIndex("savePath"));
                    entry.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
                    entry.status = cursor.getInt(cursor.getColumnIndex("status"));
                    entry.completeSize = Long.parseLong(cursor.getString(cursor.getColumnIndex("completeSize")));
                    entry.time = Long.parseLong(cursor.getString(cursor.getColumnIndex("addTime")));
                    entry.sectionModel = new CourseWare();
                    entry.sectionModel.cwId = Long.parseLong(cursor.getString(cursor.getColumnIndex("cwId")));
                    entry.sectionModel.cwName = cursor.getString(cursor.getColumnIndex("cwName"));
                    entry.sectionModel.mp3Url = cursor.getString(cursor.getColumnIndex("mp3Url"));
                    entry.sectionModel.txtUrl = cursor.getString(cursor.getColumnIndex("txtUrl"));
                    entry.sectionModel.zipUrl = cursor.getString(cursor.getColumnIndex("zip_url"));
                    entry.sectionModel.studyStatus = cursor.getInt(cursor.getColumnIndex("studyState"));
                    entry.sectionModel.zipSize = Long.parseLong(cursor.getString(cursor.getColumnIndex("zip_size")));
                    entry.sectionModel.cwType = cursor.getInt(cursor.getColumnIndex("cwType"));
                    entry.sectionModel.csId = Long.parseLong(cursor.getString(cursor.getColumnIndex("csId")));
                    entry.sectionModel.preparation = cursor.getInt(cursor.getColumnIndex("preparation"));
                    entry.sectionModel.free = cursor.getInt(cursor.getColumnIndex("free"));
                    entry.sectionModel.posterPath = cursor.getString(cursor.getColumnIndex("posterPath"));
                    model.sectionEntryList.add(entry);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // courseList is reassigned only after the whole cursor has been read. If any row
                // fails to parse, for example a null courseId from the left joins, that row is
                // logged and skipped and the other rows are still returned. HashMap order also means
                // courses do not follow table_section.id order, though the sections inside each
                // course do.
                courseList = new ArrayList<CourseDownloadInfo>(courseModelMap.values());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return courseList;
    }
}
