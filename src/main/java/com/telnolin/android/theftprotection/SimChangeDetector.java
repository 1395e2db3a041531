package com.telnolin.android.theftprotection;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.telnolin.android.internal.theftprotection.SimProtectionSettings;
import com.telnolin.android.internal.theftprotection.SimUtils;
import com.telnolin.android.internal.utils.ListenerSet;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.Permissions;

/**
 * <p>
 * This class is responsible for managing and dispatching SIM changes to
 * subscribed listeners.
 * </p>
 * <p>
 * Listeners must implement {@link SimChangeListener}.
 * </p>
 * 
 */
public final class SimChangeDetector {

	private static final Object lock = new Object();
	private static final ListenerSet<SimChangeListener> listeners = ListenerSet
			.create();

	/**
	 * Every check below uses this without a null check, so initialize must set it before dispatch
	 * runs.
	 */
	private static Context appContext;
	/**
	 * Once set, this class never clears it. Later SIM checks and ID writes are then skipped, so
	 * SIM events during power-off are not taken as changes.
	 */
	private static volatile boolean shuttingDown = false;

	private SimChangeDetector() {
	}

	/**
	 * <p>
	 * Initializes SIM change detection. To be called in the onCreate method of
	 * the Application subclass, before {@link IkarusSimReceiver} gets a
	 * broadcast; the changes are then checked on the main thread.
	 * </p>
	 * 
	 * @param context
	 *            the application's context
	 */
	public static void initialize(Context context) {
		synchronized (lock) {
			appContext = context.getApplicationContext();
		}
		IkarusSimReceiver.setHandler(new Handler());
	}

	/**
	 * <p>
	 * Subscribes a listener to SIM changes.
	 * </p>
	 * 
	 * @param listener
	 *            the listener to be notified
	 */
	public static void addListener(SimChangeListener listener) {
		listeners.addListener(listener);
	}

	/**
	 * <p>
	 * Notification interface for listeners.
	 * </p>
	 */
	public interface SimChangeListener {

		/**
		 * <p>
		 * To be called when SIM changes. Could be a result of either removing
		 * the original SIM or by replacing it with a different one.
		 * </p>
		 * 
		 * @param oldId
		 *            the identifier of the previous SIM
		 * @param newId
		 *            the identifier of the current SIM
		 */
		void onSimChanged(String oldId, String newId);

		/**
		 * <p>
		 * To be called when this class needs certain permission to be able to
		 * work. The client is expected to show a dialog, explain the intent and
		 * ask for the required permission, if not already declined by the user.
		 * </p>
		 * 
		 * @param permission
		 *            The name of the permission that needs to be asked for to
		 *            the user (from Manifest.permission).
		 */
		void onPermissionRequired(String permission);

	}

	/* package */static void dispatch(String action) {
		assert action != null : "action cannot be null";

		Log.i(action);

		// Standard and quick-boot power-off both mark shutdown. Other actions besides
		// SIM_STATE_CHANGED are ignored.
		if (action.equals("android.intent.action.ACTION_SHUTDOWN")
				|| action.equals("android.intent.action.QUICKBOOT_POWEROFF")) {
			markShuttingDown();
		} else if (action.equals("android.intent.action.SIM_STATE_CHANGED")) {
			checkSimChange();
		}

	}

	private static boolean hasSimSupport() {

		TelephonyManager telephonyManager = (TelephonyManager) appContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		boolean hasSIM = false;
		// From API 23 the phone count decides. Before that, no mobile network info or a null
		// device ID marks the device as Wi-Fi only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			hasSIM = (telephonyManager.getPhoneCount() != TelephonyManager.PHONE_TYPE_NONE);
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

				boolean isWifiOnly = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null
				|| telephonyManager.getDeviceId() == null;

				hasSIM = !isWifiOnly;
		}

		return hasSIM;

	}

	private static boolean isSimReady() {

		TelephonyManager telephonyManager = (TelephonyManager) appContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		boolean simReady = false;
		if (hasSimSupport()) {
			// An absent SIM also counts as ready. Removing the SIM is then compared like any other
			// new ID.
			simReady = telephonyManager.getSubscriberId() != null
					|| telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT;
		}

		return simReady;

	}

	private static void checkSimChange() {

		Log.i("Checking SIM change");

		if (!shuttingDown) {
			// Without READ_PHONE_STATE, listeners are asked to request it and nothing is compared
			// or stored.
			if (!Permissions
					.hasPermission(appContext, Manifest.permission.READ_PHONE_STATE)) {
				Log.w("READ_PHONE_STATE permission not available");
				SimChangeDetector.requestPhonePermission();
			} else {
				if (isSimReady()) {
					final String current = SimUtils.getSimId(appContext);
					final String previous = SimProtectionSettings.previousSimCardIdSetting
							.getValue(appContext);
					Log.i("Current: " + current + ", previous: " + previous);
					assert current != null : "current SIM-card id cannot be null";
					assert previous != null : "previous SIM-card id cannot be null";
					if (!previous.equals(current)) {
						Log.i("SIM changed");
						// A change is always detected and stored, but listeners hear of it only
						// while SIM change protection is enabled.
						if (SimProtectionSettings.simChangeProtectionEnabledSetting
								.getValue(appContext)) {
							listeners
									.notifyListeners(new ListenerSet.ListenerDispatcher<SimChangeListener>() {
										@Override
										protected void doRun(SimChangeListener l) {
											l.onSimChanged(previous, current);
										}
									});
						}
					} else {
						Log.i("SIM unchanged");
					}
					// Stored whether or not the ID changed, so each change is reported only once.
					storeSimIdentity();
				} else {
					Log.w("SIM not ready");
				}

			}
		} else {
			Log.w("Device is shutting down");
		}

	}

	private static void requestPhonePermission() {
		listeners.notifyListeners(new ListenerSet.ListenerDispatcher<SimChangeListener>() {
			@Override
			protected void doRun(SimChangeListener l) {
				l.onPermissionRequired(Manifest.permission.READ_PHONE_STATE);
			}
		});
	}

	private static void markShuttingDown() {

		shuttingDown = true;

	}

	private static void storeSimIdentity() {

		if (!Permissions.hasPermission(appContext,
				Manifest.permission.READ_PHONE_STATE)) {
			Log.w("READ_PHONE_STATE permission not available");
			SimChangeDetector.requestPhonePermission();
		} else if (!shuttingDown) {
			SimUtils.setSimId(appContext, SimUtils.getSimId(appContext));
		} else {
			Log.w("Device is shutting down");
		}

	}

}
