/*
 * Describes one ad SDK integration. getProvider builds a bridge named by getName, getName and
 * getLabel return strings decoded by decodeString3, and getType returns the imported SDK's entry
 * class. decodeString3 maps each encoded element through the keyChars table and subtracts offset.
 * It reads the input from its end, so the output comes out reversed, and the useSecondKey and
 * useFirstKey flags select which input it reads. Its loop bounds live in shared DecodeState3
 * fields, so the work is done under that class's lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.ViewConfiguration;

import com.five_corp.ad.FiveAd;

public final class FiveAdProvider extends BaseInfo {

    public static int offset = 135;

    public static boolean useFirstKey = true;

    public static boolean useSecondKey = true;

    public static int stateK = 0;
    public static int stateL = 1;
    public static char[] keyChars = {};

    @Override
    public final BaseAdapter2 getProvider() {
        FiveAdBridge bridge = new FiveAdBridge(this.getName());
        int next = stateL + 89;
        stateK = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return bridge;
    }

    @Override
    public final String getName() {
        int next = stateK + 95;
        stateL = next % 128;
        // The key passed to the decoder depends on the parity of the updated counter and on the
        // process id shifted right, so it changes the table index used for every char.
        return decodeString3(null, next % 2 == 0 ? 40 - (android.os.Process.myPid() >> 58) : 127 - (android.os.Process.myPid() >> 22), null, "").intern();
    }

    @Override
    public final String getLabel() {
        stateL = (stateK + 55) % 128;
        long v0 = ViewConfiguration.getKeyRepeatTimeout() >> 16;
        // The key is 127 plus the key-repeat timeout shifted right 16 bits.
        String result = decodeString3(null, 127 + (int) v0, null, "").intern();
        int next = stateL + 23;
        stateK = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return result;
    }

    @Override
    public final Class getType() {
        int current = stateL;
        stateK = (current + 109) % 128;
        Class type = FiveAd.class;
        stateK = (current + 3) % 128;
        return type;
    }

    /**
     * The generic cast lets any checked throwable escape unchanged through a method that declares
     * none; the declared return value is never produced because the method always throws.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * With useSecondKey set, the bytes of encodedBytes are used with key1 added to form the table
     * index. Otherwise the chars of encodedChars (when useFirstKey is set) or the values of
     * encodedInts are used with key1 subtracted. Example: for a two-element input [a, b],
     * result[0] = table[b ± key1] - offset and result[1] = table[a ± key1] - offset.
     */
    public static String decodeString3(String encodedChars, int key1, int[] encodedInts, String encodedBytes) {
        try {
            byte[] dwBytes = (encodedBytes != null) ? encodedBytes.getBytes("") : null;
            char[] firstKey = (encodedChars != null) ? encodedChars.toCharArray() : null;

            synchronized (DecodeState3.lock) {
                char[] table = keyChars;
                int key0 = offset;

                if (useSecondKey) {
                    DecodeState3.lockCountB = dwBytes.length;
                    char[] result = new char[DecodeState3.lockCountB];
                    DecodeState3.lockCountA = 0;
                    while (DecodeState3.lockCountA < DecodeState3.lockCountB) {
                        result[DecodeState3.lockCountA] =
                                (char) (table[dwBytes[DecodeState3.lockCountB - 1 - DecodeState3.lockCountA] + key1] - key0);
                        DecodeState3.lockCountA += 1;
                    }
                    return new String(result);
                } else {
                    if (useFirstKey) {
                        DecodeState3.lockCountB = firstKey.length;
                        char[] result = new char[DecodeState3.lockCountB];
                        DecodeState3.lockCountA = 0;
                        while (DecodeState3.lockCountA < DecodeState3.lockCountB) {
                            result[DecodeState3.lockCountA] =
                                    (char) (table[firstKey[DecodeState3.lockCountB - 1 - DecodeState3.lockCountA] - key1] - key0);
                            DecodeState3.lockCountA += 1;
                        }
                        return new String(result);
                    }
                    DecodeState3.lockCountB = encodedInts.length;
                    char[] result = new char[DecodeState3.lockCountB];
                    DecodeState3.lockCountA = 0;
                    while (DecodeState3.lockCountA < DecodeState3.lockCountB) {
                        result[DecodeState3.lockCountA] =
                                (char) (table[encodedInts[DecodeState3.lockCountB - 1 - DecodeState3.lockCountA] - key1] - key0);
                        DecodeState3.lockCountA += 1;
                    }
                    return new String(result);
                }
            }
        } catch (Throwable throwable) {
            // Any failure, such as a null input for the selected branch or an index outside
            // keyChars, reaches the caller as the original throwable.
            throw rethrow(throwable);
        }
    }

}
