package com.ironsource.adqualitysdk.sdk.bridge;

// The cipher of the stored values. Its seed is one of the stripped tables (SdkConfig2.cipherSeed is empty), so
// it enciphers and deciphers nothing: both end in DecryptionException, which the storage's own catch ends.
public final class ValueCipher {
    private final String seed;

    public ValueCipher(String seed, String packageName, String deviceId, String storeName) {
        this.seed = seed;
    }

    public final String encrypt(String value) throws DecryptionException {
        throw new DecryptionException("cipher seed stripped: " + seed.length());
    }

    public final String decrypt(String value) throws DecryptionException {
        throw new DecryptionException("cipher seed stripped: " + seed.length());
    }

    public static final class DecryptionException extends Exception {
        public DecryptionException(String message) {
            super(message);
        }
    }
}
