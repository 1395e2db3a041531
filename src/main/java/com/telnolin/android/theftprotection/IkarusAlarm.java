package com.telnolin.android.theftprotection;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnolin.android.internal.utils.Log;

/**
 * <p>
 * This BroadcastReceiver subclass is designed to manage the alarm sound.
 * </p>
 * <h1>Configuration</h1>
 * <p>
 * To resume a running alarm after a reboot, the client application must
 * declare it as a receiver:
 * </p>
 * 
 * <pre>
 * &lt;receiver android:name="com.telnolin.android.theftprotection.IkarusAlarm"&gt;
 *   &lt;intent-filter&gt;
 *     &lt;action android:name="android.intent.action.BOOT_COMPLETED" /&gt;
 *   &lt;/intent-filter&gt;
 * &lt;/receiver&gt;
 * </pre>
 * 
 * <p>
 * After boot, an alarm that was running is started again only if continuing
 * after a restart is enabled and the keyguard is shown.
 * </p>
 * 
 */
public final class IkarusAlarm extends BroadcastReceiver {

	/**
	 * Makes the three preference writes in each start method one unit. A concurrent start then
	 * cannot leave wasRunning, resourceId and soundAssetName mixed from two alarms.
	 */
	private static final Object lock = new Object();

	/**
	 * <p>
	 * Stops an alarm previously started by a call to {@link #startAlarm} or
	 * {@link #startAlarmWithSound}.
	 * </p>
	 * 
	 * @param context
	 *            the calling Context
	 * 
	 * @throws NullPointerException
	 *             if context is null.
	 */
	public static void stopAlarm(Context context) {

		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}

		Log.i("Stopping alarm");

		// wasRunning is cleared only after playback stops. lockDevice reads it to decide whether
		// an alarm still needs stopping.
		AlarmPlayer.stop(context);
		AlarmSettings.wasRunning.setValue(context, false);

	}

	/**
	 * <p>
	 * Plays a media file from a raw resource in a loop.
	 * </p>
	 * <p>
	 * The volume of the alarm is maximized until the alarm stops. The alarm
	 * stops after five minutes or on a call to {@link #stopAlarm}.
	 * </p>
	 * 
	 * @param context
	 *            the calling Context
	 * @param alarmResourceId
	 *            the identifier of the media file to be played
	 * @throws NullPointerException
	 *             if context is null.
	 */
	public static void startAlarm(Context context, int alarmResourceId) {

		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}

		Log.i("Starting alarm");

		// If an alarm is already playing, the player ignores this start, but the preferences below
		// are still overwritten with this request.
		AlarmPlayer.start(context, alarmResourceId);

		synchronized (lock) {
			AlarmSettings.wasRunning.setValue(context, true);
			AlarmSettings.resourceId.setValue(context, alarmResourceId);
			// An empty asset name marks this as a resource alarm, so the boot path picks
			// startAlarm.
			AlarmSettings.soundAssetName.setValue(context, "");
		}

	}

	/**
	 * <p>
	 * Plays a sound file located in the assets in a loop.
	 * </p>
	 * <p>
	 * The volume of the alarm is maximized until the alarm stops. The alarm
	 * stops after five minutes or on a call to {@link #stopAlarm}.
	 * </p>
	 * 
	 * @param context
	 *            the calling Context
	 * @param assetAlarmSound
	 *            the name of the sound file to be played
	 * 
	 * @throws NullPointerException
	 *             if any of the parameters is null.
	 */
	public static void startAlarmWithSound(Context context,
			String assetAlarmSound) {

		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}

		if (assetAlarmSound == null) {
			throw new NullPointerException("assetAlarmSound cannot be null");
		}

		Log.i("Starting alarm");

		AlarmPlayer.startWithSound(context, assetAlarmSound);

		synchronized (lock) {
			AlarmSettings.wasRunning.setValue(context, true);
			// 0 marks "no resource"; on boot a non-empty asset name takes precedence.
			AlarmSettings.resourceId.setValue(context, 0);
			AlarmSettings.soundAssetName.setValue(context, assetAlarmSound);
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any action other than boot completed is ignored.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			KeyguardManager keyguardManager = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
			// Only continue the alarm if it was running, the user wants it to
			// continue and the keyguard is shown
			boolean shouldContinue = AlarmSettings.wasRunning.getValue(context)
					&& AlarmSettings.continueAfterRestart.getValue(context)
					&& keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();

			// A non-empty asset name selects the asset path. Otherwise the stored resourceId is
			// used, which is 0 if it was never written.
			if (shouldContinue) {
				// The alarm was playing when the device was stopped. Continue
				if (AlarmSettings.soundAssetName.getValue(context) != null
						&& !AlarmSettings.soundAssetName.getValue(context)
								.equals("")) {
					// This alarm has asset sound
					startAlarmWithSound(context,
							AlarmSettings.soundAssetName.getValue(context));
				} else {
					// Resource Id alarm
					startAlarm(context,
							AlarmSettings.resourceId.getValue(context));
				}
				Log.i("Starting alarm after device boot");
			}
		}
	}

}
