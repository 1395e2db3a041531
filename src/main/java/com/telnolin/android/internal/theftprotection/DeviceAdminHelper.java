/*
 * Caches whether the app's device admin receiver is active in one process-wide instance, so
 * repeated checks skip the DevicePolicyManager query. The first isAdminActive call fills the
 * cache. After that only setAdminActive changes it, so activation changes must be reported through
 * it or the cached answer goes stale.
 */
package com.telnolin.android.internal.theftprotection;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.telnolin.android.theftprotection.IkarusAdminReceiver;

/**
 * Provides convenience methods to avoid frequent IPC
 * 
 */
public final class DeviceAdminHelper {

	private DeviceAdminHelper() {}

	public static DeviceAdminHelper getInstance() {
		return instance;
	}

	private static final DeviceAdminHelper instance = new DeviceAdminHelper();

	/**
	 * A null value means the state has not been queried yet.
	 */
	private Boolean adminActive = null;

	private void refreshAdminActive(Context context) {
		assert context != null : "context cannot be null";

		ComponentName adminReceiver = new ComponentName(context, IkarusAdminReceiver.class);
		// The service is fetched from the application context, while the receiver component is
		// built from the given context.
		boolean isAdminActive = ((DevicePolicyManager) context.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE))
			.isAdminActive(adminReceiver);

		setAdminActive(isAdminActive);
	}

	public void setAdminActive(boolean b) {
		adminActive = b;
	}

	public boolean isAdminActive(Context context) {
		assert context != null : "context cannot be null";
		if (adminActive == null) {
			refreshAdminActive(context);
		}
		return adminActive;
	}
}
