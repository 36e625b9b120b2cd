/*
 * Keeps a per-courseware, per-type reward count table in the shared PlayerDatabase: it builds the
 * schema, inserts a row, raises or lowers the pending count under a ceiling, and reads rows back
 * as CoursewareSummary objects. Ids are stored as decimal strings written with toString and parsed
 * back with Long.parseLong on read, so writers and readers must keep that form. The UNIQUE
 * (cwId,type) constraint gives each courseware at most one row per type, and findRewardLog relies
 * on that when it reads only the first row.
 */
package com.fenvilin.player.strongclasslib.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenvilin.player.strongclasslib.download.CoursewareSummary;
import com.fenvilin.player.strongclasslib.database2.PlayerDatabase;

import java.util.ArrayList;

/**
 * 奖励记录表操作
 *
 */
public class RewardLogTable {

	public static String getCreateTableSql(){
		StringBuilder sb=new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS table_reward_log(");
		sb.append("id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("cwId VARCHAR,");
		sb.append("type INTEGER,");
		sb.append("cwName VARCHAR,");
		sb.append("time VARCHAR,");
		sb.append("schoolId VARCHAR,");
		sb.append("doneNum INTEGER DEFAULT 0,");
		sb.append("undoneNum INTEGER DEFAULT 0,"); 
		// The pair constraint allows one row per cwId and type, so a second insert for the same
		// pair does not add a row.
		sb.append("UNIQUE (cwId,type))");
		return sb.toString();
	}
	
	/**
	 * cwId and schoolId must be non-null because both are converted with toString, and doneNum is
	 * left at its default of 0. Returns true only when the row id from insert is positive.
	 */
	public static boolean insertRewardLog(Long cwId,int type,Long schoolId,String cwName,int undoneNum,String time){
		ContentValues values=new ContentValues();
		values.put("cwId", cwId.toString());
		values.put("type",type);
		values.put("undoneNum", undoneNum);
		values.put("cwName", cwName);
		values.put("schoolId", schoolId.toString());
		values.put("time", time);
		PlayerDatabase database=PlayerDatabase.getInstance();
		long ret=database.insert("table_reward_log", null, values);
		return ret>0;
	} 
	
	/**
	 * 调整 undoneNum, 只有调整后 undoneNum+doneNum 小于 maxDoneNum 且 undoneNum 不为负时才更新
	 */
	public static void adjustUndoneNum(Long cwId,int type,int inc,int maxDoneNum){
		// The WHERE clause makes the change conditional in a single statement. With undoneNum 2,
		// doneNum 3 and inc 1, a maxDoneNum of 6 leaves the row alone because 6 is not below 6,
		// while 7 raises undoneNum to 3. An inc of -3 on undoneNum 2 is skipped because the result
		// would be -1.
		String sql="UPDATE table_reward_log SET undoneNum = (undoneNum + "+inc+") WHERE " +
				"(undoneNum + doneNum + "+inc+" ) < "+maxDoneNum+" AND type = "+type+" AND cwId = '"+cwId.toString()+
				"' AND (undoneNum + "+inc+") >= 0";
		PlayerDatabase  database=PlayerDatabase.getInstance();
		database.execSQL(sql);
	}
	
	public static void incrementUndoneNum(Long cwId,int type,int maxDoneNum){
		adjustUndoneNum(cwId, type, 1, maxDoneNum);
	}
    
	/**
	 * 根据 reward id 列表查找 undoneNum>0 的reward
	 * @param cwIds
	 * @return
	 */
	public static ArrayList<CoursewareSummary> queryUndoneRewards(ArrayList<Long> cwIds){
		Cursor cursor=null;
		ArrayList<CoursewareSummary> ret=new ArrayList<CoursewareSummary>();
		StringBuilder where=new StringBuilder();
		where.append("cwId IN (");
		// Builds a quoted list such as cwId IN ('5','9'), where only the first id has no leading
		// comma.
		for(int i=0;i<cwIds.size();i++){
			String quotedId="";
			if(i==0)
				quotedId="'"+String.valueOf(cwIds.get(i))+"'";
			else
				quotedId=",'"+String.valueOf(cwIds.get(i))+"'";
			where.append(quotedId);
		}
		where.append(')');
		where.append(" AND undoneNum>0");
		try {
			cursor=PlayerDatabase.getInstance().query("table_reward_log", null, where.toString(), null, null, null, null, null);
			if(cursor!=null)
				while(cursor.moveToNext()){
				
					CoursewareSummary courseWare=new CoursewareSummary();
					courseWare.cwId=Long.parseLong(cursor.getString(cursor.getColumnIndex("cwId")));
					courseWare.type=cursor.getInt(cursor.getColumnIndex("type"));
					courseWare.doneNum=cursor.getInt(cursor.getColumnIndex("doneNum"));
					courseWare.undoneNum=cursor.getInt(cursor.getColumnIndex("undoneNum"));
					courseWare.cwName=cursor.getString(cursor.getColumnIndex("cwName"));
					courseWare.time=cursor.getString(cursor.getColumnIndex("time"));
					courseWare.schoolId=Long.parseLong(cursor.getString(cursor.getColumnIndex("schoolId")));
				
					ret.add(courseWare);
		  }
		}
		catch(Exception e){//Catch exception if any
			// Any failure, such as a non-numeric id met while parsing, ends the loop, and the rows
			// read so far are returned.
			e.printStackTrace();
		 } finally {
			if(cursor!=null)
	    	   cursor.close();
	     }
		return ret;
	} 
	
	/**
	 * 根据cwId和type 查找对应的reward
	 * @param cwId
	 * @param type
	 * @return
	 */
	public static CoursewareSummary findRewardLog(Long cwId,int type){
		Cursor cursor=null;
		CoursewareSummary courseWare=null;
		try {
			String where="cwId='"+cwId.toString()+"' AND type="+type;
			cursor=PlayerDatabase.getInstance().query("table_reward_log", null, where, null, null, null, null, null);
			// Only the first matching row is read, since the unique pair constraint allows no
			// more. Returns null when nothing matches.
			if(cursor!=null&&cursor.moveToNext()){
				courseWare=new CoursewareSummary();
				courseWare.cwId=Long.parseLong(cursor.getString(cursor.getColumnIndex("cwId")));
				courseWare.type=cursor.getInt(cursor.getColumnIndex("type"));
				courseWare.doneNum=cursor.getInt(cursor.getColumnIndex("doneNum"));
				courseWare.undoneNum=cursor.getInt(cursor.getColumnIndex("undoneNum"));
				courseWare.cwName=cursor.getString(cursor.getColumnIndex("cwName"));
				courseWare.time=cursor.getString(cursor.getColumnIndex("time"));
				courseWare.schoolId=Long.parseLong(cursor.getString(cursor.getColumnIndex("schoolId")));
			}
		}
		catch(Exception e){
			e.printStackTrace();
			} finally {
				if(cursor!=null)
			    	   cursor.close();
			     }
		return courseWare;
	} 
	
}
