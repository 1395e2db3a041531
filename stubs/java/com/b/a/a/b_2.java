// Stand-in for the analytics kit of the kit framework: b_2.a() is the started kit, a(w) logs the
// purchase event it would send.
package com.b.a.a;

import android.content.Context;
import android.util.Log;

public class b_2 {

    private static b_2 started;
    private String packageName;

    /** Called by the framework's start. */
    public void start(Context context) {
        packageName = context.getPackageName();
        started = this;
    }

    public static b_2 a() {
        return started;
    }

    public void a(w purchase) {
        Log.d("Kits", packageName + " would send purchase " + purchase);
    }
}
