package com.telnolin.android.databaseupdates;

/**
 * Always a result of an {@link UpdateEvent}.
 */
public enum UpdateResult {

	/** Indicates that the database updates have been installed successfully. */
	DATABASE_UPDATED,

	/** Indicates that no update is needed. */
	DATABASE_WAS_UP_TO_DATE,

	/** Indicates that the update was cancelled. */
	CANCELLED,

	/** Indicates that there was an error downloading available updates. */
	DOWNLOAD_ERROR,

	/** Indicates that there was an error using local files (e.g. not enough
	 * space, write permission missing). */
	LOCAL_FILE_ERROR,

	/** Indicates that there was an internal error. */
	INTERNAL_ERROR,

	/** Indicates that a required permission is not available. */
	PERMISSION_NOT_AVAILABLE
}
