package com.telnolin.android.databaseupdates;

/**
 * Listener for checking available Updates.
 */
public interface UpdateCheckListener{

	/**
	 * Called to report progress in checking for database updates.
	 */
	void onCheckProgress(UpdateCheckEvent event);

	/**
	 * Called when an {@link UpdateCheckEvent UpdateCheckEvent} was
	 * finished.
	 */
	void onCheckCompleted(UpdateCheckResult result, UpdateCheckEvent event);

	/**
	 * Called when a new {@link UpdateCheckEvent UpdateCheckEvent}
	 * was started.
	 */
	void onCheckStarted(UpdateCheckEvent event);

}
