/*
 * Stores courseware rows per user in table_section of the shared PlayerDatabase. It builds the
 * schema, inserts one or many CourseWare objects, updates a whole row or only its study state or
 * poster path, and reads rows back by course, by group or by single cwId. Updates and lookups
 * match on userId together with cwId, courseId or gcId, comparing quoted decimal strings with the
 * text that inserts wrote through toString. Readers parse cwId, zip_size and csId back with
 * Long.parseLong, so those columns must hold decimal text; csId defaults to the text '0' when an
 * insert omits it.
 */
package com.fenvilin.player.strongclasslib.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenvilin.player.strongclasslib.course.model.CourseWare;
import com.fenvilin.player.strongclasslib.database2.PlayerDatabase;

import java.util.ArrayList;

/**
 * 课件表操作
 *
 */
public class SectionTable {
	
	public static String getCreateTableSql(){
		StringBuilder sb=new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS table_section(");
		sb.append("id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("gcId VARCHAR,");
		// cwId is unique across the whole table, not per user, so the same courseware cannot be
		// stored twice even under different userIds.
		sb.append("cwId VARCHAR UNIQUE,");
		sb.append("csId VARCHAR DEFAULT '0',");
		sb.append("courseId VARCHAR,");
		sb.append("fileId VARCHAR,");
		sb.append("userId VARCHAR,");
		sb.append("cwName VARCHAR,");
		sb.append("txtUrl VARCHAR,");
		sb.append("mp3Url VARCHAR,");
		// Column names differ from CourseWare field names in places: zip_url and zip_size hold
		// zipUrl and zipSize, and studyState below holds studyStatus.
		sb.append("zip_url VARCHAR,");
		sb.append("posterPath VARCHAR,");
		sb.append("zip_size VARCHAR,");
		sb.append("studyState INTEGER, ");
		sb.append("free INTEGER DEFAULT 0,");
		sb.append("preparation INTEGER DEFAULT 0,");
		sb.append("cwType INTEGER DEFAULT 1, ");
		sb.append("study_complete_offline");
		sb.append("VARCHAR )");
		return sb.toString();
	}
	/**
	 * 插入课件
	 * @param section
	 * @param groupId
	 * @param courseId
	 * @param userId
	 * @return
	 */
	public static boolean insertSection(CourseWare section,Long groupId,Long courseId,Long userId){
		// groupId, courseId, userId, section.cwId, zipSize and csId must be non-null because each
		// is converted with toString. Returns true only when insert gives back a positive row id.
		ContentValues values=new ContentValues();
		values.put("gcId", groupId.toString());
		values.put("courseId", courseId.toString());
		values.put("userId", userId.toString());
		values.put("cwId", section.cwId.toString());

		values.put("fileId",section.fileId);
		values.put("cwName",section.cwName);
		values.put("mp3Url",section.mp3Url);
		values.put("studyState", section.studyStatus);
		values.put("txtUrl",section.txtUrl);
		values.put("zip_size",section.zipSize.toString());
		values.put("zip_url",section.zipUrl);
		values.put("posterPath", section.posterPath);
		values.put("cwType", section.cwType);
		values.put("csId", section.csId.toString());
		values.put("free", section.free);
		values.put("preparation", section.preparation);
		
		PlayerDatabase database=PlayerDatabase.getInstance();
		long ret=database.insert("table_section", null, values);
		return ret>0;  
	}
	/**
	 * 插入课件列表
	 * @param sections
	 * @param groupId
	 * @param courseId
	 * @param userId
	 */
	public static void insertSections(ArrayList<CourseWare> sections,Long groupId,Long courseId,Long userId){
		// Inserts the sections one by one and ignores each boolean result, so callers cannot tell
		// which sections were stored.
		for (int i = 0; i < sections.size(); i++) 
			insertSection(sections.get(i), groupId, courseId, userId);
	}
	
	/**
	 * 更新课件
	 * @param section
	 * @param userId
	 * @return
	 */
	public static boolean updateSection(CourseWare section,Long userId){
		// Rows are matched by userId and cwId. gcId, courseId, userId, fileId and posterPath are
		// not rewritten, so a poster path stored by updatePosterPath survives a full update.
		// Returns true when at least one row changed.
		String where="userId='"+userId.toString()+"' AND "+"cwId='"+section.cwId.toString()+"'";
		ContentValues values=new ContentValues();

		values.put("cwId",section.cwId.toString());
		values.put("cwName",section.cwName);
		values.put("mp3Url",section.mp3Url);
		values.put("studyState", section.studyStatus);
		values.put("txtUrl",section.txtUrl);
		values.put("zip_size",section.zipSize.toString());
		values.put("zip_url",section.zipUrl);
		values.put("cwType", section.cwType);
		values.put("csId", section.csId);
		values.put("free", section.free);
		values.put("preparation",section.preparation);
	 
		PlayerDatabase database=PlayerDatabase.getInstance();
		int ret=database.update("table_section", values, where, null);
		return ret>0;
	}
  
	/**
	 * 更新学习状态
	 * @param studyState
	 * @param cwId
	 * @param userId
	 */
	public static boolean updateStudyState(int studyState, Long cwId,Long userId) {
		// Changes only studyState for the user's row, and returns false when no row matches.
		String where="userId='"+userId.toString()+"' AND "+"cwId='"+cwId.toString()+"'";
		ContentValues values=new ContentValues();
		values.put("studyState", studyState);
		PlayerDatabase database=PlayerDatabase.getInstance();
		int ret=database.update("table_section", values, where, null);
		return ret>0;
	}
	
	/**
	 * 更新海报本地路径
	 * @param path
	 * @param cwId
	 * @param userId
	 * @return
	 */
	public static boolean updatePosterPath(String path, Long cwId, Long userId){
		// Unlike updateSection, this writes posterPath. Returns false when no row exists for that
		// user and cwId.
		String where="userId='"+userId.toString()+"' AND "+"cwId='"+cwId.toString()+"'";
		ContentValues values=new ContentValues();
		values.put("posterPath", path);
		PlayerDatabase database=PlayerDatabase.getInstance();
		int ret=database.update("table_section", values, where, null);
		return ret>0;
	}
	/**
	 * 根据课程id查询
	 * @param courseId
	 * @param userId
	 * @return
	 */
	public static ArrayList<CourseWare> querySectionsByCourse(Long courseId,Long userId){
		Cursor cursor=null;
		ArrayList<CourseWare> ret=new ArrayList<CourseWare>();
	try {
	   	// Returns every section of the course for this user. No ORDER BY is given, so rows come
	   	// back in whatever order the database returns them.
	   	String where="userId='"+userId.toString()+"'"+" AND "+"courseId='"+courseId.toString()+"'"; 
	   	cursor=PlayerDatabase.getInstance().query("table_section", null, where, null, null, null, null, null);
	   	if(cursor!=null)
	   		while(cursor.moveToNext()){
	   			CourseWare courseWare=new CourseWare();
	   			// cwId is read as text and parsed, matching the toString used when inserting.
	   			courseWare.cwId=Long.parseLong(cursor.getString(cursor.getColumnIndex("cwId")));
	    		courseWare.cwName=cursor.getString(cursor.getColumnIndex("cwName"));
	    		courseWare.mp3Url=cursor.getString(cursor.getColumnIndex("mp3Url"));
	    		courseWare.txtUrl=cursor.getString(cursor.getColumnIndex("txtUrl"));
	    		courseWare.zipUrl=cursor.getString(cursor.getColumnIndex("zip_url"));
	    		courseWare.studyStatus=cursor.getInt(cursor.getColumnIndex("studyState"));
	    		// zip_size is stored as text and parsed back to a Long. A null or non-numeric
	    		// value throws, and the catch leaves a list holding only the rows read before it.
	    		courseWare.zipSize=Long.parseLong(cursor.getString(cursor.getColumnIndex("zip_size")));
	    		courseWare.posterPath=cursor.getString(cursor.getColumnIndex("posterPath"));
		   		courseWare.fileId=cursor.getString(cursor.getColumnIndex("fileId"));
		   		courseWare.cwType=cursor.getInt(cursor.getColumnIndex("cwType"));
		   		courseWare.csId=Long.parseLong(cursor.getString(cursor.getColumnIndex("csId")));
		   		courseWare.preparation=cursor.getInt(cursor.getColumnIndex("preparation"));
		   		courseWare.free=cursor.getInt(cursor.getColumnIndex("free"));
	   			ret.add(courseWare);  
	   		}
	   	} catch(Exception e){
	    	  e.printStackTrace();
	     } finally {
	    	   if(cursor!=null)
	    	   cursor.close();
	      }
	   	return ret; 
	}
	
	/**
	 * 根据线班id查询
	 * @param groupId
	 * @param userId
	 * @return
	 */
	public static ArrayList<CourseWare> querySectionsByGroup(Long groupId,Long userId){
		Cursor cursor=null;
		ArrayList<CourseWare> ret=new ArrayList<CourseWare>();
		try {
			// Uses the same mapping as querySectionsByCourse but filters on gcId, the column that
			// insertSection fills from groupId.
			String where="userId='"+userId.toString()+"'"+" AND "+"gcId='"+groupId.toString()+"'";
			cursor=PlayerDatabase.getInstance().query("table_section", null, where, null, null, null, null, null);
			if(cursor!=null)
				while(cursor.moveToNext()){
					CourseWare courseWare=new CourseWare();
					courseWare.cwId=Long.parseLong(cursor.getString(cursor.getColumnIndex("cwId")));
					courseWare.cwName=cursor.getString(cursor.getColumnIndex("cwName"));
					courseWare.mp3Url=cursor.getString(cursor.getColumnIndex("mp3Url"));
					courseWare.txtUrl=cursor.getString(cursor.getColumnIndex("txtUrl"));
					courseWare.zipUrl=cursor.getString(cursor.getColumnIndex("zip_url"));
					courseWare.studyStatus=cursor.getInt(cursor.getColumnIndex("studyState"));
					courseWare.posterPath=cursor.getString(cursor.getColumnIndex("posterPath"));
					courseWare.fileId=cursor.getString(cursor.getColumnIndex("fileId"));

					courseWare.zipSize=Long.parseLong(cursor.getString(cursor.getColumnIndex("zip_size")));
		    		courseWare.cwType=cursor.getInt(cursor.getColumnIndex("cwType"));
		    		courseWare.csId=Long.parseLong(cursor.getString(cursor.getColumnIndex("csId")));
		    		courseWare.preparation=cursor.getInt(cursor.getColumnIndex("preparation"));
		    		courseWare.free=cursor.getInt(cursor.getColumnIndex("free"));
					ret.add(courseWare); 
				}
			} catch(Exception e){
				e.printStackTrace();
			} finally{
				if(cursor!=null)
					cursor.close();
			}
			return ret;
		}
		
		/**
		 * 根据cwId查找
		 * @param cwId
		 * @param userId
		 * @return
		 */
		public static CourseWare findSection(Long cwId,Long userId){
			Cursor cursor=null;
			CourseWare courseWare=null;
			try{
				// Matches by userId and cwId. Because cwId is unique, at most one row comes back,
				// so the loop runs once or not at all, and null means no match.
				String where="userId='"+userId.toString()+"' AND "+"cwId='"+cwId.toString()+"'";
				cursor=PlayerDatabase.getInstance().query("table_section", null, where, null, null, null, null, null);
				while(cursor!=null&&cursor.moveToNext()){
					courseWare=new CourseWare();
					courseWare.cwId=Long.parseLong(cursor.getString(cursor.getColumnIndex("cwId")));
					courseWare.cwName=cursor.getString(cursor.getColumnIndex("cwName"));
					courseWare.mp3Url=cursor.getString(cursor.getColumnIndex("mp3Url"));
					courseWare.txtUrl=cursor.getString(cursor.getColumnIndex("txtUrl"));
					courseWare.zipUrl=cursor.getString(cursor.getColumnIndex("zip_url"));
					courseWare.studyStatus=cursor.getInt(cursor.getColumnIndex("studyState"));
					courseWare.posterPath=cursor.getString(cursor.getColumnIndex("posterPath"));
					courseWare.fileId=cursor.getString(cursor.getColumnIndex("fileId"));
					courseWare.zipSize=Long.parseLong(cursor.getString(cursor.getColumnIndex("zip_size")));
		    		courseWare.cwType=cursor.getInt(cursor.getColumnIndex("cwType"));
		    		courseWare.csId=Long.parseLong(cursor.getString(cursor.getColumnIndex("csId")));
		    		courseWare.preparation=cursor.getInt(cursor.getColumnIndex("preparation"));
		    		courseWare.free=cursor.getInt(cursor.getColumnIndex("free"));
				}
			}catch(Exception e){
				// A parse failure after a row is found still returns the CourseWare created for
				// it, with only the fields set before the failure.
				e.printStackTrace();
			} finally{
				if(cursor!=null)
					cursor.close();
			}
			return courseWare;
		}
}
