/*
 * Runs a device malware scan and an app cache scan side by side, shows progress on a circular
 * meter, counters and a status banner, then hands the infections found and the cache byte total to
 * ScanResultsActivity. onCreate binds views, loads ads for users without premium and calls
 * scheduleScan to start both scans; the malware library calls back through the IkarusScanListener
 * methods and AppCacheScanner through the AppCacheListener methods. Until real progress drives the
 * meter, a background thread animates it from 0 to 100. Results open from a meter tap, a closed
 * scan-complete ad, or the end of the device scan, which waits for the cache scan through two
 * flags.
 */
package com.ralneren.brainiacs.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneren.brainiacs.googleplay.adapter.AppsListItem;
import com.ralneren.brainiacs.googleplay.helper.AppCacheScanner;
import com.ralneren.brainiacs.googleplay.metrics.ActivityMetrics;
import com.ralneren.brainiacs.googleplay.status.ScanStatus;
import com.ralneren.brainiacs.googleplay.utils.AppUtils;
import com.analytics.tracking.events.AnalyticsEvent;
import com.analytics.tracking.events.AnalyticsTracker;
import com.db.circularcounter.CircularCounter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.telnolin.android.malwaredetection.IkarusMalwareDetection;
import com.telnolin.android.malwaredetection.IkarusScanListener;
import com.telnolin.android.malwaredetection.Infection;
import com.telnolin.android.malwaredetection.ScanEvent;
import com.telnolin.android.malwaredetection.ScanProgress;
import com.telnolin.android.malwaredetection.ScanScope;

import java.util.ArrayList;

public class ScanActivity extends Activity implements IkarusScanListener, AppCacheScanner.AppCacheListener {
    /**
     * When this flag is true, we reached 100% with the meter.
     * scan can be complete now (but result might be late)
     */
    public static boolean scanCompletePossible = false;

    /**
     * Intent extra keys; openResults stores the infected apps list under the first and the cache
     * byte total under the second.
     */
    public static String blackAppsListExtra = "AV_BLACK_APPS_LIST";
    public static String appsCacheExtra = "AV_APPS_CACHE";
    public static String originExtra = "ORIGIN";
    public static String scanNotifExtra = "SCAN_NOTIF";
    public static String appInstalledNotifExtra = "APP_INSTALLED_NOTIF";

    private String[] colors;
    private CircularCounter meter;
    private LinearLayout statusLayout;
    private ImageView statusIcon;
    private TextView statusTitle;
    private TextView extraInfo;
    private TextView scanElementText;
    private TextView appsScannedText;
    private TextView cacheTotalText;
    private TextView threatsText;
    private TextView statusDesc;
    private ScanStatus statusStore;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * progressThread run on the UI thread and may touch views.
     */
    private Handler uiHandler = new Handler();
    /**
     * Advanced only by the animation thread and never reset here, so once it has reached 100 a
     * later animation thread exits its loop at once.
     */
    private int progress = 0;

    private AppCacheScanner scanHelper = null;
    private ArrayList<AppsListItem> listItems = new ArrayList<AppsListItem>();
    Thread progressThread = null;
    /**
     * True from onScanStarted until scan completion or a back press; updateProgressWheel changes
     * the meter only while it is set.
     */
    private boolean scanning = false;
    private InterstitialAd scanCompleteAd = null;
    private InterstitialAd fastScanAd = null;
    /**
     * Cache bytes counted so far by AppCacheScanner, and the final total once onScanFinished has
     * run.
     */
    private long cacheSize;
    /**
     * Together with resultsWaiting, decides which scan opens the results: whichever of the two
     * finishes second.
     */
    private boolean cacheScanFinished = false;
    private boolean resultsWaiting = false;


    private boolean visible = false;
    ArrayList<AppsListItem> infectedItems = new ArrayList<AppsListItem>();
    /**
     * Set when the fast-scan animation ends or results open; before that, onScanProgress leaves
     * the meter to the animation so the two do not both set it.
     */
    private boolean resultsReady = false;
    private Handler handler = new Handler();


    /**
     * Counts onInfectionFound calls for this screen; onScanCompleted uses it to pick STATUS_ERROR
     * or STATUS_OK, and openResults sends it to analytics.
     */
    int threatCount = 0;

