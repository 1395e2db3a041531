package android.support.v4.content;

// Stand-in for the support library's ContextCompat: the app's folders on every external storage.

import android.content.Context;

import java.io.File;

public class ContextCompat {

    public static File[] getExternalFilesDirs(Context context, String type) {
        return context.getExternalFilesDirs(type);
    }
}
