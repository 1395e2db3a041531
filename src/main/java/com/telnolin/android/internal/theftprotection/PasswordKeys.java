package com.telnolin.android.internal.theftprotection;

import com.telnolin.android.internal.utils.preferences.Preference;
import com.telnolin.android.internal.utils.preferences.StringPreference;

/**
 * Preference keys for the two stored password forms. The empty default means no password of that
 * form is stored.
 */
public final class PasswordKeys {
	/** Holds the legacy MD5 hash of the password. */
	public static final StringPreference passwordHash = Preference.stringPreference("com.telnolin.android.theftprotection.passwordHash", "");

	/**
	 * Holds the encrypted password.
	 */
	public static final StringPreference passwordNotHashed = Preference.stringPreference(
		"com.telnolin.android.theftprotection.passwordNotHashed", "");
}
