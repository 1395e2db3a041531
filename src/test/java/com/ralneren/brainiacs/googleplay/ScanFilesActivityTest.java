/*
 * Runs the storage file scan over two files in the mounted external storage against a one-entry
 * database. It polls the main looper until the current-file line is empty, closes the dialog that
 * then appears, and checks the results panel for two scanned files and one threat.
 */
package com.ralneren.brainiacs.googleplay;

import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.telnolin.android.databaseupdates.DatabaseUpdates;
import com.telnolin.android.malwaredetection.IkarusMalwareDetection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ScanFilesActivityTest {

    @Test
    public void scanCountsTheStorageFilesAndTheMatchedOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The one entry after the header is what the test expects one of the two files to match.
        Files.write(DatabaseUpdates.getDatabaseFile(app).toPath(),
                "IKDB 1 2024-01-01 10:00\n1 MALWARE Test.Bad 626164\n".getBytes(StandardCharsets.UTF_8));
        IkarusMalwareDetection.initialize(app, true, false, true);
        // Without a mounted state the external storage would not count as available to scan.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        Files.write(new File(dir, "a.bin").toPath(), "a bad file".getBytes(StandardCharsets.UTF_8));
        // Two files in one folder, so the scanned count must be 2.
        Files.write(new File(dir, "b.txt").toPath(), "a good file".getBytes(StandardCharsets.UTF_8));

        ScanFilesActivity activity = Robolectric.buildActivity(ScanFilesActivity.class).setup().get();
        TextView currentFile = (TextView) activity.findViewById(R.id.tv_scanelement);
        // the scan's end clears the current file's line and shows the ad placeholder, whose closing shows the results
        for (int i = 0; i < 100 && currentFile.getText().length() > 0; i++) {
            Thread.sleep(50);
            shadowMainLooper().idle();
        }
        ShadowDialog.getLatestDialog().dismiss();
        // Running the looper after the dismissal lets its posted work show the results before they
        // are read.
        shadowMainLooper().idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_results).getVisibility());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_appsscannedof)).getText().toString());
        // Only one of the two files counts as a threat.
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_threats)).getText().toString());
    }
}
