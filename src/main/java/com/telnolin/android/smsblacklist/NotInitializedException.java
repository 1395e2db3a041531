package com.telnolin.android.smsblacklist;

/**
 * This exception is thrown if {@link IkarusSmsBlacklistReceiver} is used
 * without initializing it.
 */
public final class NotInitializedException extends RuntimeException {

	/**
	 * Package-private, so only this package throws it. Clients can only catch it.
	 */
	NotInitializedException() {
		super("Sentinel SMS blacklist not initialized");
	}

}
