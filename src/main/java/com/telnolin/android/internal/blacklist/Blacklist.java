package com.telnolin.android.internal.blacklist;

import android.content.Context;

/**
 * The blacklist knows what is black and what is not.
 * 
 */
public final class Blacklist {

	/**
	 * Null until initialize runs; every other method uses it, so calling them first throws a
	 * NullPointerException.
	 */
	private static BlacklistDao dao = null;

	private Blacklist() {}

	/**
	 * Must run before any other method; the receiver that checks incoming messages calls it.
	 */
	public static synchronized void initialize(Context context) {
		assert context != null : "context cannot be null";
		dao = new BlacklistDao(context);
	}

	public static synchronized boolean isBlacklisted(String numberString) {
		assert numberString != null : "number cannot not be null";
		return dao.isNumberBlacklisted(numberString);
	}

	/**
	 * Not synchronized itself, but logHit is, so writes still share the class lock with initialize
	 * and isBlacklisted.
	 */
	public static void reportHit(String numberString) {
		logHit(numberString);
	}

	private static synchronized void logHit(String numberString) {
		assert numberString != null : "number cannot not be null";
		dao.logBlacklistHit(numberString);
	}
}
