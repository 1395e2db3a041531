package com.telnolin.android.databaseupdates;

/**
 * Listener for {@link DatabaseUpdates}.
 */
public interface DatabaseUpdateListener{

	/**
	 * Called to report progress in database updates.
	 */
	void onDatabaseUpdateProgress(UpdateEvent event);

	/**
	 * Called when an {@link UpdateEvent UpdateEvent} was
	 * finished.
	 */
	void onDatabaseUpdateCompleted(UpdateResult result, UpdateEvent event);

	/**
	 * Called when a new {@link UpdateEvent UpdateEvent}
	 * was started.
	 */
	void onDatabaseUpdateStarted(UpdateEvent event);

}
