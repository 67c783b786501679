/*
 * An error whose header text comes from decodeKey. Both constructors wrap cipher, key, coords and
 * i into an EncodedHeader and pass it on to LogCallback, together with the message and an optional
 * cause. decodeKey runs a keystream cipher. Two four-char seed arrays evolve at each position, and
 * each output char is the input char XORed with the current keystream value and three static keys.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.KeyEvent;

public final class ErrorWithKey extends LogCallback {
    public ErrorWithKey(String cipher, String aKey, String coords, int i, String aMessage) {
        // Delegates to the full constructor with a null cause.
        this(cipher, aKey, coords, i, aMessage, null);
    }

    public ErrorWithKey(String cipher, String aKey, String coords, int i, String aMessage, Throwable aCause) {
        super(aMessage, new EncodedHeader(cipher, aKey, coords, i), aCause);
    }

    /**
     * All three keys are XORed into every output char. longKey and intKey start at 0 and
     * contribute nothing until they are assigned.
     */
    public static char charKey = '\u54ea';
    public static long longKey;
    public static int intKey;

    public static int mode = 0;
    public static int counter = 1;

    @Override
    public final String header() {
        mode = (counter + 65) % 128;
        String x1 = decodeKey((char) TextUtils.getTrimmedLength(""), "", "", "", (-(KeyEvent.getMaxKeyCode() >> 16)) + -2028820836).intern();
        int next = mode + 33;
        counter = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return x1;
    }

    // Two four-char seed states produce a keystream that is XORed with the input.
    public static String decodeKey(char xor, String x1, String x2, String deviceInfo, int status) {
        char[] deviceInfoChars = deviceInfo != null ? deviceInfo.toCharArray() : null;
        char[] charArrayA = x2 != null ? x2.toCharArray() : null;
        char[] charArrayB = x1 != null ? x1.toCharArray() : null;
        // CipherState.position and scratch are static and shared, so the whole keystream run holds
        // the lock.
        synchronized (CipherState.lock) {
            char[] cpyArrayA = charArrayA.clone();
            char[] cpyArrayB = charArrayB.clone();

            cpyArrayA[0] ^= xor;
            cpyArrayB[2] += status;

            int length = deviceInfoChars.length;
            char[] deviceInfoResult = new char[length];

            for (CipherState.position = 0; CipherState.position < length; CipherState.position++) {
                int index1 = (CipherState.position + 2) % 4;
                int index2 = (CipherState.position + 3) % 4;

                // At step p, scratch is computed as (A[p%4]*32718 + B[(p+2)%4]) % 65535 and then
                // stored into A[(p+3)%4]. For example, with A[0] = 1 and B[2] = 5, scratch is
                // (32718+5) % 65535 = 32723.
                CipherState.scratch = (char) ((cpyArrayA[CipherState.position % 4] * 32718 + cpyArrayB[index1]) % 65535);
                cpyArrayB[index2] = (char) ((cpyArrayA[index2] * 32718 + cpyArrayB[index1]) / 65535);
                cpyArrayA[index2] = CipherState.scratch;

                // update result character
                deviceInfoResult[CipherState.position] = (char) (deviceInfoChars[CipherState.position] ^ CipherState.scratch ^ longKey ^ intKey ^ charKey);
            }

            return new String(deviceInfoResult);
        }
    }
}
