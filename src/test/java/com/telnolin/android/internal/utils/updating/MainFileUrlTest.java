package com.telnolin.android.internal.utils.updating;

import android.app.Application;

import com.telnolin.android.databaseupdates.DatabaseUpdates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainFileUrlTest {

    @Test
    public void updateUrlStartsWithTheAddressSetting() {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseUpdates.getDatabaseFile(app); // loads the native library that gives the parameters

        assertTrue(MainFileUrl.buildUpdateUrl(app, "database").startsWith("https://updates.antivirus.example/cgi-bin/database.pl?A="));
        MainFileUrl.updateAddress.setValue(app, "http://127.0.0.1:8080/updates/");
        assertTrue(MainFileUrl.buildUpdateUrl(app, "database").startsWith("http://127.0.0.1:8080/updates/database.pl?A="));
    }
}
