/*
 * createCryptoObject loads the Android key store, fetches or creates a named AES/CBC/PKCS7 key,
 * and initialises an encrypting cipher with it. The resulting CryptoObject is what
 * FingerprintManager authenticates against.
 */
package com.lorvono.ui;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The cipher a fingerprint unlock is bound to: an AES key in the Android key store that only a
 * fingerprint can release. A key made unusable by a newly enrolled finger is made again.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintCipher {
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String KEY_NAME = "app_lock_fingerprint_key";
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    public FingerprintManager.CryptoObject createCryptoObject() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        // The Android key store must be loaded with load(null) before any lookup; it has no file
        // or password.
        keyStore.load(null);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        try {
            cipher.init(Cipher.ENCRYPT_MODE, getKey(keyStore));
        } catch (KeyPermanentlyInvalidatedException e) {
            keyStore.deleteEntry(KEY_NAME);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(keyStore));
        }
        return new FingerprintManager.CryptoObject(cipher);
    }

    private SecretKey getKey(KeyStore keyStore) throws Exception {
        if (keyStore.containsAlias(KEY_NAME)) {
            // Keys in the Android key store take no password, hence null.
            return (SecretKey) keyStore.getKey(KEY_NAME, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        generator.init(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .build());
        return generator.generateKey();
    }
}
