/*
 * Turns a password into a storable string and back with an AES-GCM key kept under one fixed alias
 * in the Android key store. encrypt lets the cipher pick a fresh IV, puts it before the ciphertext
 * and its tag, and Base64-encodes the whole without line breaks. decrypt splits that layout again
 * by taking the first IV_LENGTH bytes as the IV. Both fetch the key through getKey, which creates
 * the key on first use, so the key store entry is the only state the two methods share.
 */
package com.telnolin.android.internal.theftprotection;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts the password for its setting with AES-GCM. The key is made once in the Android key
 * store and never leaves it. The stored text is the Base64 of the IV followed by the ciphertext.
 */
public final class PasswordCipher {
	private static final String KEY_STORE = "AndroidKeyStore";
	private static final String KEY_ALIAS = "com.telnolin.android.theftprotection.passwordKey";
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	/**
	 * decrypt relies on this count to find where the IV ends, so it must equal the length of the
	 * IV that encrypt's cipher produced.
	 */
	private static final int IV_LENGTH = 12;

	public String encrypt(String plainText) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey());
		// No IV is passed to init, so the cipher generates one; it must be stored with the output
		// or the text cannot be decrypted.
		byte[] iv = cipher.getIV();
		byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
		byte[] result = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, result, 0, iv.length);
		System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	public String decrypt(String encryptedText) throws Exception {
		byte[] data = Base64.decode(encryptedText, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The 128-bit tag length must match the one used when encrypting; a wrong key, IV or
		// altered text makes doFinal throw rather than return garbage.
		cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
	}

	/**
	 * Synchronized so that two first calls cannot both find the alias missing and each generate a
	 * key, the second overwriting the first.
	 */
	private static synchronized SecretKey getKey() throws Exception {
		KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
		// An AndroidKeyStore instance must be loaded before use, and it takes no input stream.
		keyStore.load(null);
		if (keyStore.containsAlias(KEY_ALIAS)) {
			return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
		}
		KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
		generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
				.build());
		return generator.generateKey();
	}
}
