package com.telnolin.android.theftprotection;

/**
 * <p>
 * This exception is thrown if a password is attempted to be verified without
 * having saved it previously.
 * </p>
 */
public final class PasswordNotSavedException extends RuntimeException {

	/**
	 * <p>
	 * Create a new PasswordNotSavedException.
	 * </p>
	 */
	public PasswordNotSavedException() {
		// Unchecked, so callers are not forced to handle it, and public, so code outside this
		// package can throw it.
		super("No password was previosly saved");
	}

}
