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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        DevicePackageManager.caches.clear();
        DevicePackageManager.caches.put("com.example.a", 5L << 20);
        DevicePackageManager.caches.put("com.example.b", 2L << 20);
        Files.write(DatabaseUpdates.getDatabaseFile(app).toPath(), "IKDB 1 2024-01-01 10:00\n".getBytes(StandardCharsets.UTF_8));
        IkarusMalwareDetection.initialize(app, true, false, true);

        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class).setup();
        Intent results = null;
        for (int i = 0; i < 100 && results == null; i++) {
            Thread.sleep(50);
            shadowMainLooper().idle();
            results = shadowOf(scan.get()).getNextStartedActivity();
        }
        scan.pause();
        assertEquals("7 MB", ((TextView) scan.get().findViewById(R.id.tv_appscachetotal)).getText().toString());
        assertEquals(7L << 20, results.getLongExtra(ScanActivity.appsCacheExtra, 0));

        ScanResultsActivity screen = Robolectric.buildActivity(ScanResultsActivity.class, results).setup().get();
        TextView total = (TextView) screen.findViewById(R.id.tv_totalcache);
        assertEquals("7 MB", total.getText().toString());
        screen.findViewById(R.id.ll_deletecache).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_wheel).getVisibility());
        // the cleaner waits three seconds before it asks the system to free the space
        for (int i = 0; i < 200 && screen.findViewById(R.id.progress_wheel).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowMainLooper().idle();
        }
        assertEquals(screen.getString(R.string.cache_is_cleaned), total.getText().toString());
        assertEquals(0L, (long) DevicePackageManager.caches.get("com.example.a"));
    }
}
