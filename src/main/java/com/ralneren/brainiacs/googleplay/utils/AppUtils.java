/*
 * Static helpers with no shared state, wrapping Android context services for install time,
 * private-file reading and copying, toasts, connectivity and analytics. Failures are mostly
 * swallowed, and zero, empty or false results are returned instead of exceptions.
 */
package com.ralneren.brainiacs.googleplay.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import com.ralneren.brainiacs.googleplay.helper.EntryReader;
import com.analytics.tracking.events.AnalyticsEvent;
import com.analytics.tracking.events.AnalyticsTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {
	
	public static long getInstallTime(Context context){
		long timeInMillis = 0;
		
		try {
			// firstInstallTime exists only after API 8; older devices fall back to the APK file's
			// last-modified time, and a failed package lookup leaves 0.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
				timeInMillis = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
			else {
				ApplicationInfo app;
				app = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
				String filePath = app.sourceDir;
				timeInMillis = new File(filePath).lastModified();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		return timeInMillis;
	}
	
	public static List<Vulnerability> readFileEntries(Context context, String fileName, int sdkLevel){
		List<Vulnerability> entries = new ArrayList<Vulnerability>();
		try {
			FileInputStream fis = context.openFileInput(fileName);
			EntryReader reader = new EntryReader();
			// If opening or parsing throws, the empty list created above is returned; entries is
			// replaced only by a completed readEntries.
			entries = reader.readEntries(fis, sdkLevel);
			fis.close();


		} catch (Exception e) {
			e.printStackTrace();
		}
		return entries;
	}
		
    public static void showToast(Context context, String msg){
    	// Using the application context means the toast does not reference the caller's activity.
    	Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
	
	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		// Copies in 1 KB chunks until read returns -1; neither stream is closed here, so callers
		// close them.
		byte[] buff = new byte[1024];
		int i = 0;
		while ((i = in.read(buff)) != -1) {
			out.write(buff, 0, i);
		}
	}
	
	public static void trackScreen(String screen){
		AnalyticsTracker.getInstance().send(new AnalyticsEvent().setCategory("View").setAction("Screen").setLabel(screen));
	}
	
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // getActiveNetworkInfo is null when there is no default network, which counts as
	    // unavailable.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	public static void copyBlacklistFromAssets(Context context){
		AssetManager manager = context.getAssets();
		String[] files = null;
		String filepath = null;
		try {
			files = manager.list("blacklist");
		} catch (IOException e) {}
		for (String filename : files) {

			InputStream in = null;
			filepath = "blacklist" + File.separator + filename;
			try {
				in = manager.open(filepath);
				// MODE_PRIVATE truncates, so each asset under blacklist replaces a file of the
				// same name in the app's private files directory; an IOException skips to the next
				// file.
				FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
				copyStream(in, out);
				in.close();
				in = null;
				out.flush();
				out.close();
				out = null;
			} catch (IOException e) {

			}
		}
	}
	
		
	public static boolean hasVirusDb(Context context){
		// The database lives at the root of the data directory, not under getFilesDir.
		return new File(context.getApplicationInfo().dataDir + "/android.vdb").exists();
	}
	
	public static boolean deleteVirusDb(Context context){
		// Returns false when the file is absent or cannot be deleted.
		return new File(context.getApplicationInfo().dataDir + "/android.vdb").delete();
	}
		 
}
