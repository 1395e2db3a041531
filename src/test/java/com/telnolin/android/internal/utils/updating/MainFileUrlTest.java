/*
 * Checks MainFileUrl.buildUpdateUrl. The URL begins with the updateAddress setting, or its default
 * when unset, followed by the given name, .pl and the A parameter. With the phone state permission
 * and an Android id set, it ends with a B parameter derived from that id.
 */
package com.telnolin.android.internal.utils.updating;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;

import com.telnolin.android.databaseupdates.DatabaseUpdates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainFileUrlTest {

    @Test
    public void updateUrlStartsWithTheAddressSetting() {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseUpdates.getDatabaseFile(app); // loads the native library that gives the parameters

        assertTrue(MainFileUrl.buildUpdateUrl(app, "database").startsWith("https://updates.antivirus.example/cgi-bin/database.pl?A="));
        // The setting keeps its trailing slash, and the name is appended right after it.
        MainFileUrl.updateAddress.setValue(app, "http://127.0.0.1:8080/updates/");
        assertTrue(MainFileUrl.buildUpdateUrl(app, "database").startsWith("http://127.0.0.1:8080/updates/database.pl?A="));
    }

    @Test
    public void updateUrlCarriesTheDevicesAndroidId() {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseUpdates.getDatabaseFile(app);
        // Permission granted and Android id set before buildUpdateUrl reads them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9c1e");

        // B is the hex of the Android id's bytes: "9c1e" -> 39 63 31 65
        assertTrue(MainFileUrl.buildUpdateUrl(app, "database").endsWith("&B=39633165"));
    }
}
