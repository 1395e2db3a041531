package android.support.v4.content;

// Stand-in for the support library's ContextCompat: the app's folders on every external storage.

import android.content.Context;

import java.io.File;

public class a_2 {

    public static File[] a(Context context) {
        return context.getExternalFilesDirs(null);
    }
}
