// Stand-in for the device's package manager service where Robolectric's gives no answer: the
// installed apps' sizes (cache from --cache, code = the APK file) and the system's freeing of
// storage, which clears the apps' caches and then tells the caller; and the installing of an app.
package com.ralneren.device;

import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class DevicePackageManager extends ShadowApplicationPackageManager {

    /** Cache bytes by package; packages not named have none (tests set them too). */
    public static final Map<String, Long> caches = new ConcurrentHashMap<String, Long>();

    /** Installs the app whose APK is the given file, installed and updated now. */
    public static void install(Context context, String packageName, File apk) {
        long now = ShadowSystem.currentTimeMillis();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.firstInstallTime = now;
        info.lastUpdateTime = now;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = packageName;
        info.applicationInfo.enabled = true;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Implementation
    protected void getPackageSizeInfoAsUser(String packageName, int userId, final IPackageStatsObserver observer) {
        // Only the code and cache sizes are filled in; the data and external sizes stay zero and
        // the user id is ignored. Android measures each of these sizes from storage.
        PackageStats stats = new PackageStats(packageName);
        try {
            String apk = RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
            stats.codeSize = apk == null ? 0 : new File(apk).length();
            stats.cacheSize = caches.containsKey(packageName) ? caches.get(packageName) : 0;
        } catch (PackageManager.NameNotFoundException e) {
            stats = null;
        }
        final PackageStats answer = stats;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    observer.onGetStatsCompleted(answer, answer != null);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    @Implementation
    @Override
    protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
        freeStorageAndNotify(null, freeStorageSize, observer);
    }

    @Implementation
    @Override
    protected void freeStorageAndNotify(String volumeUuid, long freeStorageSize, IPackageDataObserver observer) {
        // Every app's cache is emptied here, whatever size was asked for and on any volume.
        // Android clears caches only until the requested space is free, and it requires the caller
        // to hold the CLEAR_APP_CACHE permission.
        long cleared = 0;
        for (Map.Entry<String, Long> cache : caches.entrySet()) {
            cleared += cache.getValue();
            cache.setValue(0L);
        }
        System.out.println("* system: asked to free " + freeStorageSize + " bytes of storage; cleared "
                + cleared + " bytes of app caches");
        if (observer != null) {
            try {
                observer.onRemoveCompleted(null, true);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
