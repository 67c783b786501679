/*
 * Static helpers for a table-driven cipher: an in-place reversal of an int array, and a round
 * function built on four S-box tables from CryptoTables.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class CryptoUtil {

    public static final Object lock;

    public static int stateA;

    public static int stateB;

    public static int stateC;

    static {
        lock = new Object();
    }

    /**
     * Swaps from both ends toward the middle. For length 5, indices 0↔4 and 1↔3 swap and 2 stays.
     * An empty array is left as is.
     */
    public static void reverseInts(int[] arr) {
        int index = 0;

        while (index < arr.length / 2) {
            int swap = arr[index];
            arr[index] = arr[arr.length - index - 1];
            arr[arr.length - index - 1] = swap;
            ++index;
        }
    }

    // Round function mixing four S-box lookups.
    public static int tTransform(int t) {
        // By Java precedence this computes ((S0 + S1) XOR S2) + S3 with wrapping int addition, and
        // >>> keeps the top-byte index within 0..255.
        return (CryptoTables.instance.sBoxes[0][t >>> 24] + CryptoTables.instance.sBoxes[1][t >>> 16 & 255] ^ CryptoTables.instance.sBoxes[2][t >>> 8 & 255]) + CryptoTables.instance.sBoxes[3][t & 255];
    }
}
