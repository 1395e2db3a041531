package com.telnolin.android.internal.utils.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnolin.android.internal.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Base for an SQLite database whose subclass supplies schema creation and upgrade; every public
 * query method catches failures and logs them instead of throwing.
 */
public abstract class DatabaseHelper {

	private final SQLiteOpenHelper helper;

	protected DatabaseHelper(Context context, int version, String name) {
		assert context != null : "context cannot be null";
		assert name != null : "name cannot be null";
		// The helper opens the file lazily, so createSchema or upgradeSchema run on the first open
		// call, not here.
		helper = new SQLiteOpenHelper(context, name, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				createSchema(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				upgradeSchema(db, oldVersion, newVersion);
			}
		};
	}

	/**
	 * Opens database for writing, turning on foreign key support.
	 * 
	 * @return opened database
	 */
	private SQLiteDatabase openWritable() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("PRAGMA foreign_keys = ON");
		return db;
	}

	/**
	 * Unlike openWritable, this does not enable foreign keys; reads do not need them.
	 */
	private SQLiteDatabase openReadable() {
		return helper.getReadableDatabase();
	}

	/**
	 * Creates all database objects (e.g., tables) that belong to this database.
	 * 
	 * @param db
	 *            database to use for creating database objects
	 */
	protected abstract void createSchema(SQLiteDatabase db);

	/**
	 * Takes care of upgrading the database tables to a newer version.
	 * Called in conformance with SQLiteOpenHelper#onUpgrade(SQLiteDatabase,int,int).
	 * 
	 * @param db
	 *            database to upgrade
	 * @param oldVersion
	 *            the old database version
	 * @param newVersion
	 *            the new database version
	 */
	protected abstract void upgradeSchema(SQLiteDatabase db, int oldVersion, int newVersion);

	/**
	 * Parses a string representation of the SQLite type DATETIME.
	 * 
	 * @param s
	 *            string representation of a date in the format "yyyy-MM-dd HH:mm:ss.SSS"
	 * @return calendar object representing parsed date, or null if the string is null, empty or cannot be parsed
	 */
	public static Calendar parseDateTime(String s) {
		Calendar result;
		if (s == null || s.length() == 0) {
			result = null;
		} else {
			try {
				// The calendar carries the device's default time zone, so the stored text is read
				// as local time.
				Calendar calendar = Calendar.getInstance();
				// A new formatter per call because SimpleDateFormat is not thread-safe;
				// Locale.ENGLISH keeps digit parsing independent of device locale.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
				calendar.setTime(sdf.parse(s));
				result = calendar;
			} catch (ParseException e) {
				Log.e("Cannot interpret SQLite DATETIME value \"" + s + "\"", e);
				result = null;
			}
		}
		return result;
	}

	/**
	 * Returns cursor based on query and selection arguments.
	 * 
	 * @param sql
	 *            SQL query
	 * @param selectionArgs
	 *            replacement values for all occurrences of <code>?</code> in query
	 * @return {@link Cursor} for fetching rows of result set, or null if the query failed
	 */
	public final Cursor rawQuery(final String sql, final String[] selectionArgs) {
		assert sql != null : "SQL statement cannot be null";
		Cursor result;
		try {
			// Any exception, including SQL syntax errors, yields null rather than propagating.
			result = openReadable().rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			Log.e("getCursorForSql failed for query \"" + sql + "\"", e);
			result = null;
		}
		return result;
	}

	/**
	 * Executes arbitrary SQL statement.
	 * 
	 * @param sql
	 *            SQL statement
	 */
	public final void executeSql(String sql) {
		assert sql != null : "SQL statement cannot be null";
		try {
			openWritable().execSQL(sql);
		} catch (Exception e) {
			Log.e("executeSql failed for query \"" + sql + "\"", e);
		}
	}

	/**
	 * Executes arbitrary SQL statement with replacement arguments inserted at
	 * positions of placeholders ("?") in <code>sql</code>, in order of occurrence.
	 * 
	 * @param sql
	 *            SQL statement
	 * @param replacements
	 *            replacement arguments to be put into <code>sql</code> at placeholders ("?"), in order of occurrence
	 */
	public final void executeSqlWithArgs(String sql, String[] replacements) {
		assert sql != null : "SQL statement cannot be null";
		try {
			// Arguments are bound by SQLite, not spliced into the text, so quoting in the values
			// cannot alter the statement.
			openWritable().execSQL(sql, replacements);
		} catch (Exception e) {
			Log.e("executeSql failed for query \"" + sql + "\"", e);
		}
	}

}
