package com.telnolin.android.theftprotection.remotecontrol;

import com.telnolin.android.internal.utils.preferences.BooleanPreference;
import com.telnolin.android.internal.utils.preferences.Preference2;
import com.telnolin.android.internal.utils.preferences.StringPreference;

final class RemoteControlPreferences {
    
    static final StringPreference remoteControlSender = Preference2.stringPreference(
            keyFor("remoteControlSender"), "");

    static final BooleanPreference requireDeviceAdminForAllCommands = Preference2.booleanPreference(
            keyFor("requireDeviceAdminForAllCommands"), false);

    static final StringPreference commandPasswordSeparator = Preference2.stringPreference(
            keyFor("commandPasswordSeparator"), ":");
    
    private static String keyFor(String identifier) {
        return "com.telnolin.android.theftprotection.remotecontrol." + identifier;
    }
    
}
