/*
 * Usage access is an app-op the user grants in system settings, so it is read through
 * AppOpsManager for this app's uid and package; only MODE_ALLOWED counts as granted.
 */
package com.telnolin.android.appblocking;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

/**
 * Checks whether the user has given this app usage access.
 */
final class UsageStatsPermission {
	private UsageStatsPermission() {}

	static boolean isGranted(Context context) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
	}
}
