// Stand-in for the rate-this-app dialog library: counts launches and asks for a star rating at
// the given launch; a rating at or above the threshold opens the store listing, a lower one a
// mail to the given address, and "never" stops the counted asking.
package com.c;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public class a_2 {

    private final Context context;
    private final String email;
    private final String title;
    private final String text;
    private final String positive;
    private final String negative;
    private final String never;
    private final SharedPreferences prefs;
    /** Set by a(boolean); kept only, the app gives no use for it. */
    private boolean flag;
    private int starThreshold;

    public a_2(Context context, String email, String title, String text, String positive,
            String negative, String never) {
        this.context = context;
        this.email = email;
        this.title = title;
        this.text = text;
        this.positive = positive;
        this.negative = negative;
        this.never = never;
        prefs = context.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
    }

    public a_2 a(boolean flag) {
        this.flag = flag;
        return this;
    }

    public a_2 b(int starThreshold) {
        this.starThreshold = starThreshold;
        return this;
    }

    /** 0 shows the dialog now; else counts this launch and shows it when the count reaches launches. */
    public void a(int launches) {
        if (launches == 0) {
            show();
        } else if (!prefs.getBoolean("never", false)) {
            int count = prefs.getInt("launches", 0) + 1;
            prefs.edit().putInt("launches", count).apply();
            if (count == launches) show();
        }
    }

    private void show() {
        final RatingBar rating = new RatingBar(context);
        rating.setNumStars(5);
        rating.setStepSize(1);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(rating);
        new AlertDialog.Builder(context).setTitle(title).setMessage(text).setView(layout)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (rating.getRating() >= starThreshold) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } else {
                            context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
                        }
                    }
                })
                .setNegativeButton(negative, null)
                .setNeutralButton(never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("never", true).apply();
                    }
                })
                .show();
    }
}
