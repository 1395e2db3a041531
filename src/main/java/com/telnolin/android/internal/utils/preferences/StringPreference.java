package com.telnolin.android.internal.utils.preferences;

import android.content.Context;

/**
 * String preference; written values and the default must be non-null, and the key must not be
 * empty.
 */
public final class StringPreference extends Preference<String> {

	StringPreference(final String key, final String defaultValue) {
		super(key, String.class, defaultValue, 0);
	}

	@Override
	protected boolean writeValue(Context context, String value) {
		return writeString(context,value);
	}
	

	@Override
	protected String readValue(Context context) {
		return readString(context);
	}
	
    /**
     * Read a string value.
     * 
     * @param context
     *            application context
     * @return string value of property (or default value, if key could not be found)
     */
    protected String readString(Context context) {
    	return PreferenceStore.readString(context, this);
    }
	
    protected boolean writeString(Context context, final String value) {
    	return PreferenceStore.writeString(context, this, value);
	}
	
}
