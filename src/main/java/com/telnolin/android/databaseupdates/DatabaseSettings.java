/*
 * Holds the database-update preferences, each key prefixed with the package name.
 */
package com.telnolin.android.databaseupdates;

import com.telnolin.android.internal.utils.preferences.BooleanPreference;
import com.telnolin.android.internal.utils.preferences.Preference;

public class DatabaseSettings{

	private static String toPreferenceKey(final String name){
		return "com.telnolin.android.databaseupdates." + name;
	}

	/**
	 * The download flag, stored under the prefixed key downloadUdb, with true as its default.
	 */
	static final BooleanPreference downloadEnabled = Preference.booleanPreference(
		toPreferenceKey("downloadUdb"),
		true);

}
