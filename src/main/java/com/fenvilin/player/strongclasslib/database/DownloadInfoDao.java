/*
 * Persists per-thread download progress in table_download_info, one row per downloadUrl, savePath
 * and threadId. Start, end and completed positions are longs written as text and parsed back with
 * Long.parseLong. saveDownloadInfo adds rows, loadDownloadInfo and updateDownloadInfo find or
 * rewrite them by that three-part key, and deleteDownloadInfo clears every thread's row for a url
 * and path at once.
 */
package com.fenvilin.player.strongclasslib.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenvilin.player.strongclasslib.database2.PlayerDatabase;
import com.fenvilin.player.strongclasslib.download2.DownloadInfo;

public class DownloadInfoDao {

	/**
	 * No column besides id is UNIQUE, so the schema itself lets two rows share the same url, path
	 * and thread id.
	 */
	public static String createTable() {
		String sql = "CREATE TABLE IF NOT EXISTS table_download_info(" +
				"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
				"threadId INTEGER," +
				"startPos VARCHAR," +
				"endPos VARCHAR," +
				"completeSize VARCHAR," +
				"downloadUrl VARCHAR," +
				"savePath VARCHAR," +
				"finish INTEGER)";
		return sql;
	}
	
	public static DownloadInfo loadDownloadInfo(int threadId, String downUrl, String savePath) {
		Cursor cursor = null;
		DownloadInfo downInfo = null;
		try {
			String whereClause = "downloadUrl=? AND savePath=? AND threadId=?";
			// String.valueOf turns a null url or path into the text "null", which is then matched
			// literally as a bound argument.
			String[] whereArgs = {String.valueOf(downUrl), String.valueOf(savePath), String.valueOf(threadId)};
			cursor = PlayerDatabase.getInstance().query("table_download_info", null, whereClause, whereArgs, null, null, null,
					null);
			// Only the first matching row is read; null comes back when nothing matches, while a
			// parse failure after creation returns a partly filled object.
			if(cursor != null && cursor.moveToNext()){
				downInfo = new DownloadInfo();
				downInfo.setCompleteSize(Long.parseLong(cursor.getString(cursor.getColumnIndex("completeSize"))));
				downInfo.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
				downInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
				downInfo.setEndPos(Long.parseLong(cursor.getString(cursor.getColumnIndex("endPos"))));
				downInfo.setFinish(cursor.getInt(cursor.getColumnIndex("finish")));
				downInfo.setSavePath(cursor.getString(cursor.getColumnIndex("savePath")));
				downInfo.setStartPos(Long.parseLong(cursor.getString(cursor.getColumnIndex("startPos"))));
				downInfo.setThreadId(cursor.getInt(cursor.getColumnIndex("threadId")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return downInfo;
	}

	public static boolean saveDownloadInfo(DownloadInfo downInfo) {
		ContentValues values = new ContentValues();
		values.put("threadId", downInfo.getThreadId());
		values.put("startPos", downInfo.getStartPos()+"");
		values.put("endPos", downInfo.getEndPos()+"");
		values.put("completeSize", downInfo.getCompleteSize()+"");
		values.put("downloadUrl", downInfo.getDownloadUrl());
		values.put("savePath", downInfo.getSavePath());
		values.put("finish", downInfo.getFinish());
		// A plain insert, so calling this again for the same key adds another row instead of
		// changing the first; true when the returned row id is positive.
		return PlayerDatabase.getInstance().insert("table_download_info", null, values) > 0;
	}

	public static void deleteDownloadInfo(String downloadUrl, String savePath){
		String whereClause = "downloadUrl=? AND savePath=?";
		String[] whereArgs = {String.valueOf(downloadUrl), String.valueOf(savePath)};
		PlayerDatabase.getInstance().delete("table_download_info", whereClause, whereArgs);
	}
	
	/**
	 * Rewrites every column of the rows matching the key, the key columns included with their same
	 * values; true only when the update reports a positive count.
	 */
	public static boolean updateDownloadInfo(DownloadInfo downInfo) {
		String whereClause = "downloadUrl=? AND savePath=? AND threadId=?";
		String[] whereArgs = {String.valueOf(downInfo.getDownloadUrl()), String.valueOf(downInfo.getSavePath()),
				String.valueOf(downInfo.getThreadId())};
		ContentValues values = new ContentValues();
		values.put("threadId", downInfo.getThreadId());
		values.put("startPos", downInfo.getStartPos()+"");
		values.put("endPos", downInfo.getEndPos()+"");
		values.put("completeSize", downInfo.getCompleteSize()+"");
		values.put("downloadUrl", downInfo.getDownloadUrl());
		values.put("savePath", downInfo.getSavePath());
		values.put("finish", downInfo.getFinish());
		return PlayerDatabase.getInstance().update("table_download_info", values,
				whereClause, whereArgs) > 0;
	}
}
