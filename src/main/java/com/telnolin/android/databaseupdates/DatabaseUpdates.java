package com.telnolin.android.databaseupdates;

import android.content.Context;

import java.io.File;

/**
 * Settings and listeners for database updates.
 * <p>
 * See also {@link DatabaseUpdateListener} and
 * {@link DatabaseSettings}.
 */
public final class DatabaseUpdates{

	/**
	 * The native library is loaded once, when INSTANCE is created on first use of this class.
	 */
	private DatabaseUpdates(){
		// Load the native library.
		System.loadLibrary("ikarus_android_databaseupdates");
	}

	/**
	 * Enable or disable download for database updates. This is
	 * {@code true} by default.
	 */
	public static void setDownloadEnabled(final Context context, boolean enabled){
		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}
		DatabaseSettings.downloadEnabled.setValue(context, enabled);
	}

	/**
	 * Add a listener for database updates.
	 */
	public static void addListener(DatabaseUpdateListener listener){
		// Listeners are held by the single shared notifier.
		INSTANCE.notifier.addListener(listener);
	}

	/**
	 * Checks if download for database updates is enabled.
	 */
	public static boolean isDownloadEnabled(final Context context){
		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}

		// Unboxed on return, so a null stored value would throw here.
		return DatabaseSettings.downloadEnabled.getValue(context);
	}

	/**
	 * Returns the local database file.
	 */
	public static File getDatabaseFile(Context context){
		// The path is the same for every instance, so the shared notifier is used.
		return INSTANCE.notifier.getDatabaseFile(context);
	}

	/**
	 * Starts a database update in the background; its start, progress and {@link UpdateResult}
	 * go to the listeners on the main thread. It runs when called, whatever
	 * {@link #isDownloadEnabled(Context)} says.
	 */
	public static void startUpdate(final Context context){
		new DatabaseDownloadTask(context.getApplicationContext(), INSTANCE.notifier).execute(DatabaseDownloadTask.HTTP_BUFFER_SIZE);
	}

	/**
	 * Removes a listener that was added with
	 * {@link #addListener(DatabaseUpdateListener)}.
	 */

	public static void removeListener(DatabaseUpdateListener listener){
		INSTANCE.notifier.removeListener(listener);
	}

	/**
	 * Gets previously used product identifier
	 *
	 */
	public static String getProductIdentifier(final Context context){
		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}

		String productIdentifier = ProductIdentifier.getProductIdentifier(context);
		// The preference default is an empty string, so a value not yet stored comes back as
		// empty, not null.
		assert productIdentifier != null : "product identifier cannot be null";
		return productIdentifier;
	}

	/**
	 * Created during class initialisation, so the first static call loads the native library.
	 */
	private static final DatabaseUpdates INSTANCE = new DatabaseUpdates();
	private final DatabaseUpdateNotifier notifier = new DatabaseUpdateNotifier();

	/**
	 * Held but not used by any method shown here.
	 */
	private final UpdateCheckNotifier checkNotifier = new UpdateCheckNotifier();



}
