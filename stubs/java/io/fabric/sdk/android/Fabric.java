// Stand-in for Fabric's start (Fabric.with(Context, kits...)): starts each kit.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.answers.Answers;

public class Fabric {

    public static void with(Context context, Answers... kits) {
        for (Answers kit : kits) {
            kit.start(context);
        }
        Log.d("Kits", "started " + kits.length + " kit(s) for " + context.getPackageName());
    }
}
