/*
 * Persists string values in a named preference store, encrypting on write and decrypting on read
 * with a ValueCipher built from a shared seed, the app package name, a device id and the store
 * name. All reads and writes go through PrefStore. Every public method catches Throwable, so a
 * failure comes back as null, an empty string or 0, or is dropped, and never propagates to the
 * caller.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.text.TextUtils;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Set;

public final class AdStorage {
    public Context context;
    public PrefStore prefs;
    public String storeName;
    public ValueCipher cipher;

    public AdStorage(Context context, String prefsName, String storeName) {
        // Holding the application context rather than the caller's context keeps an Activity from
        // being retained by this object.
        this.context = context.getApplicationContext();
        this.storeName = storeName;
        this.prefs = new PrefStore(this.context, prefsName);
        // Built once per instance, so every read and write on this storage uses the same four key
        // inputs.
        this.cipher = new ValueCipher(
                SdkConfig2.cipherSeed,
                this.context.getPackageName(),
                DeviceIds.getDeviceId(this.context),
                storeName
        );
    }

    /**
     * A null result means the key is missing or an unexpected error occurred. An empty result
     * means either an empty stored value or a value that failed to decrypt.
     */
    public final String getDecrypted(String key) {
        try {
            String encrypted = prefs.getString(key);
            if (encrypted == null || TextUtils.isEmpty(encrypted)) {
                return encrypted;
            }
            try {
                return cipher.decrypt(encrypted);
            } catch (ValueCipher.DecryptionException e) {
                return "";
            }
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Any error returns 0, which looks the same as a stored 0.
     */
    public final int getInt(String key) {
        try {
            return prefs.getInt(key);
        } catch (Throwable t) {
            return 0;
        }
    }

    public final void remove(String key) {
        try {
            prefs.remove(key);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Entries that are empty or fail to decrypt are left out rather than mapped to empty strings.
     * Null is returned only when an unexpected error occurs.
     */
    public final HashMap getAll(String prefix, int limit) {
        try {
            AbstractMap raw = prefs.getEntries(prefix, limit);
            HashMap result = new HashMap();
            for (String key : (Set<String>) raw.keySet()) {
                String encrypted = (String) raw.get(key);
                if (encrypted == null || TextUtils.isEmpty(encrypted)) {
                    continue;
                }
                try {
                    result.put(key, cipher.decrypt(encrypted));
                } catch (ValueCipher.DecryptionException ignored) {
                }
            }
            return result;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Encryption and write errors are swallowed, so the caller gets no sign that nothing was
     * stored.
     */
    public final void putEncrypted(String key, String value) {
        try {
            String encrypted = cipher.encrypt(value);
            prefs.putString(key, encrypted);
        } catch (Throwable ignored) {
        }
    }
}
