/*
 * Drives the home screen of a device-scanning app: it reads a shared ScanStatus, paints the
 * background, icons and texts for an OK, warning or error status, and routes taps to the scan,
 * vulnerabilities, settings, purchase and browser screens. onCreate sets everything up in a fixed
 * order, since initViews needs the inflated layout and scanStatus, and onResume repaints through
 * refreshStatus only when the stored status differs from the one last painted. The navigating flag
 * stops a second launch from the check, about, vulnerabilities and settings buttons until the next
 * resume. Users without premium get an interstitial ad, which is shown only after the
 * database-update dialog is confirmed and only while activityVisible is true.
 */
package com.ralneren.brainiacs.googleplay;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.widget.SweetAlertDialog;

import com.ralneren.brainiacs.googleplay.status.ScanStatus;
import com.ralneren.brainiacs.googleplay.av.receivers.UpdateNotificationReceiver;
import com.ralneren.brainiacs.googleplay.helper.InAppPurchasesActivity;
import com.ralneren.brainiacs.googleplay.metrics.ActivityMetrics;
import com.ralneren.brainiacs.googleplay.utils.AppUtils;
import com.ralneren.brainiacs.googleplay.utils.DatabaseUpdater;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity {


    /**
     * Delay in milliseconds between confirming the check in the update dialog and showing its
     * result; static, so every instance shares it.
     */
    private static int updateDelayMs = 5000;
    /**
     * Shared status store from ScanStatus.getInstance, assigned in onCreate before initViews,
     * which reads it at once.
     */
    private ScanStatus scanStatus;
    private LinearLayout mainLayout;
    private ImageView statusIcon;
    private ImageView checkIcon;
    private ImageView checkIconPulse;
    private TextView statusTitle;
    private TextView statusDesc;
    private TextView lastScanText;
    private TextView virusDbText;
    private Button premiumButton;
    private ImageView noAdsIcon;
    private ImageView menuButton;

    private Animation pulseAnimation;

    /**
     * Status string last painted on screen; onCreate seeds it with "STATUS_OK", and applyStatus
     * and refreshStatus overwrite it after painting.
     */
    private String currentStatus;
    /**
     * Set by the guarded buttons before starting another screen and cleared in onResume, so
     * repeated taps before the new screen covers this one start only one activity. The options
     * menu items neither check nor set it.
     */
    private boolean navigating;
    private InterstitialAd interstitialAd;

    DatabaseUpdater dbUpdater;
    private int dbUpdateState = 0; // set to 1 once the database update button was clicked
    /**
     * True from onCreate or onResume until onPause; the update dialog's confirm handlers read it
     * so the interstitial is not shown while the screen is hidden.
     */
    private boolean activityVisible = false;
    /**
     * Result of the last checkForUpdates call, taken at click time and read about updateDelayMs
     * later by the delayed runnable.
     */
    Boolean dbUpdateAvailable = false;

    /**
     * Wall-clock time of the latest touch or key event, passed to the pause log; it stays 0 if the
     * user never interacted.
     */
    long lastUserInteraction = 0;


    /**
     * Runs a background step and then, on the UI thread, rewrites the database version label;
     * showDbVersion builds the label from ScanStatus rather than from the Long result.
     */
    private class DbRefreshTask extends AsyncTask<Void, Void, Long> {

        protected Long loadDbVersion(Void... params) {
            return 0L;
        }

        protected void showDbVersion(Long result) {
            // Writes the label as initViews and refreshStatus do: the prefix, then the version.
            virusDbText.setText(getResources().getString(R.string.virus_database) + " "
                    + ScanStatus.getVirusDbVersion(MainActivity.this));

        }

        @Override
        protected Long doInBackground(Void... params) {
            return loadDbVersion(params);
        }

        /**
         * onPostExecute runs on the UI thread, which is why touching virusDbText is allowed here
         * and not in doInBackground.
         */
        protected void onPostExecute(Long result) {
            showDbVersion(result);
        }
    }


    /**
     * Creates and starts loading one interstitial; onCreate calls it only for users without
     * premium, so for premium users interstitialAd stays null, which the dialog handlers check
     * before showing it.
     */
    private void setupAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        // Requests from the two registered devices are served test ads.
        adBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        adBuilder.addTestDevice("BF1AAC523B45F7616AE099865B369F85");

        AdRequest adRequest = adBuilder.build();
        // Logged just before loadAd, so the time stamp marks the start of the request.
        ActivityMetrics.logInterstitialRequested(this); // log the time of loading
        interstitialAd.loadAd(adRequest);

        // The listener only records metrics; onAdLoaded does nothing because readiness is polled
        // with isLoaded when the update dialog closes.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                ActivityMetrics.logInterstitialClosed(MainActivity.this); // log the closing
            }

            @Override
            public void onAdLeftApplication() {
                ActivityMetrics.logInterstitialLeftApplication(MainActivity.this); // log leaving the app through the ad
            }
        });

    }

    /**
     * Builds a circular floating menu in the top-right corner whose four sub-buttons open the
     * privacy policy, the vulnerabilities screen, the rating call and settings; the menu spans a
     * 90-degree arc from -180 to -270 degrees at the radius_medium dimension.
     */
    private void setupOverflowMenu() {
        // Set the main button
        ImageView iconMain = new ImageView(this);
        iconMain.setImageDrawable(getResources().getDrawable( //
                R.drawable.ic_menu_moreoverflow_normal_holo_dark));

        final FloatingActionButton mainButton = new
                FloatingActionButton.Builder(this)//
                .setPosition(FloatingActionButton.POSITION_TOP_RIGHT)
                .setContentView(iconMain)
                .build();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                mainButton.getLayoutParams();
        // Moves the main button 150 px down from the top edge; the value is in raw pixels, so its
        // visual offset varies with screen density.
        layoutParams.topMargin = 150;
        mainButton.setLayoutParams(layoutParams);

        // Set 4 default image sub buttons

        final SubActionButton.Builder subButtonBuilder = new SubActionButton.Builder(this);
        ImageView aboutIcon = new ImageView(this);
        aboutIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_moreoverflow_normal_holo_dark)); //
        SubActionButton aboutButton = subButtonBuilder
                .setContentView(aboutIcon)
                .build();
        // Each sub-button is given a fixed 100 by 100 px size.
        aboutButton.setLayoutParams(new FloatingActionButton.LayoutParams(100, 100));

        ImageView vulnerabilitiesIcon = new ImageView(this);
        vulnerabilitiesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_vulne48));
        SubActionButton vulnerabilitiesButton = subButtonBuilder
                .setContentView(vulnerabilitiesIcon)
                .build();
        vulnerabilitiesButton.setLayoutParams(new FloatingActionButton.LayoutParams(100, 100));

        ImageView rateusIcon = new ImageView(this);
        rateusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_star48));
        SubActionButton rateusButton = subButtonBuilder
                .setContentView(rateusIcon)
                .build();
        rateusButton.setLayoutParams(new FloatingActionButton.LayoutParams(100, 100));

        ImageView settingsIcon = new ImageView(this);
        settingsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_settings48));
        SubActionButton settingsButton = subButtonBuilder
                .setContentView(settingsIcon)
                .build();
        settingsButton.setLayoutParams(new FloatingActionButton.LayoutParams(100, 100));

        // Build the menu from the 4 sub buttons, attached to the main button

        final FloatingActionMenu circleMenu = new FloatingActionMenu.Builder(this)
                .addSubActionView(aboutButton)
                .addSubActionView(vulnerabilitiesButton)
                .addSubActionView(rateusButton)
                .addSubActionView(settingsButton)
                .setStartAngle(-180)
                .setEndAngle(-270) //
                .setRadius(getResources().getDimensionPixelSize(R.dimen.radius_medium))
                .attachTo(mainButton) //
                .build();

        // Handlers are attached after the menu is built so the rate handler can capture circleMenu
        // and close it.
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             // Only the first tap until the next onResume opens the chooser.
             if(!navigating) {
                 navigating = true;
                 // Log the opening
                 ActivityMetrics.logActivityOpened(true, MainActivity.this);

                 // Wrapped in createChooser below so the user picks a browser each time instead of
                 // a default handler being used.
                 Intent intent = new Intent(Intent.ACTION_VIEW,
                         Uri.parse(getString(R.string.privacy_policy_http)));

                 // Force a browser chooser
                 MainActivity.this.startActivity(Intent.createChooser(intent, "Browser"));
             }
            }
        });
        vulnerabilitiesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!navigating) {
                    navigating = true;
                    Intent intent = new Intent(MainActivity.this, VulnerabilitiesActivity.class);
                    ActivityMetrics.logActivityOpened(true, MainActivity.this); // log
                    // the
                    // opening
                    MainActivity.this.startActivity(intent);
                }
            }
        });
        rateusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same arguments as the call in onCreate except the last one, 0 here instead of 3.
                // The rated flag is set right after, without waiting for any result.
                new com.c.a_2(MainActivity.this, getResources().getString(R.string.email),//
                        getResources().getString(R.string.rate_default_title), //
                        getResources().getString(R.string.rate_default_text),//
                        getResources().getString(R.string.rate_default_positive),//
                        getResources().getString(R.string.rate_default_negative),//
                        getResources().getString(R.string.rate_default_never))//
                        .a(true) //
                        .b(4) //
                        .a(0);
                ScanStatus.setRated(MainActivity.this, true);
                // Closes the menu; this button does not touch navigating, since it starts no
                // activity.
                circleMenu.close(false);
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!navigating) {
                    navigating = true;
                    Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                    ActivityMetrics.logActivityOpened(true, MainActivity.this); // log
                    MainActivity.this.startActivity(intent);
                }
            }
        });
    }


    /**
     * Binds the home-screen views and their click handlers, builds the floating menu, then
     * normalises and paints the status; setContentView and scanStatus must already be done, which
     * onCreate ensures.
     */
    private void initViews() {
        noAdsIcon = (ImageView) findViewById(R.id.iv_no_ads);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        statusIcon = (ImageView) findViewById(R.id.iv_status);
        statusTitle = (TextView) findViewById(R.id.tv_status_title);
        statusDesc = (TextView) findViewById(R.id.tv_status_desc);
        checkIcon = (ImageView) findViewById(R.id.img_check);
        lastScanText = (TextView) findViewById(R.id.tv_lastscan);
        virusDbText = (TextView) findViewById(R.id.tv_virusdb);

        premiumButton = (Button) findViewById(R.id.btn_go_premium);


        // Cleared first, so the label stays empty when no scan time is stored further down.
        lastScanText.setText("");
        virusDbText.setText(getResources().getString(R.string.virus_database) + " "
                + ScanStatus.getVirusDbVersion(this));
        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPurchases("no ads");
            }
        });

        noAdsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPurchases("no ads");
            }
        });


        // dbUpdateState is read only here, so the background reflects its value at the moment
        // initViews runs.
        final Button dbUpdate = (Button) findViewById(R.id.iv_db_update);

        if(dbUpdateState == 0) {
            dbUpdate.setBackgroundResource(R.drawable.db_update);
        } else {
            dbUpdate.setBackgroundResource(R.drawable.db_not_updated);
        }


        dbUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the click and asks the updater synchronously on the UI thread, before
                // the dialog appears; the answer waits in dbUpdateAvailable for the delayed step.
                dbUpdateState = 1;
                dbUpdater = new DatabaseUpdater(getApplicationContext());
                dbUpdateAvailable = dbUpdater.checkForUpdates();

                // The first dialog only invites the check; its confirm swaps in a loading image,
                // then after updateDelayMs the same dialog shows success or failure.
                new SweetAlertDialog(MainActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                        .setTitleText(getString(R.string.dbupdate_title))
                        .setContentText(getString(R.string.dbupdate_click_to_check))
                        .setCustomImage(R.drawable.db_update)
                        .setConfirmText(getString(R.string.dbupdate_check))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(final SweetAlertDialog updateDialog) {
                                updateDialog.setCustomImage(R.drawable.loading_animation)
                                        .setContentText("")
                                        .setConfirmText("Loading...")
                                        .changeAlertType(SweetAlertDialog.CUSTOM_IMAGE_TYPE);

                                // The Handler is created on the UI thread, so the runnable runs
                                // there too and may change the dialog directly; with updateDelayMs
                                // at 5000 the result appears five seconds after the tap.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {


                                        if (dbUpdateAvailable) {


                                            // Refreshes the version label through the task's
                                            // UI-thread callback.
                                            new DbRefreshTask().execute();
                                            // Setting the listener to null and then to a new one
                                            // replaces the loading-stage handler, so the next
                                            // confirm dismisses the dialog instead of starting
                                            // another delay.
                                            updateDialog.setTitleText(getString(R.string.dbupdated))
                                                    .setContentText(
                                                            getString(R.string.dbupdate_positive))
                                                    .setConfirmText(getString(R.string.ok))
                                                    .setConfirmClickListener(null)
                                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(SweetAlertDialog sDialog) {
                                                            sDialog.dismiss();
                                                            // Shows the ad only if one exists and has loaded,
                                                            // and only while the screen is visible.
                                                            if (interstitialAd != null
                                                                    && interstitialAd.isLoaded()
                                                                    && activityVisible) {
                                                                interstitialAd.show();
                                                            }
                                                        }
                                                    })
                                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);


                                        } else {
                                            // Any false result from checkForUpdates lands here and
                                            // is shown with the no_connection text in an
                                            // error-type dialog.
                                            updateDialog.setTitleText(
                                                    getString(R.string.dbupdate_negative))
                                                    .setContentText(
                                                            getString(R.string.no_connection))
                                                    .setConfirmText(getString(R.string.ok))
                                                    .setConfirmClickListener(null)
                                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(SweetAlertDialog sDialog) {
                                                            sDialog.dismiss();
                                                            // Same gate as the success branch: a loaded ad and a
                                                            // visible screen.
                                                            if (interstitialAd != null
                                                                    && interstitialAd.isLoaded()
                                                                    && activityVisible) {
                                                                interstitialAd.show();
                                                            }
                                                        }
                                                    })
                                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);


                                        }

                                    }
                                }, updateDelayMs);

                            }

                        })
                        .show();
            }
        });


        setupOverflowMenu();

        // Apply the status
        if(scanStatus.isFirstRun()) {
            // A first run is shown as a warning, and the flag is cleared at once so later runs go
            // through the overdue check instead.
            scanStatus.setFirstRun(false);
            scanStatus.setStatus("STATUS_WARNING");
        }
        // An overdue scan turns only a non-error status into a warning: overdue with "STATUS_OK"
        // becomes "STATUS_WARNING", while overdue with "STATUS_ERROR" is left as is.
        if(scanStatus.isScanOverdue() && !"STATUS_ERROR".equals(scanStatus.getStatus())) {
            scanStatus.setStatus("STATUS_WARNING");
        }

        // A stored time of 0 means no scan is recorded, and the label keeps the empty text set
        // above.
        if(scanStatus.getLastScanTime() != 0) {
            Resources res = getResources();
            // Day-month-year with dashes, formatted in the device's default locale and time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            Date date = new Date(scanStatus.getLastScanTime());
            lastScanText.setText(res.getString(R.string.last_scanned_on) + " "
                    + dateFormat.format(date));
        }
        // Paints from the possibly adjusted status and seeds currentStatus, so the first
        // refreshStatus from onResume normally has nothing to repaint.
        applyStatus();
    }

    /**
     * Ensures the vulnerabilities file exists in app-private storage, called from onCreate before
     * the views are built.
     */
    private void checkVulnerabilitiesFile() {
        // Check if the vuln file is available
        try {
            // Only tests whether the file exists. The stream is closed at once.
            openFileInput("vulnerabilities.xml").close();
        } catch (FileNotFoundException e) {
            // Only a missing file triggers the copy from assets; other I/O errors are just printed
            // and the file is left as it is.
            e.printStackTrace();
            Log.d("tag", "File not found");

            // Not found, copy from assets
            AppUtils.copyBlacklistFromAssets(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints every status view from scanStatus and records the painted status in currentStatus.
     * Any string other than "STATUS_OK" or "STATUS_WARNING" falls into the error branch.
     */
    private void applyStatus() {
        String status = scanStatus.getStatus();

        // Clears the old background before the status drawable is set.
        mainLayout.setBackgroundColor(Color.TRANSPARENT);
        Resources res = getResources();
        if(status.equals("STATUS_OK")) {
            // Normal
            mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_normal));
            statusIcon.setImageDrawable(res.getDrawable(R.drawable.ic_status_ok));
            checkIcon.setImageDrawable(res.getDrawable(R.drawable.btn_check_hw_selector));
            statusTitle.setText(res.getString(R.string.status_ok));
            statusDesc.setText(res.getString(R.string.no_threats_found));

            currentStatus = "STATUS_OK";

        } else if(status.equals("STATUS_WARNING")) {
            // Warning
            mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_warning));
            statusIcon.setImageDrawable(res.getDrawable(R.drawable.ic_status_warning));
            checkIcon.setImageDrawable(res.getDrawable(R.drawable.btn_check_hw_selector_warning));
            statusTitle.setText(res.getString(R.string.status_warning));

            // If neither first run nor overdue applies, statusDesc keeps whatever text it already
            // had.
            if(scanStatus.isFirstRun()) {
                statusDesc.setText(res.getString(R.string.never_scanned));
            } else if(scanStatus.isScanOverdue()) {
                statusDesc.setText(res.getString(R.string.long_time_since_last_scan));
            }

            currentStatus = "STATUS_WARNING";

        } else {
            // Error
            mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_error));
            statusIcon.setImageDrawable(res.getDrawable(R.drawable.ic_status_threat));
            checkIcon.setImageDrawable(res.getDrawable(R.drawable.btn_check_hw_selector_error));
            statusTitle.setText(res.getString(R.string.status_threat));
            statusDesc.setText(res.getString(R.string.status_threats_found));
            currentStatus = "STATUS_ERROR";

        }
    }

    /**
     * Called on every resume. It repaints only when the stored status differs from currentStatus,
     * the value last painted, and then records the newly painted status in it.
     */
    private void refreshStatus() {
        // The version label is rewritten on every resume, whether or not the status changed.
        virusDbText.setText(getResources().getString(R.string.virus_database) + " "
                + ScanStatus.getVirusDbVersion(this));

        // Apply the status
        String status = scanStatus.getStatus();

        // Check if the temporary status changed
        if(!currentStatus.equals(status)) {
            // Same painting as applyStatus, repeated here so the unchanged case skips all drawable
            // and string lookups.
            mainLayout.setBackgroundColor(Color.TRANSPARENT);
            Resources res = getResources();
            if(status.equals("STATUS_OK")) {
                // Normal
                mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_normal));
                statusIcon.setImageDrawable(res.getDrawable(R.drawable.ic_status_ok));
                checkIcon.setImageDrawable(res.getDrawable(R.drawable.btn_check_hw_selector));
                statusTitle.setText(res.getString(R.string.status_ok));
                statusDesc.setText(res.getString(R.string.no_threats_found));
            } else if(status.equals("STATUS_WARNING")) {
                // Warning

                mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_warning));
                statusIcon.setImageDrawable(res.getDrawable(R.drawable.ic_status_warning));
                checkIcon.setImageDrawable(res
                        .getDrawable(R.drawable.btn_check_hw_selector_warning));
                statusTitle.setText(res.getString(R.string.status_warning));

                if(scanStatus.isFirstRun()) {
                    statusDesc.setText(res.getString(R.string.never_scanned));
                } else if(scanStatus.isScanOverdue()) {
                    statusDesc.setText(res.getString(R.string.long_time_since_last_scan));
                }
            } else {
                // Error

                mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_error));
                statusIcon.setImageDrawable(res.getDrawable(R.drawable.ic_status_threat));
                checkIcon.setImageDrawable(res
                        .getDrawable(R.drawable.btn_check_hw_selector_error));

                statusTitle.setText(res.getString(R.string.status_threat));
                statusDesc.setText(res.getString(R.string.status_threats_found));
            }
            // Stores the raw stored string, so an unknown value is painted as an error once and
            // not repainted until the stored value changes again.
            currentStatus = status;
        }
    }

    /**
     * Wires the large check area to the scan screen, starts the pulse on the check icon and routes
     * the menu icon to the options menu.
     */
    private void setupCheckButtons() {
        LinearLayout checkButtonContainer = (LinearLayout) findViewById(R.id.btn_check_device);
        checkButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded like the floating buttons: one launch per resume.
                if(!navigating) {
                    navigating = true;
                    ActivityMetrics.logActivityOpened(true, MainActivity.this);
                    Intent intent = new Intent(MainActivity.this, ScanActivity.class);
                    MainActivity.this.startActivity(intent);
                }
            }
        });



