// Stand-in for the ads SDK's entry point: logs the start it would make.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String appId) {
        Log.d("Ads", "would initialize ads for app " + appId);
    }
}
