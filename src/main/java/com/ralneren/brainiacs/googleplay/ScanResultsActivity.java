/*
 * Shows the results of an app scan. onCreate reads the parcelled app list and the cache byte count
 * from the launching intent, attaches icons, loads a banner unless the user has premium, and then
 * populateResults builds the list, the cache panel and the vulnerability links. The status
 * background follows ScanStatus and is redrawn whenever the list adapter changes; when the adapter
 * empties, the status becomes STATUS_OK. The clean button asks AppCacheScanner to clear
 * cacheBytes, and its onScanStarted and onCacheCleared callbacks toggle the cleaning flag, the
 * spinner and the button. updateVulnsVisibility runs on create and on each resume.
 */
package com.ralneren.brainiacs.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneren.brainiacs.googleplay.adapter.AppsListAdapter;
import com.ralneren.brainiacs.googleplay.adapter.AppsListItem;
import com.ralneren.brainiacs.googleplay.helper.AppCacheScanner;
import com.ralneren.brainiacs.googleplay.status.ScanStatus;
import com.ralneren.brainiacs.googleplay.utils.AppUtils;
import com.ralneren.brainiacs.googleplay.utils.Vulnerability;
import com.ralneren.brainiacs.googleplay.helper.ProgressWheel;
import com.ralneren.brainiacs.googleplay.metrics.ActivityMetrics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScanResultsActivity extends Activity implements AppCacheScanner.AppCacheListener {

    private ListView listView;
    private TextView noThreatsView;
    private TextView totalCacheView;
    private LinearLayout cleanButtonLayout;
    private ImageView deleteCacheIcon;
    private ImageView vulnsInfoIcon;
    private LinearLayout statusLayout;
    private LinearLayout vulnsInfoLayout;
    private ScanStatus scanStatus;
    /**
     * Read from the intent extra with default 0, shown rounded down to MB, and passed to
     * clearCache.
     */
    private long cacheBytes;
    private ProgressWheel progressWheel;
    private AppCacheScanner cacheCleaner;
    /**
     * True from onScanStarted until onCacheCleared; taps on the clean button are ignored while it
     * is true.
     */
    private boolean cleaning;

    /**
     * Binds the views, wires the clean button and three links to VulnerabilitiesActivity, then
     * shows either the list or the no-threats text. statusLayout is assigned first because
     * updateStatusBackground draws on it.
     */
    private void populateResults(ArrayList<AppsListItem> apps)
    {

        this.statusLayout = (LinearLayout) findViewById(R.id.vulnerabilities_layout);
        updateStatusBackground();

        this.listView = (ListView)findViewById(R.id.blackappsList);
        noThreatsView = (TextView) findViewById(R.id.tv_nothreats);
        totalCacheView = (TextView) findViewById(R.id.tv_totalcache);
        deleteCacheIcon = (ImageView) findViewById(R.id.iv_deletecache);
        vulnsInfoIcon = (ImageView) findViewById(R.id.iv_vulnsinfo);
        vulnsInfoLayout = (LinearLayout) findViewById(R.id.ll_scanresultsvulns);
        LinearLayout vulnsLayout = (LinearLayout) findViewById(R.id.ll_vulns);
        vulnsInfoLayout.setVisibility(View.GONE);

        setupCacheCleaner();
        cleanButtonLayout = (LinearLayout) findViewById(R.id.ll_deletecache);

        cleanButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!cleaning)
                {
                    cacheCleaner.clearCache(cacheBytes);
                }
            }
        });

        vulnsInfoLayout.setVisibility(View.GONE);

        // Integer division rounds down: 5,767,168 bytes (5.5 MiB) shows as "5 MB", and anything
        // under 1,048,576 bytes shows as "0 MB".
        int cacheMB = (int)(cacheBytes/(1024*1024));
        String cacheSizeMB = Integer.toString(cacheMB)+ " MB" ;

        totalCacheView.setText(cacheSizeMB);


        vulnsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMetrics.logButtonClick(true,ScanResultsActivity.this);
                Intent intent = new Intent(ScanResultsActivity.this, VulnerabilitiesActivity.class);
                startActivity(intent);
            }
        });

        vulnsInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMetrics.logButtonClick(true,ScanResultsActivity.this);
                Intent intent = new Intent(ScanResultsActivity.this, VulnerabilitiesActivity.class);
                startActivity(intent);
            }
        });

        vulnsInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMetrics.logButtonClick(true,ScanResultsActivity.this);
                Intent intent = new Intent(ScanResultsActivity.this, VulnerabilitiesActivity.class);
                startActivity(intent);
            }
        });


        // For an empty list no adapter is created, so appsAdapter stays null and no observer
        // updates the status.
        if(apps.size()==0)
        {
            this.listView.setVisibility(View.GONE);
            this.noThreatsView.setVisibility(View.VISIBLE);

        }
        else
        {
            this.noThreatsView.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
            this.appsAdapter = new AppsListAdapter(this);
            // Every change redraws the background; when the last item is removed the status is set
            // to STATUS_OK and drawn again.
            this.appsAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    updateStatusBackground();
                    if(appsAdapter.getCount()==0)
                    {
                        scanStatus.setStatus("STATUS_OK");
                        updateStatusBackground();
                    }
                }
            });
            this.listView.setAdapter(this.appsAdapter);
            sortAndShow(apps);
            updateStatusBackground();
        }
        // Bound here and used by the cache callbacks, which can only follow a click on the clean
        // button.
        progressWheel = (ProgressWheel)findViewById(R.id.progress_wheel);

    }

    private AppsListAdapter appsAdapter = null;

    private void initState()
    {

    }


    /**
     * Orders items by package name, ignoring case, so "com.Beta" sorts before "com.gamma". It is a
     * raw Comparator, so every element must be an AppsListItem or the cast fails.
     */
    private class AppNameComparator implements Comparator
    {

        public int compareNames(AppsListItem app1, AppsListItem app2)
        {
            return app1.getPackageName().compareToIgnoreCase(app2.getPackageName());
        }

        @Override
        public int compare(Object obj1, Object obj2)
        {
            return compareNames((AppsListItem)obj1, (AppsListItem)obj2);
        }
    }

    /**
     * Sorts the caller's list in place and hands it to the adapter, so appsAdapter must already
     * exist.
     */
    private void sortAndShow(ArrayList<AppsListItem> apps)
    {
        Collections.sort(apps,new AppNameComparator());
        appsAdapter.setApps(apps);
    }

    private void loadBannerAd()
    {
        AdView mAdView = (AdView)findViewById(R.id.scanresults_adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("BF1AAC523B45F7616AE099865B369F85").build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLeftApplication()
            {
                ActivityMetrics.logBannerAdClicked(ScanResultsActivity.this);

            }
        });
    }

    private void setupCacheCleaner()
    {
        this.cacheCleaner = AppCacheScanner.getInstance(getPackageManager(), this);
        this.cacheCleaner.setListener(this);
    }

    /**
     * Same mapping as the status header: STATUS_OK gives the normal background, STATUS_WARNING the
     * warning one, and anything else the error one.
     */
    private void updateStatusBackground()
    {
        String status = scanStatus.getStatus();
        statusLayout.setBackgroundColor(Color.TRANSPARENT);
        Resources resources = getResources();

        if(status.equals("STATUS_OK"))
        {
            statusLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_normal));
        }
        else if(status.equals("STATUS_WARNING"))
        {
            statusLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_warning));
        }
        else
        {
            statusLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_error));
        }
    }

    /**
     * Called by AppCacheScanner when clearing begins; hides the clean button so it cannot be
     * pressed twice.
     */
    @Override
    public void onScanStarted() {
        this.cleaning=true;
        this.cleanButtonLayout.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.spin();
    }

    @Override
    public void onAppCountKnown(int appCount) {

    }

    @Override
    public void onAppScanned(int appNumber, int totalApps,String packageName, long cacheBytes, int appsWithCache) {

    }

    /**
     * Brings the button back but hides the delete icon and replaces the size text with the cleaned
     * message at a smaller text size.
     */
    @Override
    public void onCacheCleared(long cleared) {

        this.progressWheel.setVisibility(View.GONE);
        this.cleanButtonLayout.setVisibility(View.VISIBLE);
        this.deleteCacheIcon.setVisibility(View.GONE);
        this.totalCacheView.setTextSize(16);
        this.totalCacheView.setText(getResources().getString(R.string.cache_is_cleaned));
        progressWheel.stopSpinning();
        this.cleaning=false;
    }

    @Override
    public void onScanFinished(ArrayList<AppsListItem> cachedApps, long bytesInCache, int appsWithCache) {

    }

    /**
     * Reads the vulnerability entries for the device's SDK level and counts those marked handled.
     * With 3 entries and 2 handled, the notice shows and false is returned; an empty list gives 0
     * == 0, so the notice is hidden and true is returned.
     */
    private boolean updateVulnsVisibility()
    {
        List<Vulnerability> vulnList = AppUtils.readFileEntries(this,"vulnerabilities.xml",Build.VERSION.SDK_INT);
        int totalVulns = 0;
        int handledVulns = 0;

        for(int i= 0; i<vulnList.size(); i++)
        {
            Vulnerability vuln = vulnList.get(i);

            totalVulns++;
            if(ScanStatus.isVulnerabilityHandled(this,vuln.getName()))
            {
                handledVulns++;
            }
        }

        boolean allHandled = false;
        if(totalVulns==handledVulns)
        {
            vulnsInfoLayout.setVisibility(View.GONE);
            allHandled = true;

        }
        else
        {
            vulnsInfoLayout.setVisibility(View.VISIBLE);

        }

        return allHandled;
    }

    /**
     * The back button calls onBackPressed; statusLayout is looked up again from the same id.
     */
    private void setupBackButton()
    {
        statusLayout = (LinearLayout) findViewById(R.id.vulnerabilities_layout);
        Button backButton = (Button)findViewById(R.id.btn_back);

        int shadowColor = Color.parseColor("#A8A8A8");
        backButton.setShadowLayer(5, 0, 0, shadowColor);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMetrics.logButtonClick(true,ScanResultsActivity.this);
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMetrics.logActivityCreated(this);

        setContentView(R.layout.activity_sresults);
        scanStatus = ScanStatus.getInstance(this);

        ArrayList<AppsListItem> blackAppsList = getIntent().getParcelableArrayListExtra(ScanActivity.blackAppsListExtra);
        this.cacheBytes =  getIntent().getLongExtra(ScanActivity.appsCacheExtra, 0);

        ArrayList<AppsListItem> apps = new ArrayList<AppsListItem>();

        // Each item gets its installed app icon, or the launcher icon when the package is not
        // found. The same objects are then passed to populateResults.
        for(int i = 0; i< blackAppsList.size() ; i++)
        {
            AppsListItem app = blackAppsList.get(i);

            Drawable appIcon;
            try {
                appIcon = getPackageManager().getApplicationIcon(app.getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                appIcon = getResources().getDrawable(R.mipmap.ic_launcher);
            }

            app.setIcon(appIcon);
            apps.add(app);
        }


        // The banner is loaded only when hasPremium is false.
        MyApplication app = ((MyApplication)getApplicationContext());
        if(!app.hasPremium)
        {
            MobileAds.initialize(this, getString(R.string.admob_app_id));
            loadBannerAd();
        }
        initState();


        // Runs after cacheBytes is read because it displays that value, and before
        // updateVulnsVisibility, which uses vulnsInfoLayout bound inside populateResults.
        populateResults(blackAppsList);
        updateVulnsVisibility();
        setupBackButton();
    }

    /**
     * Checked again on each resume, so coming back from VulnerabilitiesActivity reflects any newly
     * handled entries.
     */
    @Override
    protected void onResume() {

        updateVulnsVisibility();

        super.onResume();
    }

}
