// Stand-in for the crash/analytics kit framework's start (c.a(Context, kits...)): starts each kit.
package b.a.a.a;

import android.content.Context;
import android.util.Log;

import com.b.a.a.b_2;

public class c {

    public static void a(Context context, b_2... kits) {
        for (b_2 kit : kits) {
            kit.start(context);
        }
        Log.d("Kits", "started " + kits.length + " kit(s) for " + context.getPackageName());
    }
}
