// Stand-in for the device's state when the app starts: before the app's own start it sets what the
// host options say (clock, Android id, install date, network, external storage, other installed
// apps and their caches, the virus database from an earlier update, the update server, the Play
// Store's billing).
package com.ralneren.device;

import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;

import com.android.vending.billing.BillingStandIn;
import com.ralneren.brainiacs.googleplay.MyApplication;
import com.telnolin.android.databaseupdates.DatabaseUpdateListener;
import com.telnolin.android.databaseupdates.DatabaseUpdates;
import com.telnolin.android.databaseupdates.UpdateEvent;
import com.telnolin.android.databaseupdates.UpdateResult;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class DeviceApplication extends MyApplication {

    private static final long DAY = 24L * 60 * 60 * 1000;
    /** The platform's runtime (dangerous) permissions; the others are granted at install. */
    private static final List<String> DANGEROUS = Arrays.asList(("READ_CALENDAR WRITE_CALENDAR CAMERA READ_CONTACTS"
            + " WRITE_CONTACTS GET_ACCOUNTS ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION ACCESS_BACKGROUND_LOCATION"
            + " RECORD_AUDIO READ_PHONE_STATE READ_PHONE_NUMBERS CALL_PHONE ANSWER_PHONE_CALLS READ_CALL_LOG WRITE_CALL_LOG"
            + " ADD_VOICEMAIL USE_SIP PROCESS_OUTGOING_CALLS BODY_SENSORS SEND_SMS RECEIVE_SMS READ_SMS RECEIVE_WAP_PUSH"
            + " RECEIVE_MMS READ_EXTERNAL_STORAGE WRITE_EXTERNAL_STORAGE ACCESS_MEDIA_LOCATION ACTIVITY_RECOGNITION"
            + " POST_NOTIFICATIONS READ_MEDIA_IMAGES READ_MEDIA_VIDEO READ_MEDIA_AUDIO BLUETOOTH_SCAN BLUETOOTH_CONNECT"
            + " BLUETOOTH_ADVERTISE NEARBY_WIFI_DEVICES UWB_RANGING").split(" "));

    @Override
    public void onCreate() {
        DeviceSession.watchCrashes();
        Device options = Device.options();
        // The device's clock shows the real time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(Instant.now().toEpochMilli() - SystemClock.uptimeMillis()));
        long now = ShadowSystem.currentTimeMillis();
        // Every device has an Android id.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "3f9a2c7e5b1d8046");

        ShadowPackageManager packages = shadowOf(getPackageManager());
        PackageInfo own = packages.getInternalMutablePackageInfo(getPackageName());
        own.firstInstallTime = now - options.installedDaysAgo * DAY;
        own.lastUpdateTime = own.firstInstallTime;
        // Install-time permissions are granted; runtime (dangerous) ones are asked for.
        if (own.requestedPermissions != null) {
            for (String permission : own.requestedPermissions) {
                // Every requested permission that is not on the runtime list is granted, including
                // signature and privileged ones. A real device grants those only to apps signed
                // with the matching key or to system apps.
                if (!DANGEROUS.contains(permission.replace("android.permission.", ""))) {
                    shadowOf(this).grantPermissions(permission);
                }
            }
        }

        for (String permission : options.granted) {
            shadowOf(this).grantPermissions(permission);
        }
        BillingStandIn.install(this);
        if (options.offline) {
            shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (Map.Entry<String, File> file : options.sdcard.entrySet()) {
            copy(file.getValue(), new File(Environment.getExternalStorageDirectory(), file.getKey()));
        }
        File appsDir = new File(new File(getApplicationInfo().dataDir).getParentFile(), "app");
        for (Map.Entry<String, File> app : options.apps.entrySet()) {
            String name = app.getKey();
            File apk = new File(appsDir, name + "/base.apk");
            copy(app.getValue(), apk);
            // Other apps exist here only as package entries with an APK path, and none of their
            // code can run.
            DevicePackageManager.install(this, name, apk);
        }
        DevicePackageManager.caches.putAll(options.caches);
        if (options.virusDb != null) {
            copy(options.virusDb, new File(getApplicationInfo().dataDir, "android.vdb"));
        }
        // The update address points at this machine: the update server stand-in, or a closed port.
        UpdateServer.pointAppAt(this, options.updateServerDb != null
                ? UpdateServer.start(options.updateServerDb) : "http://127.0.0.1:1/cgi-bin/");
        DatabaseUpdates.addListener(new DatabaseUpdateListener() {
            @Override
            public void onDatabaseUpdateStarted(UpdateEvent event) {
                System.out.println("* database update started");
            }

            @Override
            public void onDatabaseUpdateProgress(UpdateEvent event) {
            }

            @Override
            public void onDatabaseUpdateCompleted(UpdateResult result, UpdateEvent event) {
                System.out.println("* database update: " + result);
            }
        });
        super.onCreate();
    }

    private static void copy(File from, File to) {
        try {
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("cannot copy " + from + " to " + to, e);
        }
    }
}