// Pulse animation on the check button
        checkIconPulse = (ImageView) findViewById(R.id.img_check);
        // Looks up the same img_check view as checkIcon, so the pulse runs on the icon that the
        // status painting changes.
        pulseAnimation = AnimationUtils.loadAnimation(this,R.anim.scale_up_down);
        checkIconPulse.startAnimation(pulseAnimation);

        menuButton = (ImageView) findViewById(R.id.iv_menu);
        // Opens the options menu built in onCreateOptionsMenu and handled in
        // onOptionsItemSelected.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open standard menu
                MainActivity.this.openOptionsMenu();
            }
        });

    }

    private void setupPlaceholder() {
    }

    /**
     * Registers a daily inexact RTC alarm that broadcasts to UpdateNotificationReceiver, first due
     * about now. RTC does not wake a sleeping device, so delivery waits until it is awake. The
     * request code and intent are the same on every call, so a repeat call replaces the existing
     * alarm rather than adding another.
     */
    private void scheduleUpdateNotifications() {
        Intent intent = new Intent(this, UpdateNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        manager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Shown from onCreate to users without premium once more than 30 days have passed since
     * install. Confirm opens purchases tagged "expiration" and leaves the dialog up; cancel closes
     * the app.
     */
    protected void showLicenseExpired() {
        new SweetAlertDialog(this)
                .setTitleText(getString(R.string.license_expired_title))
                .setContentText(getString(R.string.license_expired_body))
                .setConfirmText(getString(R.string.license_expired_subscribe))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final SweetAlertDialog sDialog) {
                        openPurchases("expiration");
                    }

                }).showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

            @Override
            public void onClick(SweetAlertDialog sDialog) {
                // finishAndRemoveTask exists from API 21; older versions finish the activity and
                // then end the process.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    finishAndRemoveTask();
                else {
                    finish();
                    // Fallback for old android versions
                    System.exit(0);
                }
            }
        }).show();

    }

    /**
     * The origin extra tells InAppPurchasesActivity what opened it: "no ads" from the premium
     * button and icon, or "expiration" from the expired dialog.
     */
    protected void openPurchases(String origin) {
        Intent i = new Intent(MainActivity.this, InAppPurchasesActivity.class);
        i.putExtra("origin", origin);
        startActivity(i);
    }

    /**
     * Order matters: the layout must be set and scanStatus fetched before initViews, and
     * currentStatus is seeded so refreshStatus always has a string to compare against.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.trackScreen(this.getClass().getSimpleName());
        activityVisible = true;

        ((MyApplication) MainActivity.this.getApplication()).initMalwareEngine();

        // Setup rating alert dialog
        new com.c.a_2(this, getResources().getString(R.string.email),//
                getResources().getString(R.string.rate_default_title), //
                getResources().getString(R.string.rate_default_text),//
                getResources().getString(R.string.rate_default_positive),//
                getResources().getString(R.string.rate_default_negative),//
                getResources().getString(R.string.rate_default_never))//
                .a(true) //
                .b(4) //
                .a(3);
        ActivityMetrics.logActivityCreated(this);

        setContentView(R.layout.activity_main);
        this.scanStatus = ScanStatus.getInstance(this);
        currentStatus = "STATUS_OK";
        navigating = false;
        checkVulnerabilitiesFile();
        initViews();
        setupCheckButtons();
        setupPlaceholder();


        // hasPremium comes from MyApplication, which loads it from preferences when the process
        // starts.
        if(!((MyApplication) getApplicationContext()).hasPremium) {
            MobileAds.initialize(MainActivity.this, getString(R.string.admob_app_id));
            setupAds();

            // Milliseconds elapsed since install.
            long install = System.currentTimeMillis() - AppUtils.getInstallTime(this);
            // 30 days in ms is 30 × 24 × 60 × 60 × 1000 = 2,592,000,000, above Integer.MAX_VALUE
            // (2,147,483,647), so the leading 30L keeps the product in long arithmetic and avoids
            // overflow.
            long month = 30L * 24 * 60 * 60 * 1000;
            // Strictly greater: exactly 30 days since install does not yet show the dialog.
            if(install > month) {
                showLicenseExpired();
            }
        } else {
            premiumButton.setVisibility(View.GONE);
            noAdsIcon.setVisibility(View.GONE);
        }

        // Runs on every create, replacing the same alarm each time.
        scheduleUpdateNotifications();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Item ids not listed fall through to super, which handles the rest.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        switch (id) {
            // This item opens the privacy policy URL through a browser chooser, like the about
            // button.
            case R.id.menu_scansdcard:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_http)));

                // Force a browser chooser
                MainActivity.this.startActivity(Intent.createChooser(browserIntent, "Browser"));
                return true;
            case R.id.menu_checkvulnerabilities:
                ActivityMetrics.logActivityOpened(true, MainActivity.this); // log the
                // opening

                intent = new Intent(MainActivity.this, VulnerabilitiesActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_rateus:
                // Same call as the floating rate button, with the rated flag set immediately
                // after.
                new com.c.a_2(this, getResources().getString(R.string.email),//
                        getResources().getString(R.string.rate_default_title), //
                        getResources().getString(R.string.rate_default_text),//
                        getResources().getString(R.string.rate_default_positive),//
                        getResources().getString(R.string.rate_default_negative),//
                        getResources().getString(R.string.rate_default_never))//
                        .a(true) //
                        .b(4) //
                        .a(0);
                ScanStatus.setRated(this, true);
                return true;
            case R.id.menu_settings:
                ActivityMetrics.logActivityOpened(true, MainActivity.this); // log the
                // opening

                intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so a pending update dialog does not show the interstitial while the screen is
        // hidden.
        activityVisible = false;
        // Passes the time of the last touch, or 0 if there was none.
        ActivityMetrics.logActivityPaused(this, lastUserInteraction);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the purchase controls if premium was bought in another screen since onCreate; this
        // path only hides them, it never shows them again.
        if(((MyApplication) getApplicationContext()).hasPremium) {
            premiumButton.setVisibility(View.GONE);
            noAdsIcon.setVisibility(View.GONE);
        }

        // The screen is visible again, so the interstitial may be shown after the update dialog.
        activityVisible = true;

        // Re-enables the guarded buttons after returning from another screen.
        navigating = false;
        ActivityMetrics.logActivityResumed(this); // log the start
        refreshStatus();
    }

    @Override
    public void onUserInteraction() {
        // Recorded before the superclass call on every touch, key or trackball event.
        lastUserInteraction= System.currentTimeMillis();
        super.onUserInteraction();
    }
}
