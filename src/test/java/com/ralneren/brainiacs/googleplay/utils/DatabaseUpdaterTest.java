/*
 * Drives the database update from the home screen's update icon through the dialog it opens. The
 * first test installs a version 1 database, serves a version 2 file from a local UpdateServer and
 * presses the check button. It then advances time until the label shows version 2 and checks the
 * dialog text, the label, the installed bytes and a detection on a sample file. The second test
 * removes the network, runs the check, presses OK and expects the update dialog closed while
 * another dialog is showing. withText finds the views in a dialog's view tree by their displayed
 * text.
 */
package com.ralneren.brainiacs.googleplay.utils;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.ralneren.brainiacs.googleplay.MainActivity;
import com.ralneren.brainiacs.googleplay.R;
import com.ralneren.device.UpdateServer;
import com.telnolin.android.databaseupdates.DatabaseUpdates;
import com.telnolin.android.malwaredetection.IkarusMalwareDetection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdaterTest {

    @Test
    public void updateButtonInstallsTheServersNewerDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the install time to now, so the licence expiry that PurchaseTaskTest reaches after
        // about a month does not come into play here.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis();
        // Written before initialize, so the engine starts from version 1, which has a header line
        // and no signature lines.
        Files.write(DatabaseUpdates.getDatabaseFile(app).toPath(), "IKDB 1 2024-01-01 10:00\n".getBytes(StandardCharsets.UTF_8));
        IkarusMalwareDetection.initialize(app, true, false, true);
        File newer = File.createTempFile("server", ".vdb", app.getCacheDir());
        // The final isInfected check on the sample can pass only once this newer file is in use,
        // because the version 1 file holds no signatures.
        Files.write(newer.toPath(), "IKDB 2 2024-06-01 12:00\n1 MALWARE Test.New 6e6577\n".getBytes(StandardCharsets.UTF_8));
        // Starts a local server for this file and points the app's update settings at it, so the
        // download never leaves the machine.
        UpdateServer.pointAppAt(app, UpdateServer.start(newer));
        File sample = File.createTempFile("sample", ".apk", app.getCacheDir());
        Files.write(sample.toPath(), "a new pattern".getBytes(StandardCharsets.UTF_8));

        // setup() runs create, start and resume, so the home screen's views exist for the clicks
        // below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.iv_db_update).performClick();
        // The update icon opens a dialog, and its decor view is the root searched for button and
        // message texts.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Presses the first view that shows the check text, which starts the update.
        withText(dialog, activity.getString(R.string.dbupdate_check)).get(0).performClick();
        TextView label = (TextView) activity.findViewById(R.id.tv_virusdb);
        String updated = activity.getString(R.string.virus_database) + " 2";
        // time passes while the download runs: the dialog's loading state lasts five seconds
        for (int i = 0; i < 100 && !label.getText().toString().equals(updated); i++) {
            // Each pass sleeps in real time for the background download, then advances the paused
            // main looper by 100 ms so that posted results and delayed steps run. At most 100
            // passes give about 5 s of real time and 10 s of looper time.
            Thread.sleep(50);
            shadowMainLooper().idleFor(Duration.ofMillis(100));
        }

        // Exactly one view carries the updated message, so the dialog ended in its success state.
        assertEquals(1, withText(dialog, activity.getString(R.string.dbupdated)).size());
        assertEquals(updated, label.getText().toString());
        // The installed database is byte for byte the file the server offered.
        assertArrayEquals(Files.readAllBytes(newer.toPath()), Files.readAllBytes(DatabaseUpdates.getDatabaseFile(app).toPath()));
        assertTrue(IkarusMalwareDetection.isInfected(sample));
    }

    @Test
    public void closingTheUpdateDialogShowsTheLoadedAd() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis();
        // With no active network the check cannot download, yet the dialog is still expected to
        // offer an OK button after the loading time.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.iv_db_update).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        withText(dialog.getWindow().getDecorView(), activity.getString(R.string.dbupdate_check)).get(0).performClick();
        // Five seconds of looper time cover the dialog's loading state described in the first
        // test.
        shadowMainLooper().idleFor(Duration.ofSeconds(5));
        withText(dialog.getWindow().getDecorView(), activity.getString(R.string.ok)).get(0).performClick();

        // the update dialog is gone and the interstitial shows on the home screen
        assertFalse(dialog.isShowing());
        // getLatestDialog now returns a dialog other than the closed update dialog, so a second
        // dialog appeared after OK.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Collects every view under root whose text matches. When no view matches, the list is empty
     * and the tests' get(0) fails with an index exception.
     */
    private static ArrayList<View> withText(View root, String text) {
        ArrayList<View> views = new ArrayList<View>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }
}
