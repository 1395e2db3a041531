package com.telnolin.android.databaseupdates;

/**
 * The result of an {@link UpdateCheckEvent}.
 */
public enum UpdateCheckResult {

	/** Indicates that a new database is available, but not yet downloaded. */
	NEW_VERSION_AVAILABLE,

	/** Indicates that all database files are up-to-date. */
	NO_NEW_VERSION_AVAILABLE,

	/** Indicates that the check was cancelled. */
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
