/*
 * Runs a storage scan screen. onCreate loads the ads, binds the views, picks the status header
 * from ScanStatus and then starts the StorageScanner from getInstance, with this activity as its
 * listener. The scanner reports back through onScanStarted, onScanProgress and onScanFinished,
 * which switch between the spinning progress panel and the results panel and update the counters.
 * When the scan finishes, a loaded interstitial is shown first and the results panel appears only
 * once the ad is closed; otherwise the results show at once. The scanning flag and the scanner
 * instance are shared between the lifecycle methods and the scan callbacks.
 */
package com.ralneren.brainiacs.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneren.brainiacs.googleplay.helper.ProgressWheel;
import com.ralneren.brainiacs.googleplay.helper.StorageScanner;
import com.ralneren.brainiacs.googleplay.metrics.ActivityMetrics;
import com.ralneren.brainiacs.googleplay.status.ScanStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class ScanFilesActivity extends Activity implements StorageScanner.ScanListener
{
    public static String BLACK_APPS_LIST_KEY = "AV_BLACK_APPS_LIST";
    public static String APPS_CACHE_KEY = "AV_APPS_CACHE";

    private LinearLayout scanLayout;
    private ImageView statusIcon;
    private TextView statusTitle;
    private TextView statusDescription;
    private ProgressWheel progressWheel;
    private LinearLayout progressLayout;
    private LinearLayout resultsLayout;
    private TextView currentPathView;
    private TextView filesScannedView;
    private TextView threatsView;
    private ImageView backButton;
    private InterstitialAd interstitialAd;
    private ScanStatus scanStatus;
    /**
     * Set true by onScanStarted and false by onScanFinished or a back press; onCreate starts a
     * scan only while it is false, and each new activity instance begins with false.
     */
    private boolean scanning = false;

    private StorageScanner fileScanner = null;
    private void initPlaceholder()
    {

    }

    /**
     * Loads a banner into scan_adView and logs a click metric when the ad sends the user out of
     * the app.
     */
    private void loadBannerAd()
    {
        AdView mAdView = (AdView)findViewById(R.id.scan_adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("BF1AAC523B45F7616AE099865B369F85").build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLeftApplication()
            {
                ActivityMetrics.logBannerAdClicked(ScanFilesActivity.this);
            }
        });
    }
    /**
     * Must run after setContentView and after scanStatus is assigned, because it reads scanStatus
     * and calls updateStatusView, which uses the views bound at its top.
     */
    private void initViews()
    {
        this.scanLayout = (LinearLayout)findViewById(R.id.scan_layout);
        this.statusIcon = (ImageView)findViewById(R.id.iv_status);
        this.statusTitle = (TextView)findViewById(R.id.tv_status_title);
        this.statusDescription = (TextView)findViewById(R.id.tv_status_desc);
        this.progressLayout = (LinearLayout)findViewById(R.id.ll_progresswheel);
        this.resultsLayout = (LinearLayout)findViewById(R.id.ll_results);

        this.backButton = (ImageView)findViewById(R.id.iv_btnback);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMetrics.logButtonClick(true, ScanFilesActivity.this);
                Intent intent = new Intent(ScanFilesActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        //set status icon, title and description according to scan status
        if(scanStatus.isScanOverdue() && !scanStatus.getStatus().equals("STATUS_ERROR"))
        {
            // the scan was done at some point but last scan baseline is reached (i.e. too long since last scan)
            scanStatus.setStatus("STATUS_WARNING");
        }

        // The overdue check above promotes the status before it is drawn: an overdue STATUS_OK
        // becomes STATUS_WARNING, while STATUS_ERROR is left as it is.
        updateStatusView();

        this.progressWheel = (ProgressWheel)findViewById(R.id.pw_spinner);
        // The empty listener makes the wheel clickable, so a tap on it is handled here and does
        // nothing.
        this.progressWheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //nothing here
            }
        });
        this.currentPathView = (TextView)findViewById(R.id.tv_scanelement);
        this.filesScannedView = (TextView)findViewById(R.id.tv_appsscannedof);
        this.threatsView = (TextView)findViewById(R.id.tv_threats);

        // The counters read zero until the first progress callback replaces them.
        this.currentPathView.setText("0");
        this.filesScannedView.setText("0");
        this.threatsView.setText("0");

    }

    /**
     * The listener is set before startScan so the callbacks from this scan reach this activity.
     */
    private void initScanner()
    {
        this.fileScanner = StorageScanner.getInstance(this);
        this.fileScanner.setListener(this);
        this.fileScanner.startScan();
    }


    /**
     * Reached either directly from onScanFinished or from the interstitial's onAdClosed, and it is
     * the only place the back button reappears after a scan starts.
     */
    private void showResults()
    {
        this.progressLayout.setVisibility(View.GONE);
        this.resultsLayout.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the status string to background, icon, title and description. Any value other than
     * STATUS_OK or STATUS_WARNING, STATUS_ERROR included, gets the threat look. For a warning the
     * description is replaced only when the device was never scanned or the scan is overdue;
     * otherwise the layout's text stays.
     */
    private void updateStatusView()
    {
        String status = scanStatus.getStatus();
        scanLayout.setBackgroundColor(Color.TRANSPARENT);
        Resources resources = getResources();

        if(status.equals("STATUS_OK"))
        {
            scanLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_normal));
            statusIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_status_ok));
            statusTitle.setText(resources.getString(R.string.status_ok));
            statusDescription.setText(resources.getString(R.string.no_threats_found));
        }
        else if(status.equals("STATUS_WARNING"))
        {
            scanLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_warning));
            statusIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_status_warning));
            statusTitle.setText(resources.getString(R.string.status_warning));
            if(scanStatus.isNeverScanned())
            {
                statusDescription.setText(resources.getString(R.string.never_scanned));
            }else if(scanStatus.isScanOverdue())
            {
                statusDescription.setText(resources.getString(R.string.long_time_since_last_scan));
            }
        }
        else
        {
            scanLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_error));
            statusIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_status_threat));
            statusTitle.setText(resources.getString(R.string.status_threat));
            statusDescription.setText(resources.getString(R.string.status_threats_found));

        }
    }

    /**
     * Starts loading during onCreate so the ad may be ready when the scan ends. onAdClosed calls
     * showResults, which is what reveals the results after the ad is dismissed. The request metric
     * is logged before the load begins.
     */
    private void loadInterstitial() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));



        AdRequest.Builder testRequestBuilder = new AdRequest.Builder();
        testRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        testRequestBuilder.addTestDevice("BF1AAC523B45F7616AE099865B369F85");
        AdRequest testRequest = testRequestBuilder.build();

        ActivityMetrics.logInterstitialRequested(this);
        interstitialAd.loadAd(testRequest);


        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {
                ActivityMetrics.logInterstitialClosed(ScanFilesActivity.this);
                showResults();
            }
            @Override
            public void onAdLeftApplication() {
                ActivityMetrics.logInterstitialLeftApplication(ScanFilesActivity.this);

            }

        });


    }

    /**
     * Hides the back button and the results and shows the spinning wheel for the length of the
     * scan.
     */
    @Override
    public void onScanStarted() {

        scanning = true;
        backButton.setVisibility(View.GONE);
        resultsLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        progressWheel.spin();
    }

    /**
     * Logs the file list on success or the message on failure, then writes the final file count,
     * clears the path text and stops the wheel, whatever the outcome.
     */
    @Override
    public void onScanFinished(StorageScanner.ScanResult result)
    {
        scanning = false;

        if(result.success)
        {
            Log.d("FILESCAN", "file: " + result.files.toString());
        }
        else
        {
            Log.d("FILESCAN", "ERROR SCANNING "+ result.message);
        }
        String scanned = Integer.toString(result.fileCount);
        filesScannedView.setText(scanned);
        currentPathView.setText("");
        progressWheel.stopSpinning();

        // If the interstitial has loaded, show it and leave the results to onAdClosed; otherwise
        // show the results now.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            ActivityMetrics.logInterstitialShown(System.currentTimeMillis(),this);
        }
        else {

            showResults();
        }

    }

    /**
     * The path text changes only when scannedCount is a multiple of 16: counts 16 and 32 show
     * their path, while 17 to 31 leave the path from 16 on screen. Both counters update on every
     * call.
     */
    @Override
    public void onScanProgress(StorageScanner.ScanProgress progress)
    {
        if(progress.scannedCount%16==0)
        {
            this.currentPathView.setText(progress.currentPath);
        }

        String scannedFiles = Integer.toString(progress.scannedCount);
        String matchedFiles = Integer.toString(progress.matchedCount);
        this.filesScannedView.setText(scannedFiles);
        this.threatsView.setText(matchedFiles);

    }


    /**
     * super finishes the activity first; the scan is then cancelled so it stops reporting, and the
     * back metric is logged.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        scanning = false;

        fileScanner.cancel();
        ActivityMetrics.logBackPressed(this);

    }

    /**
     * Order matters: setContentView comes before any view lookup, scanStatus before initViews, and
     * loadInterstitial before initScanner so interstitialAd is non-null when onScanFinished checks
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMetrics.logActivityCreated(this);

        setContentView(R.layout.activity_scanfiles);
        scanStatus = ScanStatus.getInstance(this);

        MobileAds.initialize(this, getString(R.string.admob_app_id));
        loadBannerAd();
        loadInterstitial();
        initViews();
        initPlaceholder();
        if(!scanning)
        {
            initScanner();
        }


    }

    /**
     * Time of the last user interaction, 0 if none yet, passed to the pause metric.
     */
    long lastInteraction = 0;

    @Override
    public void onUserInteraction() {
        lastInteraction = System.currentTimeMillis();
        super.onUserInteraction();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        ActivityMetrics.logActivityPaused(this,lastInteraction);



    }

    @Override
    public void onResume()
    {
        super.onResume();
        ActivityMetrics.logActivityResumed(this);


    }
}
