/*
 * Checks what the home screen paints from the shared ScanStatus state. The first test marks the
 * app as just installed and expects a warning status, no database version and the purchase
 * entries, with no dialog. The second sets the status before the screen is built and then changes
 * it, showing that each pause and resume repaints the same title view from the current status.
 */
package com.ralneren.brainiacs.googleplay;

import android.view.View;
import android.widget.TextView;

import com.ralneren.brainiacs.googleplay.status.ScanStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartShowsWarningStatusAndPurchaseEntries() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Stamps the app's own package as installed just now, the first-start state that the
        // assertions below are written against.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).firstInstallTime = System.currentTimeMillis();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(activity.getString(R.string.status_warning),
                ((TextView) activity.findViewById(R.id.tv_status_title)).getText().toString());
        assertEquals(activity.getString(R.string.long_time_since_last_scan),
                ((TextView) activity.findViewById(R.id.tv_status_desc)).getText().toString());
        // No database file is written in this test, so the database line reads none after its
        // caption.
        assertEquals(activity.getString(R.string.virus_database) + " none",
                ((TextView) activity.findViewById(R.id.tv_virusdb)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_go_premium).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_no_ads).getVisibility());
        // A first start must not open any dialog over the home screen.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void statusBackToOkAfterThreatsIsRepaintedOnResume() {
        ScanStatus status = ScanStatus.getInstance(RuntimeEnvironment.getApplication());
        // Set before the screen is built, so its first paint shows a recent scan and an OK status.
        status.setFirstRun(false);
        status.setLastScanTime(System.currentTimeMillis());
        status.setStatus("STATUS_OK");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Keeping this reference shows the repaint updates the existing view rather than building
        // a new one.
        TextView title = (TextView) home.get().findViewById(R.id.tv_status_title);

        status.setStatus("STATUS_ERROR");
        // Changing the status alone does nothing on screen; the pause and resume is what makes the
        // screen read it again.
        home.pause().resume();
        assertEquals(home.get().getString(R.string.status_threat), title.getText().toString());
        status.setStatus("STATUS_OK");
        home.pause().resume();
        assertEquals(home.get().getString(R.string.status_ok), title.getText().toString());
    }
}
