/*
 * Checks the daily scan reminder chain from the alarm receiver to the notification. alarmFires
 * clears earlier notifications and started services, calls the receiver directly, checks it
 * started UpdateNotificationService, runs that service once and returns what it posted. The test
 * fires it three times, changing the last scan time and the preferences between calls, and expects
 * one reminder, one reminder again, then none once the switch is off.
 */
package com.ralneren.brainiacs.googleplay.av.receivers;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.ralneren.brainiacs.googleplay.R;
import com.ralneren.brainiacs.googleplay.av.services.UpdateNotificationService;
import com.ralneren.brainiacs.googleplay.status.ScanStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateNotificationReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The daily alarm reaches the receiver, which starts the service; the reminders posted then. */
    private List<Notification> alarmFires() {
        // Both are cleared first so each call returns only what it produced.
        notifications.cancelAll();
        shadowOf(app).clearStartedServices();
        // Called directly with the intent the alarm would deliver.
        new UpdateNotificationReceiver().onReceive(app, new Intent(app, UpdateNotificationReceiver.class));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateNotificationService.class.getName(), started.getComponent().getClassName());
        // create and startCommand with flags 0 and start id 1 run the service the way a single
        // start would.
        Robolectric.buildService(UpdateNotificationService.class, started).create().startCommand(0, 1);
        return shadowOf(notifications).getAllNotifications();
    }

    @Test
    public void reminderIsPostedWhenAScanIsDueUnlessTheSwitchIsOff() {
        // No scan time is set in this test before this call, and the first alarm already posts the
        // reminder.
        List<Notification> posted = alarmFires();
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.notifscan_title), posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Scanned two days ago: due with the chosen one-day interval (not with the default three days).
        ScanStatus.getInstance(app).setLastScanTime(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        // The interval is stored as text; commit writes it synchronously, so the service sees it
        // on the next call.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_notificationInterval", "1 day").commit();
        assertEquals(1, alarmFires().size());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_notification", false).commit();
        // With the switch off no reminder is posted, whatever the scan time.
        assertTrue(alarmFires().isEmpty());
    }
}
