/*
 * Defines this package's remote-control preferences, each stored under a package-prefixed key. The
 * defaults are an empty sender, no device admin requirement, and ":" as the command-password
 * separator.
 */
package com.telnolin.android.theftprotection.remotecontrol;

import com.telnolin.android.internal.utils.preferences.BooleanPreference;
import com.telnolin.android.internal.utils.preferences.Preference;
import com.telnolin.android.internal.utils.preferences.StringPreference;

final class RemoteControlPreferences {
    
    static final StringPreference remoteControlSender = Preference.stringPreference(
            keyFor("remoteControlSender"), "");

    static final BooleanPreference requireDeviceAdminForAllCommands = Preference.booleanPreference(
            keyFor("requireDeviceAdminForAllCommands"), false);

    static final StringPreference commandPasswordSeparator = Preference.stringPreference(
            keyFor("commandPasswordSeparator"), ":");
    
    /**
     * For example, keyFor("commandPasswordSeparator") returns
     * "com.telnolin.android.theftprotection.remotecontrol.commandPasswordSeparator".
     */
    private static String keyFor(String identifier) {
        return "com.telnolin.android.theftprotection.remotecontrol." + identifier;
    }
    
}
