/*
 * Starts the cleaner service with one installed package whose cache is set to 3 MiB and polls the
 * main looper until a toast appears. It checks that the toast reports the freed size and that the
 * package's cache is now zero.
 */
package com.ralneren.brainiacs.googleplay.helper;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.ralneren.brainiacs.googleplay.R;
import com.ralneren.device.DevicePackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

@RunWith(RobolectricTestRunner.class)
public class CleanerServiceTest {

    @Test
    public void clearsTheAppsCacheAndToastsTheFreedSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.a";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = "/data/app/com.example.a/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
        // The caches map is static and shared with other tests, so it is emptied before the size
        // is set.
        DevicePackageManager.caches.clear();
        // 3L << 20 is 3145728 bytes, which the toast shows as 3.1 MB, a decimal megabyte rounded
        // to one place.
        DevicePackageManager.caches.put("com.example.a", 3L << 20);

        Robolectric.buildService(CleanerService.class).create().startCommand(0, 1);
        // the cleaner waits three seconds before it asks the system to free the space
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowMainLooper().idle();
        }
        assertEquals(app.getString(R.string.cache_cleaned) + " (3.1 MB)", ShadowToast.getTextOfLatestToast());
        // The service sets the package's cache size to zero.
        assertEquals(0L, (long) DevicePackageManager.caches.get("com.example.a"));
    }
}
