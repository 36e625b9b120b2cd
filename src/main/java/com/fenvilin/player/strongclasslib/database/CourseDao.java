/*
 * Caches a user's courses in table_course and reads them back as CourseInfo objects. Long ids and
 * joinDate are written as text through toString and parsed back with Long.parseLong, while flags
 * and counts are stored as integers. loadCourses and loadCourse share the same column-to-field
 * mapping, so a new column has to be added to createTable, saveCourse and both readers together.
 * updateDoneCount changes only the done column of an existing row.
 */
package com.fenvilin.player.strongclasslib.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenvilin.player.strongclasslib.course.constants.StatusConstants;
import com.fenvilin.player.strongclasslib.course.model.CourseInfo;
import com.fenvilin.player.strongclasslib.database2.PlayerDatabase;

import java.util.ArrayList;

public class CourseDao {

	/**
	 * saveCourse puts a value for every column, so these DEFAULT clauses do not fill in the rows
	 * it writes.
	 */
	public static String createTable(){
		String sql = "CREATE TABLE IF NOT EXISTS table_course(" +
				"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
				"courseId VARCHAR UNIQUE," +
				"courseName VARCHAR," +
				"imageUrl VARCHAR," +
				"expiredDate VARCHAR," +
				"total INTEGER," +
				"userId VARCHAR," +
				"stuCid VARCHAR," +
				"subjectId VARCHAR DEFAULT '0'," +
				"repeatPlay INTEGER DEFAULT '1'," +
				"isDrag INTEGER DEFAULT '0'," +
				"done INTEGER," +
				"hasClass INTEGER DEFAULT '0'," +
				"expiredStatus INTEGER DEFAULT '0'," +
				"courseType INTEGER DEFAULT '2'," +
				"price DOUBLE DEFAULT '0.00'," +
				"joinDate VARCHAR," +
				"beginTime VARCHAR," +
				"gradeName VARCHAR)";
		return sql;
	}
	
	public static boolean saveCourse(CourseInfo course,Long userId) {
		ContentValues values = new ContentValues();
		// courseId, stuCid, subjectId and joinDate are dereferenced with toString, so each must be
		// non-null, or this throws before anything is written.
		values.put("courseId", course.courseId.toString());
		values.put("userId", userId.toString());
		values.put("courseName", course.courseName);
		values.put("imageUrl", course.imageUrl);
		values.put("expiredDate", course.expiredDate);
		values.put("total", course.totalCount);
		values.put("done", course.doneCount);
		values.put("stuCid", course.stuCid.toString());
		values.put("subjectId", course.subjectId.toString());
		values.put("isDrag", course.isDrag);
		values.put("repeatPlay", course.isRepeatPlay);
		values.put("courseType", course.type);
		values.put("price", course.price);
		values.put("beginTime", course.beginTime);
		values.put("hasClass", course.hasClass);
		values.put("expiredStatus", course.expiredStatus);
		values.put("joinDate", course.joinDate.toString());
		values.put("gradeName", course.gradeName);
		// courseId is UNIQUE in the table; the result is true only when the database call returns
		// a positive value.
		return PlayerDatabase.getInstance().replace("table_course", null, values) > 0;
	}

	/**
	 * Each saveCourse result is ignored, so a row that fails to write does not stop the others,
	 * but an exception from a null field ends the loop.
	 */
	public static void saveCourses(ArrayList<CourseInfo> courses, Long userId) {
		for(int i=0;i<courses.size();i++){
			CourseInfo course = courses.get(i);
			saveCourse(course,userId);
		}
	}
	
	public static void deleteCoursesByUser(Long userId) {
		// Removes every course row for this user, whatever its expiry state; chapter rows are not
		// touched here.
		String whereClause = "userId='" + userId.toString() + "'";
		PlayerDatabase.getInstance().delete("table_course", whereClause, (String[]) null);
	}

	public static boolean updateDoneCount(Long courseId, Long userId,
			int completedCount) {
		// Matching on both course and user limits the change to this user's copy; true only when
		// the update reports a positive count.
		String whereClause = "courseId='" + courseId.toString() + "' AND userId='" + userId.toString() + "'";
		ContentValues values = new ContentValues();
		values.put("done", completedCount);
		return PlayerDatabase.getInstance().update("table_course", values, whereClause, null) > 0;
	}
	
