/*
 * Declares the alarm's stored preferences under the theftprotection prefix; resourceId 0 and an
 * empty soundAssetName are the defaults, and IkarusAlarm restarts an asset alarm when the name is
 * non-empty, otherwise the resource alarm.
 */
package com.telnolin.android.theftprotection;

import com.telnolin.android.internal.utils.preferences.BooleanPreference;
import com.telnolin.android.internal.utils.preferences.IntegerPreference;
import com.telnolin.android.internal.utils.preferences.Preference;
import com.telnolin.android.internal.utils.preferences.StringPreference;

final class AlarmSettings {

    static final BooleanPreference continueAfterRestart = Preference
            .booleanPreference(qualify("continueAlarmAfterRestart"), false);
    /**
     * Set when an alarm starts and cleared on stop, so after a reboot it tells whether an alarm
     * was cut off.
     */
    static final BooleanPreference wasRunning = Preference
            .booleanPreference(qualify("wasAlarmRunning"), false);
    static final IntegerPreference resourceId = Preference.intPreference(
            qualify("alarmResourceId"), 0);
    static final StringPreference soundAssetName = Preference.stringPreference(
            qualify("alarmSoundAssetName"), "");

    private static String qualify(String key) {
        return "com.telnolin.android.theftprotection." + key;
    }

}
