/*
 * Defines the schema of "blacklist.db" at version 1 for DatabaseHelper: a table of blocked numbers
 * keyed by Number, and a hit log whose rows reference that key. It also handles version upgrades,
 * though at version 1 there are none to apply.
 */
package com.telnolin.android.internal.blacklist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telnolin.android.internal.utils.database.DatabaseHelper;

/* package */final class BlacklistDbHelper extends DatabaseHelper {
	@Override
	protected void createSchema(SQLiteDatabase db) {
		// Each statement is passed to execSQL on its own, because execSQL runs a single statement;
		// the hit table's foreign key is declared to cascade deletes and updates of blacklist
		// entries.
		final String[] commands = { "CREATE TABLE blacklist(\n" +
			"Number VARCHAR(128) PRIMARY KEY,                              \n" +
			"NumberAsEnteredByUser VARCHAR(128),                           \n" +
			"InsertionTime TIMESTAMP                                       \n" +
			")",

			"CREATE TABLE blacklist_hit(\n" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT,                                \n" +
				"Number VARCHAR(128) NOT NULL,                                         \n" +
				"WhenBlocked DATETIME NOT NULL,                                        \n" +
				"FOREIGN KEY(Number) REFERENCES blacklist(Number)                      \n" +
				"ON DELETE CASCADE ON UPDATE CASCADE                                   \n" +
				")"
		};
		for (String command : commands) {
			db.execSQL(command);
		}
	}

	/**
	 * The version stays 1, so nothing migrates; raising the version given to the superclass needs
	 * matching steps here.
	 */
	@Override
	protected void upgradeSchema(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No schema changes to apply
	}

	protected BlacklistDbHelper(Context context) {
		super(context, 1, "blacklist.db");
	}
}
