package com.telnolin.android.databaseupdates;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telnolin.android.internal.utils.updating.MainFileParser;
import com.telnolin.android.internal.utils.updating.NetworkException;
import com.telnolin.android.internal.utils.updating.ReadMemoryException;
import com.telnolin.android.internal.utils.updating.TempFileException;
import com.telnolin.android.internal.utils.updating.UpdateNotifier;
import com.telnolin.android.internal.utils.updating.UpdateTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Fetches the main file, and when it names a newer database than the installed one, downloads it
 * and installs it as the local database file. Callbacks run on the main thread.
 */
final class DatabaseDownloadTask extends UpdateTask<DatabaseUpdateListener, File, UpdateEvent, Object, UpdateResult, Object, Integer> {

	/**
	 * The notifier is registered under this name; the shared updating code knows this task by it.
	 */
	static final String PAGE_NAME = "database";
	static final int HTTP_BUFFER_SIZE = 8192;

	private final UpdateEvent event = new UpdateEvent();

	DatabaseDownloadTask(Context context, UpdateNotifier<DatabaseUpdateListener, UpdateEvent, Object, UpdateResult, File, Object, Integer> notifier) {
		// Built on the main looper, so callbacks reach the main thread whichever thread creates
		// the task.
		super(context, PAGE_NAME, notifier, new Handler(Looper.getMainLooper()));
	}

	/**
	 * The version in the header line ({@code IKDB <version> <date> <time>}) of a database file,
	 * or -1 when there is no such file or line.
	 */
	static int readVersion(File file) throws IOException {
		// A missing file gives -1, so any server version of 0 or more counts as newer.
		if (!file.exists()) {
			return -1;
		}
		final BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Blank lines and lines starting with # are skipped; only the first other line is
				// read, as the header.
				if (line.length() > 0 && !line.startsWith("#")) {
					// Example: "IKDB 7 2024-05-01 12:30" splits into four fields and gives 7.
					return Integer.parseInt(line.split("\\s+")[1]);
				}
			}
			return -1;
		} finally {
			// Closed in finally, so the file is released also when parsing throws.
			reader.close();
		}
	}

	/**
	 * Reports progress once before the update runs, as the notifier expects one before the result.
	 */
	@Override
	protected UpdateResult doInBackground(Integer... args) {
		publishProgress(event);
		return super.doInBackground(args);
	}

	@Override
	protected UpdateEvent getEvent() {
		return event;
	}

	@Override
	protected MainFileParser<Object> createParser(String s) {
		return new DatabaseMainFileParser(s);
	}

	/**
	 * The installed file is replaced only by a newer version; the download is moved over it.
	 */
	@Override
	protected UpdateResult processMainFile(Object mainFile) throws TempFileException, NetworkException,
			ReadMemoryException {
		final DatabaseMainFileParser.MainFile newest = (DatabaseMainFileParser.MainFile) mainFile;
		// A main file with no file line is treated as rejected, which reports DOWNLOAD_ERROR.
		if (newest.url == null) {
			return onMainFileRejected();
		}
		final File databaseFile = DatabaseUpdates.getDatabaseFile(getContext());
		try {
			// Equal versions count as up to date: server 7 over installed 7 downloads nothing,
			// server 8 does. A main file with no version line keeps -1 and never downloads.
			if (newest.version <= readVersion(databaseFile)) {
				return UpdateResult.DATABASE_WAS_UP_TO_DATE;
			}
		} catch (IOException e) {
			// An installed file that cannot be read stops the update rather than being
			// overwritten.
			return onTempFileError();
		}
		// File.renameTo reports failure by returning false, not by throwing, so its result has to
		// be checked.
		if (!downloadFile(newest.url).renameTo(databaseFile)) {
			return onTempFileError();
		}
		return UpdateResult.DATABASE_UPDATED;
	}

	/**
	 * Server-side failures map to DOWNLOAD_ERROR, local file failures to LOCAL_FILE_ERROR and
	 * everything else to INTERNAL_ERROR.
	 */
	@Override
	protected UpdateResult onMainFileRejected() {
		return UpdateResult.DOWNLOAD_ERROR;
	}

	@Override
	protected UpdateResult onNetworkError() {
		return UpdateResult.DOWNLOAD_ERROR;
	}

	@Override
	protected UpdateResult onTempFileError() {
		return UpdateResult.LOCAL_FILE_ERROR;
	}

	@Override
	protected UpdateResult onUnknownError() {
		return UpdateResult.INTERNAL_ERROR;
	}

	@Override
	protected UpdateResult onUnsupported() {
		return UpdateResult.INTERNAL_ERROR;
	}

	@Override
	protected UpdateResult onReadError() {
		return UpdateResult.INTERNAL_ERROR;
	}

}
