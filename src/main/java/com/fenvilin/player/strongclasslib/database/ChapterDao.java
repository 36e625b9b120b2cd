/*
 * Stores course chapters (CourseGroup) in table_chapter, keyed by user and course, and reads them
 * back with their sections attached. Saving a list writes each chapter row and then passes that
 * chapter's cwList to SectionTable. Loading rebuilds each chapter from its row and asks
 * SectionTable for that chapter's sections, so both tables must be written for a full round trip.
 */
package com.fenvilin.player.strongclasslib.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenvilin.player.strongclasslib.course.model.CourseGroup;
import com.fenvilin.player.strongclasslib.database2.PlayerDatabase;

import java.util.ArrayList;

public class ChapterDao {
	
	/**
	 * Ids are kept as VARCHAR text, and gcId is UNIQUE across the whole table, not per user or
	 * course.
	 */
	public static String createTable(){
		String sql = "CREATE TABLE IF NOT EXISTS table_chapter(" +
				"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
				"gcId VARCHAR UNIQUE," +
				"gcName VARCHAR," +
				"courseId VARCHAR," +
				"userId VARCHAR)";
		return sql;
	}

	public static boolean saveChapter(CourseGroup chapter,Long courseId,Long userId){
		ContentValues values = new ContentValues();
		values.put("gcId", chapter.gcId.toString());
		values.put("courseId", courseId.toString());
		values.put("userId", userId.toString());
		values.put("gcName", chapter.gcName);
		return PlayerDatabase.getInstance().replace("table_chapter", null, values) > 0;
	}
	
	public static void saveChapters(ArrayList<CourseGroup> chapters, Long courseId, Long userId) {
		for(int i=0;i<chapters.size();i++){
			CourseGroup chapter = chapters.get(i);
			saveChapter(chapter,courseId,userId);
			SectionTable.insertSections(chapter.cwList, chapter.gcId, courseId, userId);
		}
	}
	
	public static ArrayList<CourseGroup> loadChapters(Long courseId, Long userId) {
		ArrayList<CourseGroup> chapters = new ArrayList<CourseGroup>();
		Cursor cursor = null;
		try {
			String whereClause = "userId='" + userId.toString() + "' AND " +
									"courseId='" + courseId.toString() + "'";
			cursor = PlayerDatabase.getInstance().query("table_chapter", null, whereClause, null, null, null, null, null);
			if(cursor != null){
				while (cursor.moveToNext()) {
					CourseGroup chapter = new CourseGroup();
					// gcId was stored through toString, so it is parsed back here; a non-numeric
					// value throws, and the chapters read so far are returned.
					chapter.gcId = Long.parseLong(cursor.getString(cursor.getColumnIndex("gcId")));
					chapter.gcName = cursor.getString(cursor.getColumnIndex("gcName"));
					chapter.cwList = SectionTable.querySectionsByGroup(chapter.gcId,userId);
					chapters.add(chapter);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return chapters;
	}
}
