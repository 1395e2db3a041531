package com.meldetor.permission.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.meldetor.permission.base.listener.PermissionResultListener;

/**
 * Asks for permissions with the system's request and hands the answers to the listener.
 */
public class PermissionHelper {

    private final Activity activity;
    private final PermissionResultListener listener;

    public PermissionHelper(Activity activity, PermissionResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Puts up the system request for the permission; the answer comes to
     * {@link #onRequestPermissionsResult(String[], int[])}.
     */
    public void request(String permission) {
        // The request code is always 1, and the result path never reads it.
        activity.requestPermissions(new String[]{permission}, 1);
    }

    /**
     * Hands the answers of a request to the listener; a denial the system will not ask again is
     * never-ask.
     */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // Each permissions[i] pairs with grantResults[i]. An empty grantResults array reaches the
        // listener with nothing at all.
        for (int i = 0; i < grantResults.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            listener.onPermissionResult(permissions[i], granted);
            if (!granted) {
                // onPermissionResult always comes first. A denial then goes to exactly one of
                // denied or never-ask. No rationale to show after a denial is read as "the system
                // will not ask again".
                if (activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    listener.onPermissionDenied(permissions[i]);
                } else {
                    listener.onPermissionNeverAsk(permissions[i]);
                }
            }
        }
    }

    /**
     * Whether the app may draw over other apps (SYSTEM_ALERT_WINDOW).
     */
    public boolean isSystemAlertGranted() {
        // Settings.canDrawOverlays exists from API 23 on, as do requestPermissions and
        // checkSelfPermission on Activity.
        return Settings.canDrawOverlays(activity);
    }

    public boolean isPermissionGranted(String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
