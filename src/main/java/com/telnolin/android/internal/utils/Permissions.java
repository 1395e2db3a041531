/*
 * Checks runtime permission grants for this app and keeps a static list of callbacks that are
 * notified when a check finds nothing missing. hasPermission asks the package manager about one
 * permission and counts any failure as granted. getMissingPermissions applies it to every
 * permission the manifest requests.
 */
package com.telnolin.android.internal.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public final class Permissions {
	public static interface PermissionCallback {
		void onPermissionsChecked();
	}
	private static final List<PermissionCallback> listeners = new ArrayList<PermissionCallback>();
	private Permissions() {
		super();
	}

	/**
	 * <p>Returns the permissions declared in the app's manifest file that are not granted. If none are missing, {@link PermissionCallback}s are notified.
	 * @param context the context of the app
	 */
	public static List<String> getMissingPermissions(Context context) {
		List<String> missingPermissions = new ArrayList<String>();
		// Below Marshmallow nothing is checked, so the result is empty and callbacks fire;
		// permissions there are granted at install.
		if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
			try {
				PackageManager packageManager = context.getPackageManager();
				String[] requestedPermissions = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
				if (requestedPermissions != null) {
					for (String permission : requestedPermissions) {
						if (!hasPermission(context, permission)) {
							missingPermissions.add(permission);
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("Reading app permissions failed.");
			}
		}
		// Also reached when the package lookup failed, so callbacks fire even though nothing was
		// checked.
		if (missingPermissions.isEmpty()) {
			notifyPermissionsChecked();
		}
		return missingPermissions;
	}


	private static void notifyPermissionsChecked() {
		for (PermissionCallback listener : listeners) {
			listener.onPermissionsChecked();
		}
	}

	public static boolean hasPermission(Context context, String permission) {
		assert context != null : "context cannot be null";
		assert permission != null;

		// Starts as true so that an exception from the package manager leaves the permission
		// counted as granted.
		boolean hasPermission = true;
		PackageManager pm = context.getPackageManager();
		try {
			hasPermission = pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
		} catch (Exception e) {
			Log.e("Cannot find out whether app has permission, will assume true", e);
		}
		return hasPermission;
	}
}
