/*
 * Runs the scan screen end to end. The first test gives two packages known cache sizes, waits for
 * the scan screen to start the results screen, and checks that the cache total flows from the scan
 * screen through the intent extra into the results screen, whose clean action empties the caches.
 * The second holds the cache scans so the screen is still scanning when it is recreated, then runs
 * a later scan that finds a threat and checks that only the live screen counts it. Both share
 * static state in DevicePackageManager and the malware engine, and each ends the screens' progress
 * threads so nothing runs into a later test.
 */
package com.ralneren.brainiacs.googleplay;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.ralneren.device.DevicePackageManager;
import com.telnolin.android.databaseupdates.DatabaseUpdates;
import com.telnolin.android.malwaredetection.IkarusMalwareDetection;
import com.telnolin.android.malwaredetection.ScanScope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Test
    public void scanHandsTheAppsCacheToResultsWhoseCleanFreesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String pkg : new String[] {"com.example.a", "com.example.b"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
            // Each package needs a source path so the scan can treat it as an installed app.
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The caches map is static and shared by tests, so it is emptied before the sizes are set.
        DevicePackageManager.caches.clear();
        // 5L << 20 is 5 MiB and 2L << 20 is 2 MiB, 7340032 bytes together, which the screens show
        // as "7 MB".
        DevicePackageManager.caches.put("com.example.a", 5L << 20);
        DevicePackageManager.caches.put("com.example.b", 2L << 20);
        // A database with a header line and no entries, so the scan finds no threats and the run
        // is about the cache total alone.
        Files.write(DatabaseUpdates.getDatabaseFile(app).toPath(), "IKDB 1 2024-01-01 10:00\n".getBytes(StandardCharsets.UTF_8));
        IkarusMalwareDetection.initialize(app, true, false, true);

        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class).setup();
        Intent results = null;
        // Up to 100 rounds of 50 ms, about five seconds, running the main looper each time until
        // the results screen is started.
        for (int i = 0; i < 100 && results == null; i++) {
            Thread.sleep(50);
            shadowMainLooper().idle();
            results = shadowOf(scan.get()).getNextStartedActivity();
        }
        // Paused before checking so the screen's progress animation no longer updates the views
        // being read.
        scan.pause();
        assertEquals("7 MB", ((TextView) scan.get().findViewById(R.id.tv_appscachetotal)).getText().toString());
        // The extra carries the raw byte total, 7L << 20, not the formatted text.
        assertEquals(7L << 20, results.getLongExtra(ScanActivity.appsCacheExtra, 0));

        ScanResultsActivity screen = Robolectric.buildActivity(ScanResultsActivity.class, results).setup().get();
        TextView total = (TextView) screen.findViewById(R.id.tv_totalcache);
        assertEquals("7 MB", total.getText().toString());
        // Tapping the delete-cache area starts the cleaner, and the progress wheel shows while it
        // runs.
        screen.findViewById(R.id.ll_deletecache).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_wheel).getVisibility());
        // the cleaner waits three seconds before it asks the system to free the space
        for (int i = 0; i < 200 && screen.findViewById(R.id.progress_wheel).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowMainLooper().idle();
        }
        assertEquals(screen.getString(R.string.cache_is_cleaned), total.getText().toString());
        // Cleaning sets the package's cache size to zero in the shared map.
        assertEquals(0L, (long) DevicePackageManager.caches.get("com.example.a"));
        endProgressAnimation(scan.get());
    }

    @Test
    public void screenReplacedOnRotationHearsNoLaterScan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Files.write(DatabaseUpdates.getDatabaseFile(app).toPath(),
                "IKDB 1 2024-01-01 10:00\n1 MALWARE Test.Bad 4241445f4d41524b\n".getBytes(StandardCharsets.UTF_8));
        IkarusMalwareDetection.initialize(app, true, false, true);
        // the cache scans wait, so the screen is still scanning when it is replaced
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity replaced = scan.get();
        // recreate builds a new screen in place of the old one, which stays reachable through
        // replaced.
        scan.recreate();
        waitForScanEnd();

        // a later scan finds a threat; only screens still open count it
        File apk = new File(app.getCacheDir(), "bad.apk");
        Files.write(apk.toPath(), "..BAD_MARK..".getBytes(StandardCharsets.UTF_8));
        // Installs a file meant to match the database entry, so the next scan finds one threat.
        DevicePackageManager.install(app, "com.example.bad", apk);
        IkarusMalwareDetection.startScan(ScanScope.a);
        waitForScanEnd();
        scan.pause().stop().destroy();
        // Only the screen still open receives the later scan's result.
        assertEquals(1, scan.get().threatCount);
        // The replaced screen no longer receives scan events, so its count stays zero.
        assertEquals(0, replaced.threatCount);
        endProgressAnimation(replaced);
        endProgressAnimation(scan.get());
    }

    /** Ends the screen's progress animation thread, so that it posts nothing into a later test. */
    static void endProgressAnimation(ScanActivity screen) throws Exception {
        // The field is private, so it is set through reflection; join then blocks until the
        // progress thread has ended.
        Field progress = ScanActivity.class.getDeclaredField("progress");
        progress.setAccessible(true);
        progress.setInt(screen, 100);
        screen.progressThread.join();
    }

    private static void waitForScanEnd() throws InterruptedException {
        // A null scan progress means no scan is running; the wait is bounded at 200 rounds of 20
        // ms, about four seconds.
        for (int i = 0; i < 200 && IkarusMalwareDetection.getCurrentScanProgress() != null; i++) {
            Thread.sleep(20);
            shadowMainLooper().idle();
        }
    }
}
