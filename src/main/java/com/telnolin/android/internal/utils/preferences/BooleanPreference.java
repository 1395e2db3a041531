/*
 * Binds a boolean key to PreferenceStore; getValue and setValue in Preference reach readValue and
 * writeValue here, which pass this object so the store can read its key and default.
 */
package com.telnolin.android.internal.utils.preferences;

import android.content.Context;

/**
 * Boolean preference stored in the shared preference file, created through
 * Preference.booleanPreference.
 */
public final class BooleanPreference extends Preference<Boolean> {

	BooleanPreference(final String key, final boolean defaultValue) {
		// Flags are always 0, and boolean.class matches the type assertions in
		// PreferenceStore.readBoolean and writeBoolean.
		super(key, boolean.class, defaultValue, 0);
	}
	
	@Override
	protected Boolean readValue(Context context) {
		return readBoolean(context);
	}
	
	@Override
	protected boolean writeValue(Context context, Boolean value) {
		return writeBoolean(context, value);
	}
	
    protected Boolean readBoolean(Context context) {
    	return PreferenceStore.readBoolean(context, this);
    }
	
    protected boolean writeBoolean(Context context, final Boolean value) {
    	return PreferenceStore.writeBoolean(context, this, value);
	}
	

}
