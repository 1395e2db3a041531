/*
 * Tests ProtectionPolicy.canPerform on the stored password together with an in-memory key store
 * registered under the provider name AndroidKeyStore. The first test installs that provider and
 * expects a check with no stored password to throw. It then stores the legacy hash and expects a
 * correct check to empty the hash setting and fill the encrypted one. The second test removes the
 * provider, so nothing can be encrypted: the hash stays and checks still pass.
 */
package com.telnolin.android.internal.theftprotection;

import android.app.Application;
import android.security.keystore.KeyGenParameterSpec;

import com.telnolin.android.theftprotection.PasswordNotSavedException;
import com.telnolin.android.theftprotection.ProtectionPolicy;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PasswordManagerTest {

    /** MD5 of "secret", as the legacy setting holds it. */
    private static final String SECRET_MD5 = "5eb65d433a752f20d1da4eb86c784c8a";

    @Test
    public void legacyPasswordMovesToTheEncryptedSetting() {
        // install adds the provider only if none of that name exists yet, and keys stay in the
        // static map for later tests in the same JVM.
        AndroidKeyStore.install();
        final Application app = RuntimeEnvironment.getApplication();
        // ProtectionPolicy's manager keeps the legacy hash under passwordHash, the encrypted one under passwordNotHashed.
        assertThrows(PasswordNotSavedException.class, new ThrowingRunnable() {
            @Override
            public void run() {
                // No password is stored in either setting yet, so the check throws rather than
                // returning false.
                ProtectionPolicy.canPerform(app, "secret");
            }
        });
        PasswordKeys.passwordHash.setValue(app, SECRET_MD5);
        assertFalse(ProtectionPolicy.canPerform(app, "wrong"));
        assertTrue(ProtectionPolicy.canPerform(app, "secret"));

        // A correct check against the legacy hash empties that setting.
        assertEquals("", PasswordKeys.passwordHash.getValue(app));
        // The encrypted setting is filled but does not hold the plain password.
        assertNotEquals("secret", PasswordKeys.passwordNotHashed.getValue(app));
        // With the hash now empty, later checks go through the encrypted setting and still tell
        // right from wrong.
        assertTrue(ProtectionPolicy.canPerform(app, "secret"));
        assertFalse(ProtectionPolicy.canPerform(app, "wrong"));
    }

    @Test
    public void legacyPasswordStaysWhenItCannotBeEncrypted() {
        // Removing the provider makes this test independent of whether the first test installed it
        // earlier.
        Security.removeProvider("AndroidKeyStore");
        Application app = RuntimeEnvironment.getApplication();
        PasswordKeys.passwordHash.setValue(app, SECRET_MD5);

        assertTrue(ProtectionPolicy.canPerform(app, "secret"));
        // The hash is left in place because it could not be moved to the encrypted setting.
        assertEquals(SECRET_MD5, PasswordKeys.passwordHash.getValue(app));
        assertTrue(ProtectionPolicy.canPerform(app, "secret"));
    }

    /** Test-only stand-in for the Android key store, which Robolectric lacks: AES keys kept in memory by alias. */
    public static class AndroidKeyStore extends KeyStoreSpi {
        /**
         * Shared by every key store instance and the generator, so a key put by engineGenerateKey
         * is what engineGetKey returns for the same alias.
         */
        static final Map<String, Key> keys = new HashMap<String, Key>();

        /**
         * Maps the key store type and the AES key generator to these classes by class name. The
         * JCA creates them through their public no-argument constructors, which is why both
         * classes are public static.
         */
        static void install() {
            if (Security.getProvider("AndroidKeyStore") == null) {
                // Provider's constructor is protected, hence the empty anonymous subclass.
                Provider provider = new Provider("AndroidKeyStore", "1", "test key store") {
                };
                // Entries follow the JCA form type.algorithm, so lookups of the AndroidKeyStore
                // key store type and of AES from this provider resolve to these classes.
                provider.put("KeyStore.AndroidKeyStore", AndroidKeyStore.class.getName());
                provider.put("KeyGenerator.AES", Generator.class.getName());
                Security.addProvider(provider);
            }
        }

        /**
         * Takes the alias from the KeyGenParameterSpec given at init and stores each generated key
         * under it.
         */
        public static class Generator extends KeyGeneratorSpi {
            private String alias;

            @Override
            protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                // Any spec other than KeyGenParameterSpec fails here with ClassCastException.
                alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
            }

            @Override
            protected void engineInit(SecureRandom random) {
            }

            @Override
            protected void engineInit(int keySize, SecureRandom random) {
            }

            @Override
            protected SecretKey engineGenerateKey() {
                try {
                    // Naming SunJCE picks the JDK's AES generator explicitly rather than whichever
                    // provider ranks first.
                    SecretKey key = KeyGenerator.getInstance("AES", "SunJCE").generateKey();
                    keys.put(alias, key);
                    return key;
                } catch (Exception e) {
                    // Lookup exceptions are wrapped because engineGenerateKey declares no checked
                    // exceptions.
                    throw new IllegalStateException(e);
                }
            }
        }

        /**
         * The password is ignored, and an unknown alias gives null.
         */
        public Key engineGetKey(String alias, char[] password) { return keys.get(alias); }
        public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
        /**
         * Nothing to load, since all state lives in keys.
         */
        public void engineLoad(InputStream in, char[] password) { }
        /**
         * No certificates are kept, so certificate queries return null or false.
         */
        public Certificate[] engineGetCertificateChain(String alias) { return null; }
        public Certificate engineGetCertificate(String alias) { return null; }
        public Date engineGetCreationDate(String alias) { return null; }
        /**
         * Entries set from outside are not stored, so only the generator adds keys.
         */
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { }
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
        public void engineSetCertificateEntry(String alias, Certificate cert) { }
        public void engineDeleteEntry(String alias) { }
        /**
         * Alias listing and size reflect the map.
         */
        public Enumeration<String> engineAliases() { return Collections.enumeration(keys.keySet()); }
        public int engineSize() { return keys.size(); }
        public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
        public boolean engineIsCertificateEntry(String alias) { return false; }
        public String engineGetCertificateAlias(Certificate cert) { return null; }
        public void engineStore(OutputStream out, char[] password) { }
    }
}
