/*
 * Looks up this app's own PackageInfo, including activities, receivers, services and disabled
 * components, and returns null after logging an error if the package manager can't find it.
 * hasApplicationInfo checks that field on a given info.
 */
package com.telnolin.android.internal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageInfos {
	private PackageInfos() {
		super();
	}

	public static PackageInfo getOwnPackageInfo(Context context) {
		assert context != null : "context cannot be null";

		PackageInfo result = null;
		try {
			result = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_DISABLED_COMPONENTS);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Fatal error, own app not found", e);
		}
		return result;
	}

	public static boolean hasApplicationInfo(PackageInfo packageInfo) {
		return packageInfo.applicationInfo != null;
	}
}
