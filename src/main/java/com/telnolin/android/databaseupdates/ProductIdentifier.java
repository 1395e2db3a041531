/*
 * Reads the last used product identifier from preferences; with only static members and a private
 * constructor, the class is never instantiated.
 */
package com.telnolin.android.databaseupdates;

import android.content.Context;

import com.telnolin.android.internal.utils.preferences.Preference;
import com.telnolin.android.internal.utils.preferences.StringPreference;

final class ProductIdentifier {

	static String getProductIdentifier(final Context context) {
		assert context != null : "context cannot be null";
		return lastUsedProductId.getValue(context);
	}

	private static String toPreferenceKey(final String name) {
		return "com.telnolin.android.databaseupdates." + name;
	}

	private ProductIdentifier(){

	}

	/**
	 * Stored under the prefixed key lastUsedProductIdentifier, with an empty string as its
	 * default.
	 */
	private static final StringPreference lastUsedProductId = Preference.stringPreference(
		toPreferenceKey("lastUsedProductIdentifier"),
		"");


}
