/*
 * Opens the home screen for an app installed 40 days ago and checks what the billing state does to
 * it. With a granted subscription, the premium button and the no-ads icon are gone and no dialog
 * appears. Without a purchase, the premium button shows and the licence expired dialog opens.
 */
package com.ralneren.brainiacs.googleplay.utils;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.BillingStandIn;
import com.ralneren.brainiacs.googleplay.MainActivity;
import com.ralneren.brainiacs.googleplay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTaskTest {

    /** Installed 40 days ago; the app's purchases query (once billing connects) ends, then the home screen opens. */
    private MainActivity startHome() {
        Application app = RuntimeEnvironment.getApplication();
        // Forty days in milliseconds, which is past the month after which the second test expects
        // the licence to have expired.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - 40 * 24 * 60 * 60 * 1000L;
        // Runs AsyncTask work inline on the calling thread, so the purchases query completes
        // without a background executor.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Drains the main looper so that queued callbacks run before the activity is built.
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void subscriptionHidesThePurchaseEntriesAndTheExpiry() {
        // Granted before startHome so that the purchases query already returns the subscription.
        BillingStandIn.grantSubscription("subscription_two");
        MainActivity home = startHome();
        assertEquals(View.GONE, home.findViewById(R.id.btn_go_premium).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.iv_no_ads).getVisibility());
        // No dialog at all, so subscribers do not get the licence expiry dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutPurchaseTheLicenceExpiresAfterAMonth() {
        MainActivity home = startHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_go_premium).getVisibility());
        // The latest dialog should be the licence expiry dialog, and exactly one view in it
        // carries the title.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> title = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(title, home.getString(R.string.license_expired_title), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
    }
}
