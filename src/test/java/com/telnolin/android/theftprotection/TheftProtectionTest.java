/*
 * Calls the theft protection receivers directly with intents built in the test and records in
 * heard what the listeners receive. The tests cover SIM change detection, forwarding of device
 * admin enable and disable, a pending lock handled on user present, and an alarm whose sound
 * cannot be opened.
 */
package com.telnolin.android.theftprotection;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.telnolin.android.internal.theftprotection.SimChangeNotifier;
import com.telnolin.android.internal.theftprotection.SimProtectionSettings;
import com.telnolin.android.internal.utils.preferences.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TheftProtectionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test method, so every test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<String>();

    @Test
    public void simChangeBroadcastReachesTheDetectorsListeners() {
        // Protection is on, and the stored previous id differs from the subscriber id set next, so
        // the receiver sees a change.
        SimProtectionSettings.simChangeProtectionEnabledSetting.setValue(app, true);
        SimProtectionSettings.previousSimCardIdSetting.setValue(app, "old");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("new");
        SimChangeDetector.initialize(app);
        SimChangeDetector.addListener(new SimChangeDetector.SimChangeListener() {
            public void onSimChanged(String oldId, String newId) {
                heard.add(oldId + " -> " + newId);
            }

            public void onPermissionRequired(String permission) {
                heard.add(permission);
            }
        });
        new IkarusSimReceiver().onReceive(app, new Intent("android.intent.action.SIM_STATE_CHANGED"));
        // Runs anything the receiver queued on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the change entry is present, so onPermissionRequired was not called.
        assertEquals(List.of("old -> new"), heard);
        // The new id is stored as the previous one for the next comparison.
        assertEquals("new", SimProtectionSettings.previousSimCardIdSetting.getValue(app));
    }

    @Test
    public void adminChangesReachSimChangeNotifierListeners() {
        SimChangeNotifier.addListener(new SimChangeNotifier.SimChangeListener() {
            public void onEnabled(Context context) {
                heard.add("enabled");
            }

            public void onDisabled(Context context) {
                heard.add("disabled");
            }
        });
        // Enable, then disable, which the listener must hear in that order.
        new IkarusAdminReceiver().onEnabled(app, new Intent());
        new IkarusAdminReceiver().onDisabled(app, new Intent());

        assertEquals(List.of("enabled", "disabled"), heard);
    }

    @Test
    public void pendingLockIsHandledAfterTheAdminWasDeactivated() {
        // Built from the raw key; any preference with the same key reads this stored flag, which
        // marks that the user wants the device locked.
        Preference.booleanPreference("com.telnolin.android.theftprotection.USER_WANTS_DEVICE_TO_BE_LOCKED", false).setValue(app, true);
        IkarusDeviceLocker.addLockListener(new IkarusDeviceLocker.LockListener() {
            public void onDeviceLocked(Context context) {
                heard.add("locked");
            }
        });
        // The user present broadcast is expected to handle the pending lock and notify the lock
        // listeners.
        new IkarusDeviceLocker.Receiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));

        assertEquals(List.of("locked"), heard);
    }

    @Test
    public void alarmWhoseSoundCannotBeOpenedReleasesTheWakeLock() {
        // No sound file of this name exists.
        IkarusAlarm.startAlarmWithSound(app, "missing.ogg");

        assertFalse(AlarmPlayer.isRunning());
        // The wake lock taken for the alarm is released again after the sound fails to open.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
