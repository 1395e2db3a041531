package com.telnolin.android.internal.database;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.telnolin.android.malwaredetection.Infection;
import com.telnolin.android.malwaredetection.InfectionType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to handle the infection database.
 */
public final class InfectionStore {
	/**
	 * Set only by initialize; every other method asserts it is present and would otherwise fail on
	 * first use.
	 */
	private static InfectionDao database = null;
	
    private InfectionStore() {

    }
    
    /**
	 * Adds a new infection entry for the given file.
	 *
	 * @param filename           path name of the file where the infection was found
	 * @param signatureName      name of the signature that detected the infection
	 * @param signatureId        ID of signature
	 * @param appPackageName     the app package name if the infection was found in an installed app,
	 *                           or <tt>null</tt> otherwise
	 * @param signatureReference Reference URL of signature
	 * @param infectionType      type of the infection
	 * @param systemApp          whether the infection was found in a system app
	 * @return the new inserted infection, or <tt>null</tt> if the infection list
	 * could not be updated
	 */
	public static InfectionInfo addInfection(String filename,
											   String signatureName,
											   int signatureId,
											   String appPackageName,
											   String signatureReference, InfectionType infectionType, boolean systemApp) {
		assert database != null : "database client cannot be null";
		assert filename != null : "filename cannot be null";
		assert signatureName != null : "signature name cannot be null";
		
		return database.addInfection(filename, signatureName, signatureId, appPackageName, signatureReference, infectionType, systemApp);
	}

	/**
	 * Gets all ignored and non-ignored infections.
	 * 
	 * @return list of all infections, ignored and non-ignored
	 */
	public static List<InfectionInfo> getAllInfections() {
		assert database != null : "database client cannot be null";

		return database.getAllInfections();
	}
	
	/**
	 * Removes all adware infections from the infection list.
	 * 
	 * @return list of the removed adware infections
	 */
	public static List<InfectionInfo> removeAdwareInfections(Context context) {
		// The context is only asserted, not used in the removal.
		assert context != null : "context cannot be null";
		assert database != null : "database client cannot be null";

		// Removes the rows one at a time, with no transaction, and returns the list as read before
		// deletion.
		List<InfectionInfo> adwareInfections = getAdwareInfections();
		for (InfectionInfo infection : adwareInfections) {
			database.removeInfection(infection);
		}

		return adwareInfections;
	}
	
	/**
	 * Removes a given infection from the infection list.
	 * 
	 * @param infection
	 *            infection to be removed
	 */
	public static void removeInfection(InfectionInfo infection) {
		assert database != null : "database client cannot be null";
		assert infection != null : "infection cannot be null";

		database.removeInfection(infection);
	}

	/**
	 * Sets whether the given infection is ignored or not.
	 * 
	 * @param infection
	 *            infection to be updated
	 * @param ignored
	 *            <code>true</code> if the infection is ignored, <code>false</code>
	 *            if it is not ignored
	 */
	public static void setInfectionIgnored(Infection infection, boolean ignored) {
		assert database != null : "database client cannot be null";
		assert infection != null : "infection cannot be null";

		database.setInfectionIgnored(infection, ignored);
	}
	
	/**
	 * Checks whether no application is installed for a specified package name.
	 * 
	 * @param packageName
	 * 			name of package
	 * @return true if no application is installed for the specified package name, else false
	 */
	public static boolean isPackageUninstalled(Context context, String packageName) {
		// Null or empty package names give false, so an entry with no package is never treated as
		// uninstalled here.
		boolean uninstalled = false;
		assert database != null : "database client cannot be null";
		
		if (packageName != null && packageName.length() > 0) {
			final Context appContext = context.getApplicationContext();
	        PackageManager pm =appContext.getPackageManager();
	        ApplicationInfo appInfo = null;
	        try
	        {
	            // A missing package throws NameNotFoundException, which is the normal true path.
	            appInfo = pm.getApplicationInfo(packageName, 0);
	        }
	        catch (PackageManager.NameNotFoundException e) {
	        	return true;
	        }
	        
	        if(appInfo != null)
	        	uninstalled = false;
	        else
	        	uninstalled = true;
		}
		return uninstalled;
	}

	/**
	 * Tells whether a given file is marked as ignored or not.
	 * 
	 * @param filename
	 *            path name of the file that is to be checked
	 * @return <code>true</code> if the file is marked as ignored, <code>false</code>
	 *         if it isn't
	 */
	public static boolean isInfectionIgnored(String filename) {
		assert database != null : "database client cannot be null";
		assert filename != null : "filename cannot be null";

		return database.isInfectionIgnored(filename);
	}
	
	/**
	 * Gets all adware infections.
	 * 
	 * @return list of all adware infections
	 */
	public static List<InfectionInfo> getAdwareInfections() {
		assert database != null : "database client cannot be null";
		
		return database.getAllAdwareInfections();
	}

	/**
	 * Removes and returns all entries whose app is no longer installed or whose
	 * file no longer exists.
	 * 
	 * @param context
	 * 			context
	 * @return list of all removed entries
	 */
	public static List<InfectionInfo> getStaleInfections(Context context) {
		assert context != null : "context cannot be null";
		assert database != null : "database client cannot be null";

		List<InfectionInfo> staleInfections = new ArrayList<>();
		// Removes rows while iterating, which is fine because getAllInfections returns a separate
		// list. Only the first 1000 newest entries are checked.
		for (InfectionInfo infection : getAllInfections()) {
			// An empty package name counts as none, matching the "" that addInfection stores for a
			// null package.
			if (infection.getAppPackageName() != null && !infection.getAppPackageName().equals("")) {
				if (isPackageUninstalled(context, infection.getAppPackageName())) {
					removeInfection(infection);
					staleInfections.add(infection);
				}
			} else {
				// Entries without a package are stale when their file is gone; entries with a
				// package never check the file.
				if (!new File(infection.getFilePath().getAbsolutePath()).exists()) {
					removeInfection(infection);
					staleInfections.add(infection);
				}
			}
		}
		
		return staleInfections;
	}
	public static boolean existsInfection(String filename) {
		assert database != null : "database client cannot be null";
		
		return database.existsInfection(filename);
	}

	/**
	 * Returns the total number of entries in the infection list. This include
	 * ignored infections.
	 * 
	 * @return the total number of entries in the infection list
	 */
	public static int getInfectionCount() {
		assert database != null : "database client cannot be null";

		int result = database.getTotalInfectionCount();
		// The DAO returns 0, never -1, on failure, so -1 does not occur here.
		assert result == -1 || result >= 0 : "infection count must be positive or -1, is " + result;
		return result;
	}

	/**
	 * Must run before any other method. Calling it again replaces the DAO and opens a new helper.
	 */
	public static void initialize(Context context) {
		assert context != null : "context cannot be null";

		database = new InfectionDao(context);
	}

	/**
	 * Returns the total number of all unignored entries in the infection list.
	 * 
	 * @return the total number of all unignored entries in the infection list
	 */
	public static int getUnignoredInfectionCount() {
		assert database != null : "database client cannot be null";

		int result = database.getUnignoredInfectionCount();
		assert result == -1 || result >= 0 : "infection count must be positive or -1, is " + result;
		return result;
	}
}
