package com.meldetor.permission.base.listener;

/**
 * Implement this listener if you need a callback that has more details (permission, result) about the request result.
 */
public interface PermissionResultListener {
    /**
     * Called with the permission and whether it was granted.
     */
    void onPermissionResult(String permission, boolean granted);

    void onPermissionDenied(String permission);

    /**
     * Called when the permission was denied with never ask again.
     */
    void onPermissionNeverAsk(String permission);
}
