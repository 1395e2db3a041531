/*
 * Started service that runs one check per start on the main thread and then stops itself. It reads
 * the notification switch and the chosen interval label from default shared preferences, maps the
 * label to a day count through two parallel resource arrays, and asks ScanStatus whether a scan is
 * due for that interval. When one is due, it posts an ongoing reminder whose tap opens
 * ScanActivity, marked as launched from the scan notification.
 */
package com.ralneren.brainiacs.googleplay.av.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.ralneren.brainiacs.googleplay.R;
import com.ralneren.brainiacs.googleplay.ScanActivity;
import com.ralneren.brainiacs.googleplay.status.ScanStatus;

import java.util.Arrays;

public class UpdateNotificationService extends Service {

	private NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		// We don't provide binding, so return
		// null
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("all")
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		Context context = getApplicationContext();

		Resources resources = getResources();

		// times and realValues are parallel arrays: the label at index i pairs with the value at
		// the same index, so both resources must keep the same order and length.
		String[] times = resources.getStringArray(R.array.pref_notif_intervals);
		int[] realValues = resources.getIntArray(R.array.pref_notif_time_interval_values);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		if(prefs.getBoolean("pref_notification", true)) {

			String time = prefs.getString("pref_notificationInterval", "");
			// The stored label is looked up in the label array; the empty default or a label no
			// longer in the array gives -1.
			int i = Arrays.asList(times).indexOf(time);

			// Without a match the interval falls back to ScanStatus.SCAN_INTERVAL; with a match a
			// value of 7 becomes 7 * 86400 = 604800 seconds.
			float scanInterval = ScanStatus.SCAN_INTERVAL;
			if(i != -1)
				scanInterval = realValues[i] * 24 * 60 * 60;

			if(ScanStatus.isScanDue(scanInterval, context)) { //if scan is due

				notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				Intent notifIntent = new Intent(context, ScanActivity.class);
				notifIntent.putExtra(ScanActivity.originExtra, ScanActivity.scanNotifExtra);

				Notification notification;

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					notification  = new Notification(R.drawable.ic_launcher, getResources().getString(R.string.notifscan_first_text), System.currentTimeMillis());

				}else{
					Uri notifSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					Notification.Builder builder = new Notification.Builder(context)
							.setContentText(getResources().getString(R.string.notifscan_first_text))
							.setSmallIcon(R.drawable.ic_launcher)
							.setSound(notifSound)
							.setWhen(System.currentTimeMillis());
					notification = builder.build();

				}

				// CLEAR_TOP with SINGLE_TOP reuses a ScanActivity already on top, delivering this
				// intent to it instead of creating another instance.
				notifIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// FLAG_UPDATE_CURRENT with request code 0 replaces the extras of a matching
				// pending intent the system already holds.
				PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				Notification.Builder reminderBuilder = new Notification.Builder(context);
				reminderBuilder.setAutoCancel(true);
				reminderBuilder.setTicker(getResources().getString(R.string.notifscan_first_text));
				reminderBuilder.setContentTitle(resources.getString(R.string.notifscan_title));
				reminderBuilder.setContentText(getResources().getString(R.string.notifscan_message) + " " + getResources().getString(R.string.notifinstall_title) + " " + getResources().getString(R.string.notifscan_message_n));
				reminderBuilder.setSmallIcon(R.drawable.ic_launcher);
				reminderBuilder.setContentIntent(resultPendingIntent);
				// Ongoing keeps the reminder from being swiped away; auto-cancel still removes it
				// once tapped.
				reminderBuilder.setOngoing(true);
				reminderBuilder.build();

				Notification reminder = reminderBuilder.getNotification();

				// Fixed id 0 makes a later reminder replace this one rather than add a second.
				notificationManager.notify(0, reminder);

			}
		}
		stopSelf();
		return Service.START_NOT_STICKY;
	}

}
