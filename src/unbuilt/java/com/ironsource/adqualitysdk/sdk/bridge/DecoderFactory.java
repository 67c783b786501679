/*
 * Operator whose handler is a freshly prepared ResultValue holding null and whose label comes from
 * decodeXor; each call also moves the shared stateC and stateD counters modulo 128.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.View;

public final class DecoderFactory extends BaseOperator {
    public static long seed = -3773275213520157101L;
    public static int stateC;
    public static int stateD = 1;

    @Override
    public final ResultValue createHandler(ExecutionContext executionContext, Session session) {
        ResultValue value = new ResultValue(null);
        value.prepare();
        stateD = (stateC + 75) % 128;
        return value;
    }

    @Override
    public final String toString() {
        int counter = stateD + 25;
        stateC = counter % 128;
        String intern = decodeXor("", counter % 2 != 0 ? 0 / View.MeasureSpec.getMode(1) : View.MeasureSpec.getMode(0) + 1).intern();
        int next = stateC + 37;
        stateD = next % 128;
        if (next % 2 == 0) {
            int unused = 47 / 0;
        }
        return intern;
    }

    /**
     * Decodes a string by XOR against its first four chars and the seed.
     */
    public static String decodeXor(String str, int i) {
        char[] charArray = str != null ? str.toCharArray() : null;
        // The lock guards CharCipher's static index and temp, which the loop uses as its counters,
        // so two decodes running at once would otherwise corrupt each other.
        synchronized (CharCipher.lock) {
            char[] transform = CharCipher.transform(seed, charArray, i);
            for (CharCipher.index = 4; CharCipher.index < transform.length; CharCipher.index++) {
                CharCipher.temp = CharCipher.index - 4;
                // The first four chars act as a repeating key: position 6, for example, is XORed
                // with position 2 and with 2 times the seed, and the result is cut down to a char.
                transform[CharCipher.index] = (char) (int) (transform[CharCipher.index] ^ transform[CharCipher.index % 4] ^ CharCipher.temp * seed);
            }
            return new String(transform, 4, transform.length - 4);
        }
    }
}
