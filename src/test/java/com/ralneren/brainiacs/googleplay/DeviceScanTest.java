/*
 * Drives a whole scan against a one-entry database and two installed packages, one meant to match
 * the entry and one not. It polls the main looper until the scan screen starts the results screen,
 * then opens that screen from the started intent. There it checks that only the matching package
 * is listed and that removing it starts an uninstall and returns the shared scan status to OK. The
 * status lives in the ScanStatus singleton, so it is read before and after the removal to show the
 * change.
 */
package com.ralneren.brainiacs.googleplay;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ralneren.brainiacs.googleplay.adapter.AppsListItem;
import com.ralneren.brainiacs.googleplay.status.ScanStatus;
import com.ralneren.device.DevicePackageManager;
import com.telnolin.android.databaseupdates.DatabaseUpdates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device scan: the scan screen scans the installed apps and opens the results, where a threat can be removed. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanTest {

    @Test
    public void scanListsOnlyTheInfectedAppWhoseRemovalClearsTheThreatStatus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The header names version 7; the one following line is the only entry, so any threat
        // found must come from it.
        write(DatabaseUpdates.getDatabaseFile(app), "IKDB 7 2024-05-01 12:30\n101 MALWARE Test.Bad 4241445f4d41524b\n");
        // Only this package's file content is expected to match the entry; the good package is
        // there so the list can be shown to exclude it.
        install(app, "com.example.bad", "..BAD_MARK..");
        install(app, "com.example.good", "clean");
        ((MyApplication) app).initMalwareEngine();

        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity scan = controller.get();
        Intent results = null;
        // Up to 1000 rounds of 5 ms, about five seconds, each running the main looper so the
        // scan's posted callbacks arrive; the loop stops as soon as the results intent appears.
        for (int i = 0; i < 1000 && results == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            results = shadowOf(scan).getNextStartedActivity();
        }

        // paused, so its progress animation, still running, shows no ad in a later test
        controller.pause();
        // The scan screen closes itself once it has handed off to the results screen.
        assertTrue(scan.isFinishing());
        // A threat found by the scan leaves the shared status at STATUS_ERROR until it is dealt
        // with.
        assertEquals("STATUS_ERROR", ScanStatus.getInstance(app).getStatus());
        ScanResultsActivity screen = Robolectric.buildActivity(ScanResultsActivity.class, results).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.blackappsList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("com.example.bad", ((AppsListItem) list.getAdapter().getItem(0)).getPackageName());

        // removing the listed app starts its uninstall and turns the status to OK
        list.getChildAt(0).findViewById(R.id.btn_appremove).performClick();
        // The remove button starts the system uninstall for the listed package rather than
        // removing it directly.
        Intent uninstall = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.bad", uninstall.getDataString());
        // The row is dropped from the adapter at once, and with no threats left the status returns
        // to OK.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("STATUS_OK", ScanStatus.getInstance(app).getStatus());
        ScanActivityTest.endProgressAnimation(scan);
    }

    /**
     * Writes the given text as the package's file in the cache directory and hands it to
     * DevicePackageManager.install under that package name.
     */
    private static void install(Application app, String packageName, String apk) throws IOException {
        File file = new File(app.getCacheDir(), packageName + ".apk");
        write(file, apk);
        DevicePackageManager.install(app, packageName, file);
    }

    /**
     * Try-with-resources closes the stream even when the write throws, so the file is never left
     * open.
     */
    private static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.US_ASCII));
        }
    }
}
