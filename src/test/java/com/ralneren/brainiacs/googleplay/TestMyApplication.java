package com.ralneren.brainiacs.googleplay;

import com.android.vending.billing.BillingStandIn;

/**
 * The app as the tests start it (Robolectric picks this class up by its name): the Play Store's
 * billing stand-in answers the app's bind, as on the device.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        // Installed before super.onCreate(), so it is in place for any bind made from there.
        BillingStandIn.install(this);
        super.onCreate();
    }
}
