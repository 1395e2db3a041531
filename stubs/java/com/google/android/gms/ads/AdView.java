// Stand-in for the ads SDK's banner view: logs the request and shows a plain "Ad" placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** The placeholder loads at once; onAdLoaded is posted so a listener set after this call gets it. */
    public void loadAd(AdRequest request) {
        Log.d("Ads", "would request a banner with " + request);
        setText("Ad");
        // Every load succeeds here, whereas the SDK's loads can fail.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdLoaded();
            }
        });
    }
}
