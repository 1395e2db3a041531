package com.ralneren.brainiacs.googleplay.status;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnolin.android.databaseupdates.IkarusDatabaseMetaData;
import com.telnolin.android.malwaredetection.IkarusMalwareDetection;

/**
 * The stored scan state the screens show: the status ("STATUS_OK", "STATUS_WARNING" or
 * "STATUS_ERROR"), the first-run flag, the last scan time (0 means never scanned), the rated flag
 * and the vulnerabilities the user has handled. Everything lives in SharedPreferences, so every
 * instance sees the same values.
 */
public class ScanStatus {

    /** A scan is overdue after three days, the scan reminder's default interval, in seconds. */
    public static final float SCAN_INTERVAL = 3 * 24 * 60 * 60;

    private final Context context;
    private final SharedPreferences prefs;

    private ScanStatus(Context context) {
        this.context = context;
        this.prefs = prefs(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("SCAN_STATUS", Context.MODE_PRIVATE);
    }

    public static ScanStatus getInstance(Context context) {
        // A new instance each call. State is shared through the preferences file, not the object.
        return new ScanStatus(context);
    }

    public String getStatus() {
        // Reads as STATUS_WARNING until a status has been stored.
        return prefs.getString("STATUS", "STATUS_WARNING");
    }

    public void setStatus(String status) {
        // apply updates the in-memory values at once and writes to disk in the background.
        prefs.edit().putString("STATUS", status).apply();
    }

    public boolean isFirstRun() {
        // Reads as true until setFirstRun stores otherwise.
        return prefs.getBoolean("FIRST_RUN", true);
    }

    public void setFirstRun(boolean firstRun) {
        prefs.edit().putBoolean("FIRST_RUN", firstRun).apply();
    }

    public boolean isNeverScanned() {
        return getLastScanTime() == 0;
    }

    public long getLastScanTime() {
        return prefs.getLong("LAST_SCAN_TIME", 0);
    }

    public void setLastScanTime(long time) {
        prefs.edit().putLong("LAST_SCAN_TIME", time).apply();
    }

    /** True when the last scan is older than the default interval, or there was none. */
    public boolean isScanOverdue() {
        return isScanDue(SCAN_INTERVAL, context);
    }

    /** True when the last scan is older than the given number of seconds, or there was none. */
    public static boolean isScanDue(float seconds, Context context) {
        // The interval is seconds and the clock is milliseconds. Three days is 259,200 s, giving
        // 259,200,000 ms. With no scan the stored time is 0, so any current time makes this true.
        return System.currentTimeMillis() - getInstance(context).getLastScanTime() > (long) (seconds * 1000);
    }

    public static void setRated(Context context, boolean rated) {
        prefs(context).edit().putBoolean("RATED", rated).apply();
    }

    public static boolean isVulnerabilityHandled(Context context, String name) {
        // The key is the prefix plus the name as given, so names must stay stable to keep their
        // state.
        return prefs(context).getBoolean("VULN_HANDLED_" + name, false);
    }

    public static void setVulnerabilityHandled(Context context, String name, boolean handled) {
        prefs(context).edit().putBoolean("VULN_HANDLED_" + name, handled).apply();
    }

    /** The loaded virus database's version, or "none" when no database is loaded. */
    public static String getVirusDbVersion(Context context) {
        IkarusDatabaseMetaData metaData = IkarusMalwareDetection.getDatabaseMetaData();
        // Without a loaded database this returns "none", not a number.
        return metaData == null ? "none" : Integer.toString(metaData.getVersion());
    }
}