    /**
     * Starts the animation only when the library has no progress with a positive maximum, so
     * joining a scan already under way shows its real numbers instead. If the library is not
     * ready, no scan starts and no listener is registered; only a log line results.
     */
    private void startScan() {
        Log.d("MEX", "startScan");
        ScanProgress currentScanProgress = IkarusMalwareDetection.getCurrentScanProgress();
        if (currentScanProgress == null || currentScanProgress.getMax() <= 0) {
            startProgressAnimation();
        }

        if (IkarusMalwareDetection.isReadyToScan()) {
            Log.d("MEX", "isReadyToScan");
            IkarusMalwareDetection.registerScanListener(this);
            IkarusMalwareDetection.startScan(ScanScope.a);
        } else {
            Log.d("MEX", "Not isReadyToScan");
        }
    }


    /**
     * Builds the results Intent and leaves this screen; finish keeps Back from returning to a
     * completed scan. It marks resultsReady and drops the scan listener before building the
     * Intent.
     */
    private void openResults(long cacheBytes) {
        AnalyticsEvent event = new AnalyticsEvent()
        .setCategory("event")
        .setAction("action")
        .setLabel("jumpToResultsActivity");
        event.putAttribute("threats", threatCount);
        AnalyticsTracker.getInstance().track(event);

        resultsReady = true;
        ActivityMetrics.trackScanFinished(true, this);
        // A finished scan screen must not hear the next scan, or it would open results again.
        IkarusMalwareDetection.unregisterScanListener(this);

        Intent i = new Intent().setClass(getBaseContext(), ScanResultsActivity.class);

        // Clear old results before collecting the current infections
        infectedItems.clear();
        for (Infection infection : IkarusMalwareDetection.getAllInfections()) {
            // Each infection becomes a list item with its package name in the first two arguments;
            // the remaining arguments are the same fixed values for every item.
            AppsListItem item = new AppsListItem(
                    infection.getAppPackageName(),
                    infection.getAppPackageName(),
                    1024L,
                    1024L,
                    "1.0",
                    false,
                    true
            );
            infectedItems.add(item);
        }
        i.putParcelableArrayListExtra(blackAppsListExtra, infectedItems);
        i.putExtra(appsCacheExtra, cacheBytes);

        startActivity(i);
        finish();
    }

    private void prepareScanState() {


    }


