/*
 * Checks when ScanStatus.isScanDue reports a scan as due, with the interval given in seconds. A
 * scan is due when no scan time was ever stored. Once a time is stored, a scan is due only after
 * the interval has passed.
 */
package com.ralneren.brainiacs.googleplay.status;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScanStatusTest {

    private static final float DAY_SECONDS = 24 * 60 * 60;

    @Test
    public void scanIsDueWhenNeverScannedOrTheIntervalHasPassed() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ScanStatus.isScanDue(3 * DAY_SECONDS, app));

        // Stores a last scan two days ago in milliseconds. A three-day interval has not yet passed
        // since then, so no scan is due. A one-day interval has passed, so a scan is due.
        ScanStatus.getInstance(app).setLastScanTime(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        assertFalse(ScanStatus.isScanDue(3 * DAY_SECONDS, app));
        assertTrue(ScanStatus.isScanDue(DAY_SECONDS, app));
    }
}
