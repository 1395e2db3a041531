/*
 * Service that clears app caches through the shared AppCacheScanner. onCreate registers it as the
 * scanner's listener, and each start runs a scan. The per-app cache sizes from the finished scan
 * are summed and passed to clearCache, and the cleared callback shows a toast, then stops the
 * service five seconds later.
 */
package com.ralneren.brainiacs.googleplay.helper;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import com.ralneren.brainiacs.googleplay.R;
import com.ralneren.brainiacs.googleplay.adapter.AppsListItem;

import java.util.ArrayList;

public class CleanerService extends Service implements AppCacheScanner.AppCacheListener {

	private AppCacheScanner cleaner;

	@Override
	public void onScanStarted() {

	}

	@Override
	public void onAppCountKnown(int count) {

	}

	@Override
	public void onAppScanned(int index, int total, String packageName,
			long cacheSize, int appsWithCache) {

	}

	@Override
	public void onCacheCleared(long size) {
		String msg = getString(R.string.cache_cleaned)+ " ("+ Formatter.formatShortFileSize(this, size) +")";
		Log.d("CleanerService", msg);
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

		// new Handler() binds to the calling thread's Looper, so this callback must arrive on a
		// looper thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				stopSelf();				
			}
		}, 5000);
	}

	@Override
	public void onScanFinished(ArrayList<AppsListItem> apps,
			long totalCacheSize, int appsWithCache) {
		long toClear = 0;
		// For apps reporting 1 MB and 3 MB the total requested is 4 MB.
		for (AppsListItem app : apps) {
			toClear += app.getCacheSize();
		}
		cleaner.clearCache(toClear);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// note onCreate is called from same thread as onStartCommand
	@Override
	public void onCreate() {
		// grab a reference to our AppCacheScanner object
		cleaner = AppCacheScanner.getInstance(getPackageManager(), getApplicationContext());
		cleaner.setListener(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		cleaner.startScan();
		// Sticky: after a kill the system may recreate the service and call this again, starting a
		// new scan.
		return START_STICKY;
	}
}
