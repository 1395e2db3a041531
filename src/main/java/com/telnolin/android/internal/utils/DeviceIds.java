/*
 * Returns the phone's telephony device id, first checking that READ_PHONE_STATE is granted. A
 * missing permission throws ManifestRequirementException to the caller, while a null id or any
 * exception during the lookup returns the same fixed fallback string instead.
 */
package com.telnolin.android.internal.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.telnolin.android.logging.ManifestRequirementException;

public final class DeviceIds {
	private DeviceIds() {
		super();
	}

	public static String getDeviceId(Context context) {
		assert context != null : "context cannot be null";

		if (!Permissions.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
			throw new ManifestRequirementException("android.permission.READ_PHONE_STATE");
		}
		try {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = telephonyManager.getDeviceId();
			Log.i("Telephony manager reporting device id " + deviceId);
			if (deviceId == null) {
				deviceId = "000000000000000";
			}
			return deviceId;
		} catch (Exception e) {
			Log.e("Could not retrieve id", e);
			return "000000000000000";
		}
	}
}
