/*
 * Wraps an SQLiteOpenHelper whose create, upgrade and downgrade callbacks call the subclass's
 * abstract table hooks. The helper opens the database lazily, so those hooks run on the first data
 * call through db(). Every data method then passes straight through to the writable database and
 * returns its result.
 */
package com.fenvilin.player.strongclasslib.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database named by getDatabaseName at getVersion and hands table creation, upgrade
 * and downgrade to the subclass; the data calls go to the writable database.
 */
public abstract class DatabaseHelper {

	private final SQLiteOpenHelper helper;

	public DatabaseHelper(Context context) {
		// getDatabaseName and getVersion are called here, inside the base constructor and before
		// any subclass field is set, so they must not depend on subclass state.
		helper = new SQLiteOpenHelper(context, getDatabaseName(), null, getVersion()) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				onCreateTables(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				onUpgradeTables(db, oldVersion, newVersion);
			}

			@Override
			public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				onDowngradeTables(db, oldVersion, newVersion);
			}
		};
	}

	protected abstract void onCreateTables(SQLiteDatabase db);

	protected abstract void dropTables(SQLiteDatabase db);

	protected abstract void onUpgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);

	protected abstract void onDowngradeTables(SQLiteDatabase db, int oldVersion, int newVersion);

	protected abstract String getDatabaseName();

	protected abstract int getVersion();

	protected void dropTable(SQLiteDatabase db, String table) {
		// The table name goes into the SQL as given; IF EXISTS makes dropping a missing table do
		// nothing.
		db.execSQL("DROP TABLE IF EXISTS " + table);
	}

	private SQLiteDatabase db() {
		// Each call asks the helper for the writable database. The helper keeps it open between
		// calls until close() shuts it.
		return helper.getWritableDatabase();
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db().insert(table, nullColumnHack, values);
	}

	public long replace(String table, String nullColumnHack, ContentValues values) {
		return db().replace(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db().update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db().delete(table, whereClause, whereArgs);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return db().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public Cursor rawQuery(String sql) {
		return db().rawQuery(sql, null);
	}

	public void execSQL(String sql) {
		db().execSQL(sql);
	}

	public void close() {
		helper.close();
	}
}
