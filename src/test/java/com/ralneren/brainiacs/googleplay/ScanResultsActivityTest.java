/*
 * Opens the results screen with an empty app list after copying the shipped vulnerability entries.
 * It checks that the vulnerabilities panel shows, opens the vulnerabilities screen from it, and
 * marks each listed entry handled in turn, pausing and resuming the results screen so it repaints;
 * the panel stays visible after the first and is gone after the second.
 */
package com.ralneren.brainiacs.googleplay;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralneren.brainiacs.googleplay.adapter.AppsListItem;
import com.ralneren.brainiacs.googleplay.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ScanResultsActivityTest {

    @Test
    public void vulnerabilitiesPanelShowsWhileAnyShippedEntryIsUnhandled() {
        Application app = RuntimeEnvironment.getApplication();
        // Puts the shipped entries where the screens read them; without this there would be
        // nothing to list.
        AppUtils.copyBlacklistFromAssets(app);
        Intent intent = new Intent(app, ScanResultsActivity.class)
                .putParcelableArrayListExtra(ScanActivity.blackAppsListExtra, new ArrayList<AppsListItem>());
        ActivityController<ScanResultsActivity> results = Robolectric.buildActivity(ScanResultsActivity.class, intent).setup();
        View panel = results.get().findViewById(R.id.ll_scanresultsvulns);
        assertEquals(View.VISIBLE, panel.getVisibility());

        results.get().findViewById(R.id.ll_vulns).performClick();
        VulnerabilitiesActivity screen = Robolectric.buildActivity(VulnerabilitiesActivity.class,
                shadowOf(results.get()).getNextStartedActivity()).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_vulnerabilities);
        // Running the looper lets the list lay out its rows; getChildCount counts only rows
        // already laid out.
        shadowMainLooper().idle();
        // of the four shipped entries, two apply to SDK 35
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            // The results screen is paused while an entry is marked, so the resume that follows is
            // what repaints the panel.
            results.pause();
            list.getChildAt(i).findViewById(R.id.btn_vulnhandled).performClick();
            shadowMainLooper().idle();
            results.resume();
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, panel.getVisibility());
        }
    }
}
