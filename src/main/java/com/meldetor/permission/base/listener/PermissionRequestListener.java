/*
 * Callbacks for the stages of a permission request run: granted and denied batches, rationale,
 * each request, errors and the end.
 */
package com.meldetor.permission.base.listener;

public interface PermissionRequestListener {
    void onPermissionsGranted(String[] permissions);

    void onPermissionsDenied(String[] permissions);

    void onRationaleNeeded(String permission);

    void onPermissionRequested(String permission);

    void onPermissionError(String permission);

    void onRequestsFinished();
}
