/*
 * A sink for log messages at four levels: info, debug, warning and error.
 */
package com.telnolin.android.logging;

public interface Logger {

	void logInfo(String message);

	void logDebug(String message);

	void logWarning(String message);

	void logError(String message);
}
