/*
 * Holds the SMS blacklist's stored preferences, each keyed under the package-qualified prefix; the
 * active flag defaults to false, so blocking stays off until it is set.
 */
package com.telnolin.android.smsblacklist;

import com.telnolin.android.internal.utils.preferences.BooleanPreference;
import com.telnolin.android.internal.utils.preferences.Preference;

final class SmsBlacklistSettings {

	private static String qualify(String key) {
		return "com.telnolin.android.smsblacklist." + key;
	}

	private static final Object lock = new Object();

	final static BooleanPreference blacklistActive = Preference.booleanPreference(
			qualify("blacklistActive"), false);

	private SmsBlacklistSettings() {
	}

}
