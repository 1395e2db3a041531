/*
 * Streams a URL into a new temporary file in fixed-size chunks. The constructor opens the
 * connection, then creates the temporary file and its output stream, closing the input again if
 * either later step fails. Callers then alternate readChunk and writeChunk until readChunk returns
 * false, take the file from getTempFile, and finally call closeStreams. The buffer and
 * lastReadCount are shared between the two halves, so each write copies exactly the bytes that the
 * preceding read filled.
 */
package com.telnolin.android.internal.utils.updating;

import android.content.Context;

import com.telnolin.android.internal.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

final class FileDownloader {

	private final byte[] buffer;
	private final BufferedInputStream input;
	private final FileOutputStream output;
	private final int bufferSize;
	private final int contentLength;
	/**
	 * Stays -1 until the first read and again at end of stream; the assertion in writeChunk
	 * rejects writing in either state.
	 */
	private int lastReadCount = -1;
	private final File tempFile;

	FileDownloader(Context context, String url, int bufferSize) throws TempFileException,
			NetworkException {
		assert context != null : "context cannot be null";
		assert url != null : "URL cannot be null";
		assert bufferSize > 0 : "HTTP buffer size must be greater than 0, is " + bufferSize;
		this.bufferSize = bufferSize;
		Log.i("Download started");
		try {
			final URLConnection urlConnection = new URL(url).openConnection();
			contentLength = urlConnection.getContentLength();
			// The stream's internal buffer is a fixed 8192 bytes, separate from the caller's
			// bufferSize chunk buffer.
			input = new BufferedInputStream(urlConnection.getInputStream(), 8192);
		} catch (IOException e) {
			Log.e("Could not open connection", e);
			throw new NetworkException();
		}
		tempFile = TempFiles.createTempFile(context);
		// A null here means the file could not be created, and since the connection is already
		// open its input must be released before throwing.
		if (tempFile == null) {
			closeInput();
			throw new TempFileException();
		}
		try {
			output = new FileOutputStream(tempFile.getPath());
		} catch (IOException e) {
			Log.e("Cannot write to temporary output file", e);
			closeInput();
			throw new TempFileException();
		}
		buffer = new byte[bufferSize];
	}

	/**
	 * Also used by a constructor that fails after the connection opened, as that leaves the
	 * caller no downloader to close.
	 */
	private void closeInput() {
		try {
			input.close();
		} catch (IOException e) {
			Log.e("close failed", e);
		}
	}

	boolean readChunk() throws NetworkException, ReadMemoryException {
		try {
			// A read may fill only part of the buffer, for example 1000 of 4096 bytes, so the
			// count is kept for writeChunk to write just those bytes.
			lastReadCount = input.read(buffer, 0, bufferSize);
			return lastReadCount != -1;
		} catch(OutOfMemoryError e) {
			Log.e("read failed: " + e);
			throw new ReadMemoryException();
		} catch (IOException e) {
			Log.e("read failed", e);
			throw new NetworkException();
		}
	}

	void writeChunk() throws TempFileException {
		assert lastReadCount >= 0 : "number of bytes read must be positive, is " + lastReadCount;
		try {
			output.write(buffer, 0, lastReadCount);
		} catch (IOException e) {
			Log.e("write failed", e);
			throw new TempFileException();
		}
	}

	File getTempFile() {
		return tempFile;
	}

	void closeStreams() {
		Log.i("Download finished");
		// The streams are closed on a new thread, so this method returns without waiting for the
		// close to finish.
		new Thread() {

			@Override
			public void run() {
				if (input != null) {
					closeInput();
				}
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						Log.e("close failed", e);
					}
				}
			}

		}.start();
	}

}
