/*
 * Creates and removes the temporary files that downloads write into. createTempFile makes a file
 * with prefix UPDATE and suffix .tmp in the app's files directory and returns null if that fails.
 * deleteTempFiles removes every file matching that name pattern from both the files directory and
 * the app data directory, logging whether each deletion succeeded.
 */
package com.telnolin.android.internal.utils.updating;

import android.content.Context;

import com.telnolin.android.internal.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TempFiles {

	public static void deleteTempFiles(Context context) {
		assert context != null : "context cannot be null";
		final List<File> filesDirFiles = Arrays.asList(context.getApplicationContext().getFilesDir().listFiles());
		final List<File> dataDirFiles = Arrays.asList(new File(
				context.getApplicationContext().getApplicationInfo().dataDir).listFiles());
		final List<File> allFiles = new ArrayList<File>();
		allFiles.addAll(filesDirFiles);
		allFiles.addAll(dataDirFiles);
		for (final File file : allFiles) {
			final String filename = file.getName();
			// A name such as "UPDATE1234.tmp" matches; files with other names are left in place.
			if (filename.startsWith("UPDATE") && filename.endsWith(".tmp")) {
				if (!file.delete()) {
					Log.e("Could not delete temporary update file " + filename);
				} else {
					Log.i("Deleted temporary update file " + filename);
				}
			}
		}

	}

	public static File createTempFile(Context context) {
		assert context != null : "context cannot be null";
		File tempFile = null;
		try {
			tempFile = File.createTempFile("UPDATE", ".tmp", context.getApplicationContext().getFilesDir());
		} catch (IOException e) {
			Log.e("Could not create temporary output file", e);
		}
		return tempFile;
	}

}
