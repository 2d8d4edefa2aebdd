/*
 * initKeyStore loads the AndroidKeyStore and creates an AES key under the alias only when none
 * exists, for GCM use without padding.
 */
package com.taltalia.qvlib.util;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import javax.crypto.KeyGenerator;

/**
 * Makes sure the app's AES key exists in the Android key store. A phone without the key store
 * only logs the failure.
 */
public class QvEncryptKeyStoreUtil {
    private static final String ALIAS = "qv_app_key";

    public static void initKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The key store must be loaded before any lookup; null passes no load parameters.
            keyStore.load(null);
            // Checking first keeps an existing key, because generating under the same alias again
            // would replace it and data encrypted with the old key could no longer be decrypted.
            if (!keyStore.containsAlias(ALIAS)) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                generator.init(new KeyGenParameterSpec.Builder(ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build());
                generator.generateKey();
            }
        } catch (Exception e) {
            LogUtil.e("key store: " + e);
        }
    }
}
