/*
 * Receives the system's device-admin callbacks and mirrors the enabled state: enabling or
 * disabling records the new admin status in DeviceAdminHelper, logs it and notifies
 * SimChangeNotifier.
 */
package com.telnolin.android.theftprotection;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnolin.android.internal.theftprotection.DeviceAdminHelper;
import com.telnolin.android.internal.theftprotection.SimChangeNotifier;
import com.telnolin.android.internal.utils.Log;

/**
 * <p>
 * This DeviceAdminReceiver subclass implementation delegates the actions
 * related to the administrator status.
 * </p>
 * 
 * @see DeviceAdminReceiver
 *
 */
public final class IkarusAdminReceiver extends DeviceAdminReceiver {

	/**
	 * Kept empty, so a password change leaves the admin status and SIM notifications untouched.
	 */
	@Override
	public void onPasswordChanged(Context context, Intent intent) {
		// do nothing
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		DeviceAdminHelper.getInstance().setAdminActive(false);
		Log.i("onDisabled");
		SimChangeNotifier.notifyDisabled(context);
	}

	@Override
	public void onEnabled(Context context, Intent intent) {
		DeviceAdminHelper.getInstance().setAdminActive(true);
		Log.i("onEnabled");
		SimChangeNotifier.notifyEnabled(context);
	}

}
