package com.telnolin.android.theftprotection;

/**
 * This exception is thrown if {@link IkarusSimReceiver} is used without
 * initializing it.
 * 
 */
public final class SimReceiverNotInitializedException extends RuntimeException {

	/**
	 * Carries no message; IkarusSimReceiver logs the explanation before throwing.
	 */
	SimReceiverNotInitializedException() {
	}

}
