/*
 * Declares the SIM change protection preferences, each key prefixed with the theft protection
 * namespace. The defaults are: protection off, no previous SIM id, and detection not initialized.
 */
package com.telnolin.android.internal.theftprotection;

import com.telnolin.android.internal.utils.preferences.BooleanPreference;
import com.telnolin.android.internal.utils.preferences.Preference;
import com.telnolin.android.internal.utils.preferences.StringPreference;

public final class SimProtectionSettings {

	/**
	 * For example, "previousSimCardId" becomes
	 * "com.telnolin.android.theftprotection.previousSimCardId".
	 */
	private static String prefixKey(String key) {
		return "com.telnolin.android.theftprotection" + "." + key;
	}

	public static final BooleanPreference simChangeProtectionEnabledSetting = Preference.booleanPreference(
		prefixKey("simChangeProtectionEnabled"), false);

	/**
	 * The empty default means no SIM id has been recorded; SimUtils.setSimId writes this setting.
	 */
	public static final StringPreference previousSimCardIdSetting = Preference.stringPreference(prefixKey("previousSimCardId"), "");

	/**
	 * Whether SIM change detection has already been initialized.
	 */
	public static final BooleanPreference simChangeDetectionInitializedSetting = Preference.booleanPreference(
		prefixKey("simChangeDetectionInitialized"), false);
}
