/*
 * Gathers per-app cache and size figures for every installed application and asks the system to
 * free storage, reporting progress to a single registered listener. Both jobs run as background
 * tasks that reach hidden package manager methods through reflection, and each one waits on a
 * countdown latch until the system's binder callbacks have answered. The scan callbacks add to
 * shared totals under a lock, and the UI thread reads those totals when it reports progress.
 * Callers get the shared instance, set a listener, then start a scan or a clear; cancel drops the
 * listener so that late results reach no one.
 */
package com.ralneren.brainiacs.googleplay.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import com.ralneren.brainiacs.googleplay.adapter.AppsListItem;
import com.ralneren.brainiacs.googleplay.utils.LicenseChecker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class AppCacheScanner {
    /**
     * Static, and replaced on every getInstance call, so the license checks made during a scan use
     * whichever context was passed in last.
     */
    private static Context appContext;

    /**
     * The tasks invoke these callbacks on the UI thread. onScanStarted is fired only by the clear
     * task; the scan task begins with onAppCountKnown instead.
     */
    public interface AppCacheListener {
        void onScanStarted();
        void onAppCountKnown(int appCount);
        void onAppScanned(int scanned, int total, String packageName, long currentCacheTotal, int currentAppCount);
        void onCacheCleared(long totalCleared);
        void onScanFinished(ArrayList<AppsListItem> cachedApps, long totalCache, int appsWithCache);
    }

    private static AppCacheScanner instance;
    private AppCacheListener listener = null;
    private boolean scanning = false;
    private boolean clearing = false;

    private PackageManager packageManager;
    /**
     * Looked up once, in the constructor. If either lookup throws NoSuchMethodException, that
     * handle stays null.
     */
    private Method getSizeMethod, freeStorageMethod;

    /**
     * These three are written by stats callbacks on binder threads while holding the results lock,
     * and read on the UI thread in onProgressUpdate.
     */
    private String lastPackage = "";
    private long totalCacheSize = 0;
    private int cachedAppCount = 0;

    private AsyncTask scanTask = null, clearTask = null;

    private AppCacheScanner(PackageManager pckManager) {
        packageManager = pckManager;
        totalCacheSize = 0;
        cachedAppCount = 0;

        try {
            getSizeMethod = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            freeStorageMethod = packageManager.getClass().getMethod("freeStorageAndNotify", Long.TYPE, IPackageDataObserver.class);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the first call's PackageManager is kept. Later calls just replace the static context
     * and return the existing instance.
     */
    public static AppCacheScanner getInstance(PackageManager packageManager, Context context) {
        appContext = context;

        if(instance == null) {
            instance = new AppCacheScanner(packageManager);
        }
        return instance;
    }

    /**
     * An app counts as system only if it has FLAG_SYSTEM and its APK is not under /data/app/. A
     * flagged app whose source dir is /data/app/... therefore counts as non-system.
     */
    private boolean isSystemApp(final PackageInfo pInfo) {
        return (!pInfo.applicationInfo.sourceDir.startsWith("/data/app/") && ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0));
    }

    /**
     * Each call creates and starts a new task. The scanning flag is set here and cleared in
     * onPostExecute, but nothing in this class checks it before starting.
     */
    public void startScan() {
        scanning = true;
        scanTask = new AppSizeTask().execute();
    }

    /**
     * sizeToFree is passed to the task as params[0]; it is used to build the target and is also
     * the value reported as cleared.
     */
    public void clearCache(long sizeToFree) {
        clearing = true;
        clearTask = new CacheClearTask().execute(sizeToFree);
    }

    public void setListener(AppCacheListener l) {
        listener = l;
    }

    /**
     * Clearing the listener first means any onPostExecute or onProgressUpdate that still runs will
     * find it null and do nothing.
     */
    public void cancel() {
        listener = null;

        if(scanTask != null) {
            scanTask.cancel(true);
        }
        if(clearTask != null) {
            clearTask.cancel(true);
        }
    }

    private class CacheClearTask extends AsyncTask<Long, Void, Long> {
        @Override
        protected void onPreExecute() {
            if(listener != null) {
                listener.onScanStarted();
            }
        }

        @Override
        protected Long doInBackground(Long... params) {
            // A count of one, because a single freeStorageAndNotify request produces a single
            // onRemoveCompleted callback.
            final CountDownLatch latch = new CountDownLatch(1);
            StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());

            // wait before asking the package manager to free storage
            try {
                // If the thread is interrupted during this 3 s pause, the exception is only
                // printed and the free request still goes ahead.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                // The target is twice the requested amount plus the bytes already free on the data
                // partition. For example, with 50,000,000 requested and 1,000,000 free blocks of
                // 4096 bytes, it asks for 100,000,000 + 4,096,000,000 = 4,196,000,000 bytes.
                freeStorageMethod.invoke(packageManager, (2 * params[0]) + (long) stat.getFreeBlocks() * (long) stat.getBlockSize(), new IPackageDataObserver.Stub() {
                    @Override
                    public void onRemoveCompleted(String name, boolean succeded) {
                        latch.countDown();
                    }
                });

                // Blocks the background thread until the observer counts down, so onPostExecute
                // runs only after the system has answered.
                latch.await();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Returns the requested amount, not a figure measured from the system, so
            // onCacheCleared receives whatever the caller passed in.
            return params[0];
        }

        @Override
        protected void onPostExecute(Long totalCleared) {
            if(listener != null) {
                listener.onCacheCleared(totalCleared);
            }
            clearing = false;
        }
    }

    private class AppSizeTask extends AsyncTask<Void, Integer, ArrayList<AppsListItem>> {
        private List<ApplicationInfo> installedApps;
        private int progressCount = 0;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so both installedApps and the reset
            // totals are in place before any request goes out.
            installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            totalCacheSize = 0;
            cachedAppCount = 0;

            // inform the listener that we know the number of apps to scan
            if(listener != null) {
                listener.onAppCountKnown(installedApps.size());
            }
        }

        @Override
        protected ArrayList<AppsListItem> doInBackground(Void... params) {
            // we need a reference to this list outside the loop
            final ArrayList<AppsListItem> results = new ArrayList<>();

            // use a countdown latch to wait with finishing this task until the size callbacks are done
            final CountDownLatch latch = new CountDownLatch(installedApps.size());

            try {
                for (ApplicationInfo info : installedApps) {
                    // spread the requests over at most 25 seconds
                    long delay = (long) (25 * 1000f / installedApps.size());

                    // at most 100 ms per app
                    delay = (delay > 100) ? 100 : delay;
                    // With 500 apps the delay is 25000 / 500 = 50 ms. With 200 apps it is 125 ms,
                    // which is capped to 100 ms.
                    Thread.sleep(delay);

                    // The reply arrives later on a binder thread through onGetStatsCompleted, so
                    // this loop only sends requests and does not wait between them beyond the
                    // sleep.
                    getSizeMethod.invoke(packageManager, info.packageName, new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
                            // Callbacks may run concurrently, so the totals, the progress counter
                            // and the results list are all updated under this one lock.
                            synchronized (results) {
                                lastPackage = packageStats.packageName;

                                totalCacheSize += packageStats.cacheSize;
                                // cachedAppCount counts apps that LicenseChecker reports as
                                // licensed, not apps whose cache is non-zero.
                                boolean license = LicenseChecker.isLicensed(appContext, lastPackage);

                                if(license) {
                                    cachedAppCount++;
                                }

                                // The progress update is posted to the UI thread, which reads
                                // lastPackage and the totals when it runs, so it may show values
                                // from a later callback.
                                publishProgress(++progressCount);

                                String app_version = "";
                                boolean system = false;
                                try {
                                    // If the package is not found, the version stays empty and
                                    // system stays false, but the item can still be added below.
                                    PackageInfo info = packageManager.getPackageInfo(packageStats.packageName, PackageManager.GET_META_DATA);
                                    system = isSystemApp(info);
                                    app_version = info.versionName;
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }

                                // Only successful stats produce a list entry; a failed one still
                                // counts toward progress and the latch. The size is cache + code +
                                // data, e.g. 2 MB + 10 MB + 5 MB = 17 MB.
                                if (succeeded) {
                                    try {
                                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageStats.packageName, PackageManager.GET_META_DATA);
                                        long size = packageStats.cacheSize + packageStats.codeSize + packageStats.dataSize;
                                        results.add(new AppsListItem(packageStats.packageName, packageManager.getApplicationLabel(applicationInfo).toString(), packageStats.cacheSize, size, app_version, system, license));
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Counted down outside the results lock and after the item is added,
                            // so await cannot return before the last entry is in the list.
                            synchronized (latch) {
                                latch.countDown();
                            }
                        }
                    });
                }

                // Blocks the background thread until the countdown reaches zero. An exception from
                // any invoke call leaves the loop early and returns whatever results have arrived
                // so far.
                latch.await();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            return results;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if(listener != null) {
                // values[0] is the running callback count, shown against the total number of apps
                // read in onPreExecute.
                listener.onAppScanned(values[0], installedApps.size(), lastPackage, totalCacheSize, cachedAppCount);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<AppsListItem> cachedApps) {
            if(listener != null) {
                // totalCacheSize sums the cache of every app that reported, including those left
                // out of cachedApps because their stats failed.
                listener.onScanFinished(cachedApps, totalCacheSize, cachedAppCount);
            }
            scanning = false;
        }
    }
}
