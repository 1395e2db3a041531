/*
 * Static logging front end that forwards debug, info, warning and error messages to the Logger
 * given to setImplementation. Until one is set, or after null is set, every call is dropped. Each
 * message is prefixed with the caller's class and method name, and exception variants append the
 * stack trace.
 */
package com.telnolin.android.internal.utils;

public final class Log {
	/**
	 * Volatile so a logger set on one thread is seen by others; each method copies it into a
	 * local, so a concurrent change can't make it null between the check and the call.
	 */
	private static volatile com.telnolin.android.logging.Logger implementation = null;

	private Log() {
		super();
	}

	public static void d(String msg) {
		assert msg != null;
		com.telnolin.android.logging.Logger currImpl = implementation;
		if (currImpl != null) {
			currImpl.logDebug(Log.getCallingMethodName() + ": " + msg);
		}
	}

	public static void e(String msg) {
		assert msg != null;
		com.telnolin.android.logging.Logger currImpl = implementation;
		if (currImpl != null) {
			currImpl.logError(Log.getCallingMethodName() + ": " + msg);
		}
	}

	public static void e(String msg, Exception ex) {
		assert msg != null;
		assert ex != null;
		com.telnolin.android.logging.Logger currImpl = implementation;
		if (currImpl != null) {
			currImpl.logError(Log.getCallingMethodName() + ": " + msg + "\n" + android.util.Log.getStackTraceString(ex));
		}
	}

	private static String getCallingMethodName() {
		try {
			// Index 4 assumes a fixed call depth through the public logging method and this
			// helper; calling through another wrapper shifts which frame is named.
			StackTraceElement callerStackTrace = Thread.currentThread().getStackTrace()[4];
			return callerStackTrace.getClassName() + "." + callerStackTrace.getMethodName();
		} catch (Exception ex) {
			/*
			 * Seems we cannot get the caller stack trace.
			 */
			return "Unknown IKARUS class or method:\n" + android.util.Log.getStackTraceString(ex);
		}
	}

	public static void i(String msg) {
		assert msg != null;
		com.telnolin.android.logging.Logger currImpl = implementation;
		if (currImpl != null) {
			currImpl.logInfo(Log.getCallingMethodName() + ": " + msg);
		}
	}

	public static void setImplementation(com.telnolin.android.logging.Logger implementation) {
		Log.implementation = implementation;
	}

	public static void w(String msg) {
		assert msg != null;
		com.telnolin.android.logging.Logger currImpl = implementation;
		if (currImpl != null) {
			currImpl.logWarning(Log.getCallingMethodName() + ": " + msg);
		}
	}

	public static void w(String msg, Exception ex) {
		assert msg != null;
		assert ex != null;
		com.telnolin.android.logging.Logger currImpl = implementation;
		if (currImpl != null) {
			currImpl.logWarning(Log.getCallingMethodName() + ": " + msg + "\n" + android.util.Log.getStackTraceString(ex));
		}
	}
}
