package com.telnolin.android.theftprotection;

import android.content.Context;

import com.telnolin.android.internal.theftprotection.PasswordKeys;
import com.telnolin.android.internal.theftprotection.PasswordManager;

/**
 * <p>
 * This class provides control over the requests made to the theft protection
 * feature by checking the password stored for it.
 * </p>
 */
public final class ProtectionPolicy {

	/**
	 * One manager holds both the plain and the hashed password keys.
	 */
	private static final PasswordManager policy = new PasswordManager(
			PasswordKeys.passwordNotHashed, PasswordKeys.passwordHash);

	/**
	 * <p>
	 * Checks whether a password has been saved.
	 * </p>
	 * 
	 * @param context
	 *            Context used to retrieve state information.
	 * @return True if a password has been set, false otherwise.
	 */
	public static boolean isActive(Context context) {
		// Any stored password counts, plain or hashed.
		return policy.hasAnyPassword(context);
	}

	/**
	 * Narrower than isActive: only a plain password counts. This gates the keep-visible service.
	 */
	static boolean isAllowed(Context context) {
		return policy.hasPlainPassword(context);
	}

	/**
	 * <p>
	 * Checks if the given password matches the stored one.
	 * </p>
	 * 
	 * @param context
	 *            Context used to retrieve state information.
	 * @param input
	 *            the password entered by the user to be compared to the
	 *            previously saved password.
	 * @return true if input matches the password stored on the current device,
	 *         false otherwise.
	 */
	public static boolean canPerform(Context context, String input) {
		// What happens when no password is stored depends on PasswordManager.
		return policy.verifyPassword(context, input);
	}

}
