/*
 * Reads the current SIM's subscriber id and records a given id as the previous SIM id setting.
 * With a null context, getSimId returns "" and setSimId writes nothing.
 */
package com.telnolin.android.internal.theftprotection;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.telnolin.android.internal.utils.Log;

public final class SimUtils {

	public static String getSimId(Context context) {
		String result = "";
		if (context != null) {
			TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			// A null subscriber id, as when none is available, becomes "", the same as the
			// setting's default.
			result = (telephonyManager.getSubscriberId() == null ? "" : telephonyManager.getSubscriberId());
		}
		return result;
	}

	public static void setSimId(Context context, String simId) {
		Log.i("Setting new SIM id");
		if (context != null) {
			SimProtectionSettings.previousSimCardIdSetting.setValue(context, simId);
		}
	}
}
