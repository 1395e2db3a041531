// Stand-in for Fabric's Answers kit: getInstance() is the started kit, logPurchase logs the
// purchase event it would send.
package com.crashlytics.android.answers;

import android.content.Context;
import android.util.Log;

public class Answers {

    private static Answers started;
    private String packageName;

    /** Called by Fabric.with. */
    public void start(Context context) {
        packageName = context.getPackageName();
        started = this;
    }

    public static Answers getInstance() {
        return started;
    }

    public void logPurchase(PurchaseEvent purchase) {
        Log.d("Kits", packageName + " would send purchase " + purchase);
    }
}
