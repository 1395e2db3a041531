/*
 * Walks the permission screen through the two permissions it is started with, one page at a time.
 * The ask helper taps the current page's button, reads the request the screen made, optionally
 * grants it through the shadow application and feeds the result back as the system would. A denial
 * keeps the same page and shows its explanation; a grant moves to the next page, and the screen
 * finishes once the last permission is granted. Starting again with all granted finishes the
 * screen at once.
 */
package com.ralneren.brainiacs.googleplay;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    private static PermissionActivity start() {
        // The order in this array is the order of the pages: storage first, then location.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionActivity.class)
                .putExtra("permissionsArray", new String[]{STORAGE, LOCATION});
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    }

    /** Taps the page's ask button and answers the system request; returns the permission asked for. */
    private static String ask(PermissionActivity activity, boolean grant) {
        activity.getCurrentPage().getView().findViewById(R.id.permission_ask).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Each page asks for one permission, so only the first entry of the request is used.
        String permission = request.requestedPermissions[0];
        if (grant) {
            // Granting before the result is sent makes checkSelfPermission below report granted;
            // without it the result reports denied.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        // Calls the screen's callback directly with the request's own code, as the system would
        // after the dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{activity.checkSelfPermission(permission)});
        return permission;
    }

    private static String title(PermissionActivity activity) {
        return ((TextView) activity.getCurrentPage().getView().findViewById(R.id.permission_title)).getText().toString();
    }

    @Test
    public void onePagePerPermissionInOrderUntilAllAreGranted() {
        PermissionActivity activity = start();
        assertEquals(activity.getString(R.string.title_storage), title(activity));
        // A denial leaves the screen on the storage page.
        assertEquals(STORAGE, ask(activity, false));
        assertEquals(activity.getString(R.string.title_storage), title(activity));
        // After a denial the page shows its explanation.
        assertEquals(View.VISIBLE, activity.getCurrentPage().getView().findViewById(R.id.permission_explanation).getVisibility());

        assertEquals(STORAGE, ask(activity, true));
        assertEquals(activity.getString(R.string.title_location), title(activity));
        assertFalse(activity.isFinishing());
        assertEquals(LOCATION, ask(activity, true));
        // Granting the last permission ends the screen.
        assertTrue(activity.isFinishing());
        // Asked again with everything granted, the screen ends at once.
        assertTrue(start().isFinishing());
    }
}
