// Stand-in for the social network's SDK start: logs the start it would make.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
        Log.d("FacebookSdk", "would initialize the SDK for " + context.getPackageName());
    }
}
