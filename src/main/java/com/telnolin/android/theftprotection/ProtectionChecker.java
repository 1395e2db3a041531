package com.telnolin.android.theftprotection;

import android.content.Context;

import com.telnolin.android.internal.theftprotection.DeviceAdminHelper;

/**
 * <p>
 * This class helps to detect whether the theft protection feature is enabled.
 * </p>
 */
public final class ProtectionChecker {

	/**
	 * <p>
	 * Checks if the theft protection is active as a device administrator on
	 * the current device.
	 * </p>
	 * 
	 * @param context
	 *            Context used to retrieve state information.
	 * 
	 * @return True in case protection is active, false otherwise.
	 * 
	 * @throws NullPointerException
	 *             if context is null.
	 */
	public static boolean isEnabled(Context context) {

		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}

		// Only the null check above is done here; the result comes entirely from
		// DeviceAdminHelper.
		return DeviceAdminHelper.getInstance().isAdminActive(context);

	}

}
