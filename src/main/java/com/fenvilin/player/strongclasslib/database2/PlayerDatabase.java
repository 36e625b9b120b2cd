/*
 * Sets up one SQLite database per user with six tables for downloads, chapters, courses, sections,
 * resources and reward logs, and shares it through a static instance. initialize must run before
 * getInstance returns anything but null, and close clears the instance so that a later initialize
 * builds a new one. The schema is at version 10. Upgrades add columns step by step, while a
 * downgrade throws away all data and rebuilds the tables.
 */
package com.fenvilin.player.strongclasslib.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.database.ChapterDao;
import com.fenvilin.player.strongclasslib.database.CourseDao;
import com.fenvilin.player.strongclasslib.database.DownloadInfoDao;
import com.fenvilin.player.strongclasslib.database.ResourceDao;
import com.fenvilin.player.strongclasslib.database.RewardLogTable;
import com.fenvilin.player.strongclasslib.database.SectionTable;

/**
 * 课件点播数据库操作类
 */
public class PlayerDatabase extends DatabaseHelper {

	/**
	 * Stays null until initialize runs and goes back to null in close, so callers of getInstance
	 * must handle null.
	 */
	private static PlayerDatabase instance = null;

	private static final byte[] lock = new byte[] {};

	public static final PlayerDatabase getInstance() {
		return instance;
	}

	/**
	 * Returns true only when it creates the instance. A second call while one exists returns false
	 * and keeps the old object, so call close first to get a fresh one.
	 */
	public static final boolean initialize(Context context) {
		if (instance == null) {
			instance = new PlayerDatabase(context);
			return true;
		}
		return false;
	}

	public PlayerDatabase(Context context) {
		super(context);
	}

	@Override
	public void close() {
		// The helper is closed before the static reference is cleared, so getInstance yields null
		// once the database is shut.
		super.close();
		instance = null;
	}

	@Override
	protected void onCreateTables(final SQLiteDatabase db) {
		// Each create statement comes from its own Dao or Table class, so column changes for new
		// installs belong there and not here.
		db.execSQL(DownloadInfoDao.createTable());
		db.execSQL(ChapterDao.createTable());
		db.execSQL(CourseDao.createTable());
		db.execSQL(SectionTable.getCreateTableSql());
		db.execSQL(ResourceDao.getCreateTableSql());
		db.execSQL(RewardLogTable.getCreateTableSql());
	}

	@Override
	protected void dropTables(final SQLiteDatabase db) {

		// These names must match the ones the create statements and onUpgradeTables use. A table
		// left out of this list would survive a downgrade.
		final String[] tables = new String[] { "table_download_info", "table_chapter", "table_course",
				"table_resource", "table_section", "table_reward_log" };
		for (String table : tables) {
			dropTable(db, table);
		}

	}

	@Override
	protected void onUpgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Blocks are cumulative. A version-3 database runs every block from oldVersion < 4 to < 10,
		// in order. A new column needs a new block here and a matching bump in getVersion.
		if (oldVersion < 2) {
			// The defaults fill the new column in rows that already exist. For example, every
			// section already stored gets cwType 1.
			db.execSQL("ALTER table table_section  ADD  cwType  integer default 1 ");
		}
		if (oldVersion < 3) {
			db.execSQL("ALTER table table_course  ADD  stuCid  VARCHAR default '0' ");
		}
		if (oldVersion < 4) {
			db.execSQL("ALTER table table_section  ADD  csId  VARCHAR default '0' ");
			db.execSQL("ALTER table table_course  ADD  subjectId  VARCHAR default '0' ");
		}
		if (oldVersion < 5) {
			db.execSQL("ALTER table table_course  ADD  isDrag  INTEGER DEFAULT '0' ");
			db.execSQL("ALTER table table_course  ADD  repeatPlay  INTEGER DEFAULT '1' ");
		}
		if (oldVersion < 6) {
			db.execSQL("ALTER table table_section  ADD  free  INTEGER DEFAULT '0' ");
			db.execSQL("ALTER table table_section  ADD  preparation  INTEGER DEFAULT '0' ");
		}
		if (oldVersion < 7) {
			db.execSQL("ALTER table table_course  ADD  courseType  INTEGER DEFAULT '2' ");
			db.execSQL("ALTER table table_course  ADD  beginTime  VARCHAR");
			db.execSQL("ALTER table table_course  ADD  hasClass  INTEGER DEFAULT '0' ");
			db.execSQL("ALTER table table_course  ADD  expiredStatus  INTEGER DEFAULT '0' ");
			db.execSQL("ALTER table table_course  ADD  joinDate  VARCHAR ");
		}
		if (oldVersion < 8) {
			db.execSQL("ALTER table table_reward_log  ADD  time  VARCHAR ");
			db.execSQL("ALTER table table_course  ADD  price  DOUBLE DEFAULT '0.00' ");
		}
		if (oldVersion < 9) {
			db.execSQL("ALTER table table_course  ADD  gradeName  VARCHAR ");
			db.execSQL("ALTER table table_section  ADD  posterPath  VARCHAR ");
			db.execSQL("ALTER table table_section  ADD  fileId  VARCHAR ");
		}
		if (oldVersion < 10) {
			// cwId becomes unique per userId; SQLite cannot alter a constraint, so the table is
			// rebuilt and its rows copied over.
			db.execSQL("ALTER TABLE table_resource RENAME TO table_resource_old");
			// Builds a fresh table_resource from the current create statement, under the original
			// name that was freed by the rename.
			db.execSQL(ResourceDao.getCreateTableSql());
			// Only these eight columns are copied. Any other column in the old table is lost once
			// it is dropped.
			db.execSQL("INSERT INTO table_resource(id,cwId,addTime,status,userId,fileName,completeSize,savePath) SELECT id,cwId,addTime,status,userId,fileName,completeSize,savePath FROM table_resource_old");
			// The old table is dropped only after the copy, so the rows are still there if the
			// insert fails.
			db.execSQL("DROP TABLE table_resource_old");
		}

	}

	@Override
	protected void onDowngradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A downgrade keeps no data. Every listed table is dropped and recreated with the current
		// schema.
		dropTables(db);
		onCreateTables(db);
	}

	@Override
	protected String getDatabaseName() {
		// The current user id keeps each user's data in a separate file. For example, user 42 maps
		// to "cmarkplayer.db_42".
		return "cmarkplayer.db_" + CmakeGlobalData.getUserId();
	}

	@Override
	protected int getVersion() {
		// Must match the highest upgrade step. The last block checks oldVersion < 10, so the
		// version is 10.
		return 10;
	}

}
