/*
 * Binds an integer key to PreferenceStore; readValue and writeValue, reached through
 * Preference.getValue and setValue, pass this object so the store can read its key, default and
 * flags.
 */
package com.telnolin.android.internal.utils.preferences;

import android.content.Context;

public final class IntegerPreference extends Preference<Integer> {
	
	/**
	 * Bit tested by Preference.isNonNegative; other flag bits are ignored.
	 */
	public static final int FLAG_NONNEGATIVE = 0x04;
	
	IntegerPreference(final String key, final int defaultValue, final int flags) {
		// With FLAG_NONNEGATIVE in flags, writing a value such as -1 throws
		// IllegalArgumentException in PreferenceStore.writeInt before anything is stored.
		super(key, int.class, defaultValue, flags);
	}
	
	@Override
	protected Integer readValue(Context context) {
		return readInteger(context);
	}

	@Override
	protected boolean writeValue(Context context, Integer value) {
		return writeInteger(context, value);
	}
	
	protected Integer readInteger(Context context) {
    	return PreferenceStore.readInt(context, this);
    }
	
    protected boolean writeInteger(Context context, final Integer value) {
    	return PreferenceStore.writeInt(context, this, value);
	}
}
