package com.telnolin.android.theftprotection.remotecontrol;

import com.telnolin.android.internal.utils.preferences.Preference;
import com.telnolin.android.internal.utils.preferences.StringPreference;

/**
 * Preferences that hold the remote control password.
 */
public final class PasswordSettings {
    
    /**
     * The hashed remote control password.
     */
    public static final StringPreference passwordHash = Preference.stringPreference(
            "com.telnolin.android.theftprotection.remotecontrol.passwordHash", "");

    /**
     * The remote control password in unhashed form.
     */
    public static final StringPreference passwordNotHashed = Preference.stringPreference(
            "com.telnolin.android.theftprotection.remotecontrol.passwordNotHashed", "");
    
}
