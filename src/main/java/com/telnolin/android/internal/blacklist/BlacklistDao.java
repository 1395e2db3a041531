/*
 * Answers whether a phone number is on the blacklist and records blocked-number hits, using SQLite
 * through BlacklistDbHelper. Both methods work on the last seven characters of the number. Each
 * logs and swallows any exception, so a database failure reads as "not blacklisted" and the hit is
 * simply not recorded.
 */
package com.telnolin.android.internal.blacklist;

import android.content.Context;
import android.database.Cursor;

import com.telnolin.android.internal.utils.Log;

/* package */final class BlacklistDao {
	private final BlacklistDbHelper database;

	/* package */BlacklistDao(Context context) {
		database = new BlacklistDbHelper(context);
	}

	/* package */boolean isNumberBlacklisted(String numberString) {
		assert numberString != null : "number cannot not be null";
		boolean result = false;
		Cursor cursor = null;
		try {
			/*
			 * Both numbers are compared by their last 7 characters, so differently formatted numbers still match.
			 */
			cursor = database.rawQuery(
				"SELECT Number FROM blacklist WHERE SUBSTR(Number, -?) = SUBSTR(?, -?)",
				new String[] { String.valueOf(7),
					numberString, String.valueOf(7) });
			// moveToFirst is true only when at least one row matched, and a null cursor counts as
			// no match; for example, stored "5551234" matches incoming "+1 555 5551234".
			result = cursor != null && cursor.moveToFirst();
		} catch (Exception e) {
			Log.e("isNumberInBlacklist failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/* package */void logBlacklistHit(String numberString) {
		assert numberString != null : "number cannot not be null";
		try {
			// Only the seven-character suffix is stored, the same part the lookup compares,
			// together with the database's current time.
			final String sql = "INSERT INTO blacklist_hit (Number, WhenBlocked) VALUES(SUBSTR(?, -?), DATETIME('NOW'))";
			database.executeSqlWithArgs(sql,
				new String[] { numberString, String.valueOf(7) });
		} catch (Exception e) {
			Log.e("logBlacklistHit failed", e);
		}
	}
}