	/**
	 * Returns the user's courses newest joinDate first, except that rows whose expiredStatus
	 * equals StatusConstants.STATE_NONE are held back. Only when isContainExp is true are they
	 * appended after all the others, still newest first. Example: rows A (STATE_NONE), B, C
	 * (STATE_NONE) read in that order give [B], or [B, A, C] with isContainExp.
	 */
	public static ArrayList<CourseInfo> loadCourses(Long userId,boolean isContainExp) {
		ArrayList<CourseInfo> courses = new ArrayList<CourseInfo>();
		ArrayList<CourseInfo> expiredCourses = new ArrayList<CourseInfo>();
		Cursor cursor = null;
		try {
			// the ordering is appended to the selection clause
			String whereClause = "userId='" + userId.toString() + "' order by joinDate DESC";
			cursor = PlayerDatabase.getInstance().query("table_course", null, whereClause, null, null, null, null, null);
			if(cursor != null){
				while (cursor.moveToNext()) {
					CourseInfo course = new CourseInfo();
					course.courseId = Long.parseLong(cursor.getString(cursor.getColumnIndex("courseId")));
					course.courseName = cursor.getString(cursor.getColumnIndex("courseName"));
					course.imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
					course.expiredDate = cursor.getString(cursor.getColumnIndex("expiredDate"));
					course.doneCount = cursor.getInt(cursor.getColumnIndex("done"));
					course.totalCount = cursor.getInt(cursor.getColumnIndex("total"));
					course.stuCid = Long.parseLong(cursor.getString(cursor.getColumnIndex("stuCid")));
					course.subjectId = Long.parseLong(cursor.getString(cursor.getColumnIndex("subjectId")));
					course.isRepeatPlay = cursor.getInt(cursor.getColumnIndex("repeatPlay"));
					course.isDrag = cursor.getInt(cursor.getColumnIndex("isDrag"));
					course.type = cursor.getInt(cursor.getColumnIndex("courseType"));
					course.price = cursor.getDouble(cursor.getColumnIndex("price"));
					course.hasClass = cursor.getInt(cursor.getColumnIndex("hasClass"));
					course.beginTime = cursor.getString(cursor.getColumnIndex("beginTime"));
					course.expiredStatus = cursor.getInt(cursor.getColumnIndex("expiredStatus"));
					course.joinDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("joinDate")));
					course.gradeName = cursor.getString(cursor.getColumnIndex("gradeName"));
					if(course.expiredStatus == StatusConstants.STATE_NONE){
						expiredCourses.add(course);
					}else{
						courses.add(course);
					}
				}
				if(isContainExp){
					courses.addAll(expiredCourses);
				}
			}
		} catch (Exception e) {
			// The error is only printed; the list built so far is returned, and held-back rows are
			// dropped because the append step is skipped.
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return courses;
	}

	/**
	 * Returns the first row that matches both course and user, or null when none does; the fields
	 * are filled exactly as in loadCourses.
	 */
	public static CourseInfo loadCourse(Long id, Long userId) {
		Cursor cursor = null;
		CourseInfo course = null;
		try {
			String whereClause = "courseId='" + id.toString() + "' AND userId='" + userId.toString() + "'";
			cursor = PlayerDatabase.getInstance().query("table_course", null, whereClause, null, null, null, null, null);
			if(cursor != null && cursor.moveToNext()){
				course = new CourseInfo();
				course.courseId = Long.parseLong(cursor.getString(cursor.getColumnIndex("courseId")));
				course.courseName = cursor.getString(cursor.getColumnIndex("courseName"));
				course.imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
				course.expiredDate = cursor.getString(cursor.getColumnIndex("expiredDate"));
				course.doneCount = cursor.getInt(cursor.getColumnIndex("done"));
				course.totalCount = cursor.getInt(cursor.getColumnIndex("total"));
				course.stuCid = Long.parseLong(cursor.getString(cursor.getColumnIndex("stuCid")));
				course.subjectId = Long.parseLong(cursor.getString(cursor.getColumnIndex("subjectId")));
				course.isRepeatPlay = cursor.getInt(cursor.getColumnIndex("repeatPlay"));
				course.isDrag = cursor.getInt(cursor.getColumnIndex("isDrag"));
				course.type = cursor.getInt(cursor.getColumnIndex("courseType"));
				course.price = cursor.getDouble(cursor.getColumnIndex("price"));
				course.hasClass = cursor.getInt(cursor.getColumnIndex("hasClass"));
				course.beginTime = cursor.getString(cursor.getColumnIndex("beginTime"));
				course.expiredStatus = cursor.getInt(cursor.getColumnIndex("expiredStatus"));
				course.joinDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("joinDate")));
				course.gradeName = cursor.getString(cursor.getColumnIndex("gradeName"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		// If a parse fails after the object is created, the partly filled object is returned
		// rather than null.
		return course;
	}
}
