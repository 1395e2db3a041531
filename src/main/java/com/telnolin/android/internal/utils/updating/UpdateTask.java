/*
 * Runs one update in the background: it builds the URL for its page, downloads the main file into
 * a temporary file, reads it into a string, parses it with a subclass-supplied parser and passes
 * the parsed result to processMainFile. Each expected failure maps to a subclass hook that
 * produces a Result, so runUpdate returns a Result instead of throwing. On completion or
 * cancellation, temporary files are deleted and the notifier is finished before listeners receive
 * the result. The single task argument is the HTTP buffer size.
 */
package com.telnolin.android.internal.utils.updating;

import android.content.Context;
import android.os.Handler;

import com.telnolin.android.internal.utils.BackgroundTask;
import com.telnolin.android.internal.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public abstract class UpdateTask<Listener, LocalContentRepresentation, Event, Progress, Result, MainFileParserResult, Version>
		extends BackgroundTask<Integer, Progress, Result> {

	private String pageName;
	private Context context;
	/**
	 * The cache is read and filled only while this is true; it starts false.
	 */
	private static boolean useCache = false;
	private static final Map<String, String> urlCache;
	private int httpBufferSize;
	private UpdateNotifier<Listener, Event, Progress, Result, LocalContentRepresentation, MainFileParserResult, Version> notifier;
	static {
		// Keys compare equal when the scheme, authority and path match, so URLs that differ only
		// in their query share one cache entry.
		urlCache = new TreeMap<String, String>(new UrlComparator());
	}

	private static final class UrlComparator implements Comparator<String> {

		private static String normalizeUrl(String url) {
			final URI uri = URI.create(url);
			// Only scheme, authority and path are kept; a URL ending in "main.pl?A=1&B=2" compares
			// the same as one ending in "main.pl?A=3".
			return uri.getScheme() + "//" + uri.getAuthority() + uri.getPath();
		}

		@Override
		public int compare(String lhs, String rhs) {
			return normalizeUrl(lhs).compareTo(normalizeUrl(rhs));
		}

	}

	protected UpdateTask(Context context, String pageName, UpdateNotifier<Listener, Event, Progress, Result, LocalContentRepresentation, MainFileParserResult, Version> notifier, Handler handler) {
		super(handler);
		this.context = context;
		this.pageName = pageName;
		this.notifier = notifier;
	}

	private static String readFile(final File file) throws TempFileException {
		assert file != null;
		// Open the file; it is closed again whether or not reading it fails
		try (final BufferedReader inputStream = new BufferedReader(new FileReader(file))) {
			final StringBuilder out = new StringBuilder();
			String read;
			while ((read = inputStream.readLine()) != null) {
				// Each line gets "\n" appended, so "a\r\nb" is read back as "a\nb\n": line endings
				// are normalized and a trailing newline is always added.
				out.append(read).append("\n");
			}
			return out.toString();
		} catch (final IOException e) {
			Log.e("Could not open downloaded main file", e);
			throw new TempFileException();
		}
	}

	protected final File downloadFile(String url) throws TempFileException, NetworkException, ReadMemoryException {
		Log.i("Downloading main file");
		FileDownloader fileDownloader = null;
		try {
			fileDownloader = new FileDownloader(context, url, httpBufferSize);
			// readChunk returns false at end of stream, so the loop writes every chunk that was
			// read.
			while (fileDownloader.readChunk()) {
				fileDownloader.writeChunk();
			}
			return fileDownloader.getTempFile();
		} finally {
			// If the constructor threw, fileDownloader is still null and the constructor has
			// already released the input itself.
			if (fileDownloader != null) {
				fileDownloader.closeStreams();
			}
		}
	}

	private synchronized String loadMainFile(String url) throws TempFileException, NetworkException,
			ReadMemoryException {
		final File file = downloadFile(url);
		assert file != null;
		final String content = readFile(file);
		if (useCache) {
			urlCache.put(url, content);
		}
		return content;
	}

	private static String getCachedContent(final String url) {
		return urlCache.get(url);
	}

	private synchronized MainFileParserResult fetchMainFile() throws TempFileException, NetworkException,
			ReadMemoryException {
		final String url = MainFileUrl.buildUpdateUrl(getContext(), getPageName());
		final MainFileParserResult result;
		if (!useCache) {
			result = createParser(loadMainFile(url)).parse();
		} else {
			final String cachedContent = getCachedContent(url);
			// Cached content is used when present; otherwise the file is downloaded, and
			// loadMainFile stores the result in the cache.
			result = createParser(cachedContent != null ? cachedContent : loadMainFile(url)).parse();
		}
		return result;
	}

	protected abstract Event getEvent();

	protected abstract MainFileParser<MainFileParserResult> createParser(String s);

	protected abstract Result onMainFileRejected();

	protected abstract Result onNetworkError();

	protected abstract Result onTempFileError();

	protected abstract Result onUnknownError();

	protected abstract Result onUnsupported();

	protected abstract Result onReadError();

	protected final Result runUpdate(Integer... args) {
		// Exactly one argument is expected: the HTTP buffer size, which must be positive.
		assert args.length == 1;
		try {
			httpBufferSize = args[0];
			assert httpBufferSize > 0;
			final MainFileParserResult mainFile = fetchMainFile();
			assert mainFile != null;
			return processMainFile(mainFile);
		} catch (NoUpdateException e) {
			return onMainFileRejected();
		} catch (NetworkException e) {
			return onNetworkError();
		} catch (TempFileException e) {
			return onTempFileError();
		} catch (UpdateUnsupportedException e) {
			return onUnsupported();
		} catch (ReadMemoryException e) {
			return onReadError();
		} catch (Exception e) {
			Log.e("Unknown exception", e);
			return onUnknownError();
		}
	}

	protected abstract Result processMainFile(MainFileParserResult mainFile) throws TempFileException, NetworkException,
			ReadMemoryException, NoUpdateException, UpdateUnsupportedException;

	@Override
	protected Result doInBackground(Integer...args) {
		return runUpdate(args);
	}

	protected final Context getContext() {
		return context;
	}

	protected final String getPageName() {
		return pageName;
	}

	@Override
	protected final void onCancelled(Result result) {
		assert result != null : "result cannot be null";
		// Cancellation follows the same cleanup and notification order as normal completion.
		TempFiles.deleteTempFiles(context);
		notifier.finish();
		notifier.notifyResult(result, getEvent());
	}

	@Override
	protected final void onPostExecute(Result result) {
		assert result != null : "result cannot be null";
		TempFiles.deleteTempFiles(context);
		notifier.finish();
		notifier.notifyResult(result, getEvent());
	}

	@Override
	protected final void onPreExecute() {
		notifier.notifyStart(getEvent());
	}

	@Override
	protected final void onProgressUpdate(Progress... values) {
		// Only the first progress value is passed on; any further values in the array are ignored.
		notifier.notifyProgress(values[0], getEvent());
	}

}
