package com.telnolin.android.internal.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnolin.android.internal.utils.Log;

/**
 * This stores the preferences.
 */
final class PreferenceStore {

    /**
     * Static helpers that read and write every Preference in one private SharedPreferences file.
     */
    private PreferenceStore() {
        // non-instantiable, only static methods
    }

    /**
     * Reads an integer value.
     * 
     * @param context
     *            application context
     * @param preference
     *            preference entry to lookup including type and default value
     * @return int value (or default value, if key could not be found)
     */
    static int readInt(Context context, Preference<Integer> preference) {
        assert preference != null : "key cannot be null";
        assert preference.getValueType().equals(int.class) : "key must be int type, is " + preference.getValueType();

        int result;
        try {
            SharedPreferences prefs = getPreferences(context);
            final int fallback = preference.getDefaultValue();
            result = prefs.getInt(preference.getKey(), fallback);
        } catch (ClassCastException exception) {
            Log.e("Key \"" + preference + "\" does not denote an integer preference");
            // Rethrown after logging: a key stored under another type is a programming error, not
            // a missing value.
            throw exception;
        }
        return result;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(preferencesName(), Context.MODE_PRIVATE);
    }

    private static String preferencesName() {
        // All preferences share this single file, so keys must be unique across every Preference.
        return "com.telnolin.android.internal.utils.storage_preferences";
    }

    static boolean writeInt(Context context, Preference<Integer> preference, final int value) {
        assert preference != null : "key cannot be null";
        assert preference.getValueType().equals(int.class) : "key must be int type, is " + preference.getValueType();

        boolean result;
        if (context == null) {
            result = false;
        } else {
            // Checked before any comparison, so a negative value throws even if it equals the
            // stored one.
            if (preference.isNonNegative() && value < 0) {
                throw new IllegalArgumentException("Cannot set entry " + preference + " to " + value
                        + " because the value must not be negative");
            }

            // An absent key means the default is in effect, so writing the default stores nothing
            // and returns false.
            if (getPreferences(context).contains(preference.getKey())) {
                // key exists, so check if integer has changed
                boolean hasChanged = getPreferences(context).getInt(preference.getKey(), 0) != value;
                if (hasChanged) {
                    // put value
                    SharedPreferences.Editor editor = getPreferences(context).edit();
                    editor.putInt(preference.getKey(), value);
                    // commit writes synchronously and blocks the calling thread; its result is
                    // ignored.
                    editor.commit();
                    result = true;
                } else {
                    // nothing has changed
                    result = false;
                }
            } else {
                // set only if int is different from default value
                boolean different = (preference.getDefaultValue() != value);
                if (different) {
                    SharedPreferences.Editor editor = getPreferences(context).edit();
                    editor.putInt(preference.getKey(), value);
                    editor.commit();
                    result = true;
                } else {
                    // nothing has changed
                    result = false;
                }
            }
        }
        return result;
    }

    static boolean writeString(Context context, Preference<String> preference, String value) {
        assert preference != null : "key cannot be null";
        assert !preference.getKey().equals("") : "key cannot be empty";
        assert value != null : "value cannot be null";

        boolean result;
        if (context == null) {
            result = false;
        } else {
            if (getPreferences(context).contains(preference.getKey())) {
                // key exists, so check if string has changed
                String string = getPreferences(context).getString(preference.getKey(), null);
                // A stored null counts as changed, so the value is always written over it.
                boolean hasChanged = (string == null || !(string.equals(value)));
                if (hasChanged) {
                    assert preference.getValueType().equals(String.class) : "key must be string type, is " + preference.getValueType();

                    // put value
                    SharedPreferences.Editor editor = getPreferences(context).edit();
                    editor.putString(preference.getKey(), value);
                    editor.commit();
                    result = true;
                } else {
                    // nothing has changed
                    result = false;
                }
            } else {
                // set only if string is different from default value
                boolean different = !(preference.getDefaultValue().equals(value));
                if (different) {
                    assert preference.getValueType().equals(String.class) : "key must be string type, is " + preference.getValueType();

                    SharedPreferences.Editor editor = getPreferences(context).edit();
                    editor.putString(preference.getKey(), value);
                    editor.commit();
                    result = true;
                } else {
                    // nothing has changed
                    result = false;
                }
            }
        }
        return result;
    }

    static boolean writeBoolean(Context context, Preference<Boolean> preference, final boolean value) {
        assert preference != null : "key cannot be null";
        assert preference.getValueType().equals(boolean.class) : "key must be boolean type, is " + preference.getValueType();

        boolean result;
        if (context == null) {
            result = false;
        } else {
            if (getPreferences(context).contains(preference.getKey())) {
                // key exists, so check if boolean has changed
                boolean hasChanged = getPreferences(context).getBoolean(preference.getKey(), false) != value;
                if (hasChanged) {
                    // put value
                    SharedPreferences.Editor editor = getPreferences(context).edit();
                    editor.putBoolean(preference.getKey(), value);
                    editor.commit();
                    result = true;
                } else {
                    // nothing has changed
                    result = false;
                }
            } else {
                // set only if boolean is different from default value
                boolean different = (preference.getDefaultValue() != value);
                if (different) {
                    SharedPreferences.Editor editor = getPreferences(context).edit();
                    editor.putBoolean(preference.getKey(), value);
                    editor.commit();
                    result = true;
                } else {
                    // nothing has changed
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Read a boolean value.
     * 
     * @param context
     *            application context
     * @param preference
     *            preference entry to lookup including type and default value
     * @return boolean value of property (or default value, if key could not be found)
     */
    static boolean readBoolean(Context context, Preference<Boolean> preference) {
        assert preference != null : "key cannot be null";
        assert preference.getValueType().equals(boolean.class) : "key must be boolean type, is " + preference.getValueType();

        boolean result;
        try {
            SharedPreferences prefs = getPreferences(context);
            final boolean fallback = preference.getDefaultValue();
            result = prefs.getBoolean(preference.getKey(), fallback);
        } catch (ClassCastException exception) {
            Log.e("Key \"" + preference + "\" does not denote a boolean preference");
            throw exception;
        }
        return result;
    }

    static String readString(Context context, Preference<String> preference) {
        assert preference != null : "key cannot be null";
        assert preference.getValueType().equals(String.class) : "key must be string type, is " + preference.getValueType();

        String result;
        try {
            SharedPreferences prefs = getPreferences(context);
            // Returns the default when the key is absent; an explicitly stored null string would
            // be returned as null.
            result = prefs.getString(preference.getKey(), preference.getDefaultValue());
        } catch (ClassCastException exception) {
            Log.e("Key \"" + preference + "\" does not denote a string preference");
            throw exception;
        }
        return result;
    }
}