    /**
     * Loads the banner at R.id.scan_adView; addTestDevice marks requests from the two listed
     * devices as test requests. Only a click that leaves the app is logged.
     */
    private void loadBannerAd() {
        AdView av = (AdView) findViewById(R.id.scan_adView);

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        builder.addTestDevice("BF1AAC523B45F7616AE099865B369F85");
        AdRequest adRequest = builder.build();
        av.loadAd(adRequest);
        av.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                ActivityMetrics.logBannerAdClicked(ScanActivity.this);
            }
        });
    }

    /**
     * Needs setContentView and statusStore to be set first. An overdue scan lowers the stored
     * status to STATUS_WARNING before the banner is drawn, but never overwrites STATUS_ERROR. The
     * colors array must hold at least four entries Color.parseColor can read, or setup throws.
     */
    private void bindViews() {

        statusLayout = (LinearLayout) findViewById(R.id.scan_layout);
        statusIcon = (ImageView) findViewById(R.id.iv_status);
        statusTitle = (TextView) findViewById(R.id.tv_status_title);
        statusDesc = (TextView) findViewById(R.id.tv_status_desc);
        extraInfo = (TextView) findViewById(R.id.tvExtraInfo);

        if (statusStore.isScanOverdue() &&
                !"STATUS_ERROR".equals(statusStore.getStatus()) ) {
            statusStore.setStatus("STATUS_WARNING");
        }
        updateStatusView();

        colors = getResources().getStringArray(R.array.colors);
        meter = (CircularCounter) findViewById(R.id.meter);
        meter.setFirstWidth(getResources().getDimension(R.dimen.first))
                .setFirstColor(Color.parseColor(colors[0]))
                .setSecondWidth(getResources().getDimension(R.dimen.second))
                .setSecondColor(Color.parseColor(colors[1]))
                .setThirdWidth(getResources().getDimension(R.dimen.third))
                .setThirdColor(Color.parseColor(colors[2]))
                .setBackgroundColor(Color.parseColor(colors[3]));
        meter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the meter jumps to results at any time, with the cache counted so far.
                openResults(cacheSize);
            }
        });
        scanElementText = (TextView) findViewById(R.id.tv_scanelement);
        appsScannedText = (TextView) findViewById(R.id.tv_appsscannedof);
        cacheTotalText = (TextView) findViewById(R.id.tv_appscachetotal);
        threatsText = (TextView) findViewById(R.id.tv_threats);

        //Reset values
        scanElementText.setText("");
        // Shown until the first onScanProgress or onAppScanned fills the counters.
        appsScannedText.setText("-- / --");
        cacheTotalText.setText("--");
        threatsText.setText("0");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("Mex", "" + event.getKeyCode());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unregistering before cancelScan keeps the cancelled completion away from onScanCompleted,
     * which would otherwise restart the scan. Clearing scanCompleteAd makes a pending onAdClosed
     * skip opening results, and the cache scan is cancelled too if it was started.
     */
    @Override
    public void onBackPressed() {
        Log.d("MEX", "onBackPressed");
        scanning = false;
        fastScanAd = null;
        scanCompleteAd = null;
        IkarusMalwareDetection.unregisterScanListener(this);
        IkarusMalwareDetection.cancelScan();
        Log.d("MEX", "onBackPrsessed got hereA");
        if (scanHelper != null) scanHelper.cancel();
        scanCompletePossible = false;
        super.onBackPressed();
    }

    /**
     * Runs on the UI thread when the animation posts 100, and hands the meter to real progress by
     * setting resultsReady. A loaded fast-scan ad shows only while the screen is visible; either
     * way, having a fast-scan ad triggers loading the scan-complete ad, so premium users, who
     * never get one, keep scanCompleteAd null and see no interstitial.
     */
    private void onFastScanFinished() {
        AnalyticsTracker.getInstance().track(new AnalyticsEvent()
                .setCategory("event")
                .setAction("action")
                .setLabel("onFinishFastScan"));
        Resources res = getResources();
        extraInfo.setText(res.getString(R.string.after_fast_scan) + "\n" + res.getString(R.string.after_fast_scan_n));
        resultsReady = true;
        if (fastScanAd != null && fastScanAd.isLoaded() && visible) {
            fastScanAd.show();
            loadScanCompleteAd();
        } else if (fastScanAd != null) {
            loadScanCompleteAd();
        }
    }

    /**
     * Counts 1 to 100 with a 200 ms sleep after each step, about 20 seconds in all, posting each
     * value to the UI thread; step 37 asks for 37 percent, and step 100 also calls
     * onFastScanFinished. The meter itself moves only once scanning is true.
     */
    private void startProgressAnimation() {
        extraInfo.setText("");
        progressThread = new Thread(new Runnable() {
            public void run() {
                while (progress < 100) {
                    progress += 1;
                    // The posted runnable uses the value at posting time, so only the last one
                    // sees 100.
                    final int value = progress;
                    // Update the progress wheel with the progress value
                    uiHandler.post(new Runnable() {
                        public void run() {
                            updateProgressWheel(value, 100);
                            if (value == 100) {
                                onFastScanFinished();
                            }
                        }
                    });
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        progressThread.start();
    }

    /**
     * AppCacheScanner.getInstance is given the package manager and this activity; the cache scan
     * starts before the malware scan so both run at once.
     */
    private void scheduleScan() {
        // The apps' cache is counted alongside the device scan; the results carry its total.
        scanHelper = AppCacheScanner.getInstance(getPackageManager(), this);
        scanHelper.setListener(this);
        scanHelper.startScan();
        startScan();
    }

    /**
     * Any status other than STATUS_OK and STATUS_WARNING, STATUS_ERROR included, gets the threat
     * look. A warning that is neither never-scanned nor overdue leaves the description text as it
     * was. In this file it runs only from bindViews, so later status changes are stored without
     * redrawing the banner.
     */
    private void updateStatusView() {
        String status = statusStore.getStatus();

        statusLayout.setBackgroundColor(Color.TRANSPARENT);
        Resources res = getResources();

        if (status.equals("STATUS_OK")) {
            statusLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_normal));
            statusIcon.setImageDrawable(res.getDrawable(R.drawable.ic_status_ok));
            statusTitle.setText(res.getString(R.string.status_ok));
            statusDesc.setText(res.getString(R.string.no_threats_found));
        } else if (status.equals("STATUS_WARNING")) {
            statusLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_warning));
            statusIcon.setImageDrawable(res.getDrawable(R.drawable.ic_status_warning));
            statusTitle.setText(res.getString(R.string.status_warning));
            if ( statusStore.isNeverScanned() ) {
                statusDesc.setText(res.getString(R.string.never_scanned));
            }
            else if ( statusStore.isScanOverdue() ) {
                statusDesc.setText(res.getString(R.string.long_time_since_last_scan));
            }
        } else {
            statusLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_error));
            statusIcon.setImageDrawable(res.getDrawable(R.drawable.ic_status_threat));
            statusTitle.setText(res.getString(R.string.status_threat));
            statusDesc.setText(res.getString(R.string.status_threats_found));
        }
    }

    /**
     * Built only after the fast scan ends. Closing this ad is one of the paths to results, unless
     * a back press has cleared scanCompleteAd.
     */
    private void loadScanCompleteAd() {
        scanCompleteAd = new InterstitialAd(this);
        scanCompleteAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        AdRequest adRequest = builder.build();

        ActivityMetrics.logInterstitialRequested(this);
        scanCompleteAd.loadAd(adRequest);
        scanCompleteAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                ActivityMetrics.logInterstitialClosed(ScanActivity.this);
                if (scanCompleteAd != null)
                    openResultsWhenCacheKnown();

            }

            @Override
            public void onAdLeftApplication() {
                ActivityMetrics.logInterstitialLeftApplication(ScanActivity.this);
            }
        });

    }

    /**
     * Requested in onCreate for users without premium; closing it only logs and does not open
     * results.
     */
    private void loadFastScanAd() {
        fastScanAd = new InterstitialAd(this);
        fastScanAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        AdRequest adRequest = builder.build();

        ActivityMetrics.logInterstitialRequested(this);
        fastScanAd.loadAd(adRequest);
        fastScanAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                ActivityMetrics.logInterstitialClosed(ScanActivity.this);
            }

            @Override
            public void onAdLeftApplication() {
                ActivityMetrics.logInterstitialLeftApplication(ScanActivity.this);
            }
        });
    }

    /**
     * Rounds count/total to a whole percent and feeds the meter's three rings with it, twice it
     * and three times it. For example 50 of 200 gives 25, so rings 25, 50, 75; 199 of 200 rounds
     * to 100 but is held at 99, so the meter reads full only when count equals total. Any
     * Throwable from the meter is swallowed.
     */
    public void updateProgressWheel(int count, int total) {

        int percent = Math.round((float)count / total * 100f);
        if (percent == 100 && total != count) {
            percent = 99;
        }
        try {
            if (meter != null && scanning) {
                meter.setValues(percent, percent * 2, percent * 3);
            }


        } catch (Throwable t) {
        }
    }

    /**
     * With visible false, neither interstitial is shown, so a scan that ends while paused opens
     * results directly.
     */
    @Override
    public void onPause() {
        super.onPause();
        ActivityMetrics.logActivityPaused(this,lastInteractionTime);
        visible = false;
        Log.d("MEX", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MEX", "onResume");
        visible = true;
        ActivityMetrics.logActivityResumed(this);
    }

    @Override
    protected void onStart() {
        Log.d("MEX", "onStart:");
        // the Activity is starting right now and becoming visible, but the user still doesn't see anything
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d("MEX", "onStop:");
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        Log.d("Mex", "onDestroy");
        IkarusMalwareDetection.unregisterScanListener(this);
        super.onDestroy();

    }

    /**
     * Order matters: statusStore must exist before bindViews reads it, and bindViews must run
     * before scheduleScan, because startScan may start the animation, which writes to extraInfo.
     * Casting the application context to MyApplication decides whether ads load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.trackScreen(this.getClass().getSimpleName());
        Log.d("MEX", "onCreate:");
        scanCompleteAd = null;
        if (savedInstanceState != null) {
            Log.d("MEX", "onCreate:savedInstanceState");
        }
        Log.d("MEX", "scancomplete_possible:" + Boolean.toString(scanCompletePossible));


        visible = true;
        setContentView(R.layout.activity_scan);
        // Keeps the display on while this window is shown, so the screen does not sleep mid-scan.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        statusStore = ScanStatus.getInstance(this);

        if (!((MyApplication) getApplicationContext()).hasPremium) {
            MobileAds.initialize(this, getString(R.string.admob_app_id));
            loadBannerAd();
            loadFastScanAd();

        }

        bindViews();
        prepareScanState();

        scheduleScan();

    }

    /**
     * Updated on every user interaction and passed to ActivityMetrics when the screen pauses.
     */
    long lastInteractionTime = 0;

    @Override
    public void onScanStarted(ScanEvent scanEvent) {
        scanning = true;
    }

    /**
     * Reads the library's current progress rather than the event. For example 199 of 200 satisfies
     * scanned + 1 >= total and sets scanCompletePossible. A cache of 15,728,640 bytes shows as 15
     * MB and turns orange, being above 10. The threat counter changes only once the scan reports
     * at least one infection.
     */
    @Override
    public void onScanProgress(ScanEvent scanEvent) {
        Log.d("MEX", "Scan Progress");

        ScanProgress currentScanProgress = IkarusMalwareDetection.getCurrentScanProgress();
        int total = currentScanProgress.getMax();
        int scanned = currentScanProgress.getScannedCount();
        String currentApp = currentScanProgress.getAppPackageName();
        if (resultsReady) {
            updateProgressWheel(scanned, total);
        }

        if (scanned + 1 >= total) {
            scanCompletePossible = true;
        }

        Log.d("MEX", "UpdateProgress wheel");
        Log.d("MEX", "" + Integer.toString(scanned));
        Log.d("MEX", "" + Integer.toString(total));
        scanElementText.setText(currentApp);

        appsScannedText.setText(Integer.toString(scanned) + " / " + Integer.toString(total));

        // Integer division rounds the cache counted so far down to whole megabytes.
        int cacheMb = (int) (cacheSize / (1024 * 1024));
        int infectionsFoundDuringThisScan = currentScanProgress.getInfectionsFoundDuringThisScan();
        cacheTotalText.setText(Integer.toString(cacheMb) + " MB");
        if (cacheMb > 10) {
            cacheTotalText.setTextColor(getResources().getColor(R.color.textorangecolor));
        }
        if (infectionsFoundDuringThisScan > 0) {
            threatsText.setTextColor(getResources().getColor(R.color.textlightredcolor));
            threatsText.setText(Integer.toString(infectionsFoundDuringThisScan));
        }
    }

    /**
     * A cancelled scan is started again through startScan. Otherwise the stored status comes from
     * threatCount, counted in onInfectionFound, and scanning turns false so the meter stops
     * following progress.
     */
    @Override
    public void onScanCompleted(ScanEvent scanEvent) {
        if (scanEvent.scanWasCancelled()) {
            Log.d("MEX", "scanWasCancelled  ");
            startScan();

        } else {
            Log.d("MEX", "onScanCompleted");

            scanElementText.setText("");

            if (threatCount > 0) {
                statusStore.setStatus("STATUS_ERROR");
            } else {
                statusStore.setStatus("STATUS_OK");
            }
            scanning = false;
            // If the ad shows, results open from its onAdClosed instead. Otherwise they open here
            // directly, or at the end of the cache scan if it is still running.
            if (scanCompleteAd != null && scanCompleteAd.isLoaded() && visible) {
                scanCompleteAd.show();
            } else {
                Log.d("MEX", "onScanCompleted JUMP");
                openResultsWhenCacheKnown();
            }
            // This may run after openResults, which has then already called finish.
            statusStore.setLastScanTime(System.currentTimeMillis());
        }
    }



    /**
     * The cache scan spreads its requests over time and may still run when the device scan ends;
     * then the results wait for it and its end opens them, so they get the whole cache total.
     */
    private void openResultsWhenCacheKnown() {
        if (cacheScanFinished) {
            openResults(cacheSize);
        } else {
            // Read by onScanFinished, which then opens the results once the cache total is final.
            resultsWaiting = true;
        }
    }

    /**
     * The no-argument onScanStarted, onAppCountKnown and onCacheCleared need no work here; of the
     * cache callbacks, only onAppScanned and onScanFinished feed this screen.
     */
    @Override
    public void onScanStarted() {
    }

    @Override
    public void onAppCountKnown(int appCount) {
    }

    /**
     * Keeps cacheSize current so a meter tap passes the total counted so far; the MB figure uses
     * the same whole-megabyte division as onScanProgress.
     */
    @Override
    public void onAppScanned(int scanned, int total, String packageName, long currentCacheTotal, int currentAppCount) {
        cacheSize = currentCacheTotal;
        cacheTotalText.setText(Integer.toString((int) (cacheSize / (1024 * 1024))) + " MB");
    }

    @Override
    public void onCacheCleared(long totalCleared) {
    }

    /**
     * If the device scan already asked for results, they open now with the final total; otherwise
     * the flag lets the later request open them at once.
     */
    @Override
    public void onScanFinished(ArrayList<AppsListItem> cachedApps, long totalCache, int appsWithCache) {
        cacheSize = totalCache;
        cacheScanFinished = true;
        if (resultsWaiting) {
            openResults(cacheSize);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        lastInteractionTime = System.currentTimeMillis();
    }

    @Override
    public void onInfectionRemoved(ScanEvent scanEvent) {

    }

    @Override
    public void onIgnoreListModified(ScanEvent scanEvent) {

    }

    /**
     * Each report adds one; onScanCompleted reads the sum.
     */
    @Override
    public void onInfectionFound(ScanEvent scanEvent) {
        threatCount++;
    }
}
