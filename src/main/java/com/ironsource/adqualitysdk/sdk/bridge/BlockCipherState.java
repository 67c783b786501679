package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class BlockCipherState {
    public static int index;
    public static int left;
    public static int right;
    public static final Object lock = new Object();

    // Reverses the key words between the two halves of a block, as CryptoUtil does.
    public static void update(int[] keys) {
        CryptoUtil.reverseInts(keys);
    }

    public static int roundFunction(int value) {
        return CryptoUtil.tTransform(value);
    }
}
