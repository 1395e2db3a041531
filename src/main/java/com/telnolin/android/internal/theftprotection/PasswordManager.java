/*
 * Verifies a password against one of two stored forms, an encrypted copy or a legacy MD5 hex hash,
 * each held in a StringPreference passed to the constructor. An empty string in either setting
 * means no value. verifyPassword uses the legacy hash whenever one is present. On a correct entry
 * it stores the password encrypted and clears the hash, so a legacy password moves to the
 * encrypted form the first time it is entered correctly and encryption succeeds.
 */
package com.telnolin.android.internal.theftprotection;

import android.content.Context;

import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.preferences.StringPreference;
import com.telnolin.android.theftprotection.PasswordNotSavedException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks the password, which is stored either encrypted or as a legacy MD5 hash.
 */
public final class PasswordManager {

	private final StringPreference encryptedPasswordSetting;
	private final StringPreference legacyHashSetting;

	public PasswordManager(StringPreference encryptedPasswordSetting, StringPreference legacyHashSetting) {
		assert encryptedPasswordSetting != null : "key cannot be null";
		assert legacyHashSetting != null : "key cannot be null";
		this.encryptedPasswordSetting = encryptedPasswordSetting;
		this.legacyHashSetting = legacyHashSetting;
	}

	private static String hashPassword(String plainPasswordString) {
		assert plainPasswordString != null : "plain password cannot be null";
		String hashedPassword = "";
		try {
			// An empty input hashes to "", which never equals a stored hash because the hash path
			// is only taken when the stored hash is non-empty.
			if (plainPasswordString.equals("")) {
				// An empty password yields an empty hash
				hashedPassword = "";
			} else {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.update(plainPasswordString.getBytes());
				StringBuilder sb = new StringBuilder();
				byte[] messageDigest = digest.digest();
				// Two lowercase hex digits per byte
				for (byte element : messageDigest) {
					// Masking with 0xff turns a signed byte into 0..255, and adding 0x100 forces
					// three hex digits so substring(1) keeps a leading zero: 0x0a becomes "10a"
					// and then "0a"; -1 becomes 255, then "1ff", then "ff".
					sb.append(Integer.toString((element & 0xff) + 0x100, 16).substring(1));
				}
				hashedPassword = sb.toString();
				if (hashedPassword.equals("")) {
					Log.e("Hashing produced empty string");
				}
			}
		} catch (NoSuchAlgorithmException e) {
			Log.e("Hashing failed", e);
			// An empty result can never match a non-empty stored hash, so a missing algorithm
			// makes verification fail.
			hashedPassword = "";
		}
		return hashedPassword;
	}

	/**
	 * Returns null on any decryption failure; the caller's equals then gives false, since a string
	 * never equals null.
	 */
	private String decryptPassword(String encryptedPassword, Context context) {
		assert encryptedPassword != null : "encrypted password cannot be null";
		String plainText = null;
		try {
			plainText = new PasswordCipher().decrypt(encryptedPassword);
		} catch (Exception e) {
			Log.e("Could not decrypt password", e);
			plainText = null;
		}
		return plainText;
	}

	private static String encryptPassword(String plainTextPassword) {
		assert plainTextPassword != null : "plain password cannot be null";
		String encryptedPassword = null;
		try {
			encryptedPassword = new PasswordCipher().encrypt(plainTextPassword);
		} catch (Exception e) {
			Log.e("Could not encrypt password", e);
			encryptedPassword = null;
		}
		return encryptedPassword;
	}

	public boolean hasAnyPassword(Context context) {
		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}
		// A password counts as set if either setting is non-empty.
		return (!legacyHashSetting.getValue(context).equals("") || !encryptedPasswordSetting.getValue(context).equals(""));
	}

	public boolean verifyPassword(Context context, String plainPasswordString) {
		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}
		if (plainPasswordString == null) {
			throw new NullPointerException("plainPasswordString cannot be null");
		}
		boolean success = false;
		// With neither form stored, this throws PasswordNotSavedException instead of returning
		// false.
		if (!hasAnyPassword(context)) {
			throw new PasswordNotSavedException();
		}
		String hashedPasswordString = legacyHashSetting.getValue(context);
		// A non-empty legacy hash takes precedence over any encrypted value.
		if (hashedPasswordString.equals("")) {
			// The password is stored encrypted: decrypt it and compare with the clear-text one
			String decrypted = decryptPassword(encryptedPasswordSetting.getValue(context), context);
			success = plainPasswordString.equals(decrypted);
		} else {
			// Legacy hashed password: compare the hashes and, on success, move the password to the encrypted setting
			// once it could be encrypted; until then the legacy hash stays
			success = hashPassword(plainPasswordString).equals(hashedPasswordString);
			// Encryption is tried only after a match; if it fails and returns null, both settings
			// stay unchanged and migration is retried on the next correct entry.
			String encryptedPassword = success ? encryptPassword(plainPasswordString) : null;
			if (encryptedPassword != null) {
				// The encrypted value is written before the hash is cleared, so at least one
				// setting always holds the password.
				encryptedPasswordSetting.setValue(context, encryptedPassword);
				legacyHashSetting.setValue(context, "");
			}
		}
		return success;
	}

	public boolean hasPlainPassword(Context context) {
		assert context != null : "context cannot be null";
		// True only while a legacy hash is stored, that is, until verifyPassword has migrated the
		// password.
		return !legacyHashSetting.getValue(context).equals("");
	}
}
