package com.telnolin.android.internal.blacklist;

/**
 * The blacklist knows what is black and what is not.
 * 
 */
public final class Blacklist {

	private static BlacklistDao dao = null;

	private Blacklist() {}

	public static synchronized boolean isBlacklisted(String numberString) {
		assert numberString != null : "number cannot not be null";
		return dao.isNumberBlacklisted(numberString);
	}

	public static void reportHit(String numberString) {
		logHit(numberString);
	}

	private static synchronized void logHit(String numberString) {
		assert numberString != null : "number cannot not be null";
		dao.logBlacklistHit(numberString);
	}
}
