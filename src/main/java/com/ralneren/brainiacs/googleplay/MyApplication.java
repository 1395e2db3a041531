/*
 * Starts process-wide services when the app launches: it loads the premium flag from the
 * "USER_PREFS" preferences, initialises the analytics SDKs, binds to the Play Store billing
 * service and, if a virus database is present, starts the malware engine. When the billing service
 * connects, a PurchaseTask runs with the bound interface and the package name. MainActivity reads
 * hasPremium directly, and setPremium keeps the field and the stored preference in step.
 */
package com.ralneren.brainiacs.googleplay;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import io.fabric.sdk.android.Fabric;

import com.android.vending.billing.IInAppBillingService;
import com.ralneren.brainiacs.googleplay.utils.AppUtils;
import com.ralneren.brainiacs.googleplay.utils.PurchaseTask;
import com.crashlytics.android.answers.Answers;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.telnolin.android.databaseupdates.DatabaseUpdates;
import com.telnolin.android.malwaredetection.IkarusMalwareDetection;

public class MyApplication extends Application {

    public boolean hasPremium = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Answers());

        // Defaults to false when the key has never been written.
        this.hasPremium = getApplicationContext().getSharedPreferences("USER_PREFS", Context.MODE_PRIVATE)
                .getBoolean("HAS_PREMIUM", false);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // Assigned before bindService so the later connection callback already has it for
        // PurchaseTask.
        packageName = getPackageName();
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // On any exception from the engine the stored database is deleted, so the next launch
        // skips starting it.
        if(AppUtils.hasVirusDb(this)) {
            try {
                initMalwareEngine();
                Log.d("MEX", "startMalwareEngine");
            } catch(Exception e) {
                e.printStackTrace();
                Log.d("MEX", "malwareengine error");
                Log.d("MEX", e.toString());
                AppUtils.deleteVirusDb(this);
            }
        }
    }

    /**
     * Configures the detection engine to use the virus database with no weekly check, no forced
     * reload and downloads turned off, then disables adware detection. MainActivity calls it again
     * on each of its creates.
     */
    public void initMalwareEngine() {
        boolean useVirusDB = true;
        boolean checkWeekly = false;
        boolean forceVirusDbReload = false;
            DatabaseUpdates.setDownloadEnabled(this, false);
            IkarusMalwareDetection.initialize(this, useVirusDB, checkWeekly, forceVirusDbReload);

            IkarusMalwareDetection.enableAdwareDetection(false);
    }

    /**
     * commit writes synchronously and finishes before the field changes, so the stored value is
     * already saved when code sees the new hasPremium.
     */
    public void setPremium(Boolean hasPremium) {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("USER_PREFS", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("HAS_PREMIUM", hasPremium);
        editor.commit();
        this.hasPremium = hasPremium;
    }


    private IInAppBillingService billingService;
    private String packageName;
    /**
     * Holds the billing interface while bound; onServiceDisconnected sets it back to null.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);

            // Runs each time the connection is established, including after a reconnect.
            new PurchaseTask(MyApplication.this, billingService, packageName).execute();
        }
    };
}
