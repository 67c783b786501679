/*
 * Holds one shared BaseNode whose evaluation always gives a ResultValue holding null, whatever the
 * context and session. The static initializer sets the four char keys before it creates the
 * instance, and decodeText uses those keys when toString builds its text. getInstance returns that
 * one instance. The static counter pair is updated modulo 128 as in the other classes.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;

public final class SentinelNode extends BaseNode {
    public static int stateCounter = 0;
    public static int pendingState = 1;
    public static char keyOne;
    public static char keyTwo;
    public static char keyThree;
    public static char keyFour;
    public static final SentinelNode instance;

    static {
        // The keys must be set before anything calls decodeText, so this runs first.
        initKeys();
        instance = new SentinelNode();
        int i = pendingState + 73;
        stateCounter = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }

    public static void initKeys() {
        keyOne =  (char) 46345;
        keyTwo =  (char) 1339;
        keyThree =  (char) 51565;
        keyFour =  (char) 6921;
    }

    // 암호화된 문자열을 복호화한다.
    private static String decodeText(String str, int i) {
        char[] toCharArray = str != null ? str.toCharArray() : null;
        synchronized (TeaCipherState.lock) {
            char[] cArr = new char[toCharArray.length];
            TeaCipherState.index = 0;
            char[] cArr2 = new char[2];
            while (true) {
                int index = TeaCipherState.index;
                if (index >= toCharArray.length) {
                    return new String(cArr, 0, i);
                }
                cArr2[0] = toCharArray[index];
                index++;
                cArr2[1] = toCharArray[index];
                int delta = 58224;
                for (int round = 0; round < 16; round++) {
                    char second = cArr2[1];
                    char first = cArr2[0];
                    char decoded = (char) (second - ((first + delta) ^ ((first << 4) + keyThree) ^ ((first >>> 5) + keyFour)));
                    cArr2[1] = decoded;
                    int mixed = (decoded + delta) ^ ((decoded << 4) + keyOne);
                    cArr2[0] = (char) (first - (((decoded >>> 5) + keyTwo) ^ mixed));
                    delta -= 40503;
                }
                int position = TeaCipherState.index;
                cArr[position] = cArr2[0];
                cArr[position + 1] = cArr2[1];
                TeaCipherState.index = position + 2;
            }
        }
    }

    /**
     * Synchronized on the class, and it returns the single instance built in the static
     * initializer.
     */
    public static synchronized SentinelNode getInstance() {
        int pendingState1 = pendingState;
        int i = pendingState1 + 107;
        stateCounter = i % 128;
        if (i % 2 == 0) {
            SentinelNode sentinelNode = instance;
            pendingState1 += 69;
            stateCounter = pendingState1 % 128;
            return sentinelNode;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public final ResultValue evaluate(ExecutionContext executionContext, Session session) {
        // Both arguments are ignored; a new ResultValue holding null is made on every call.
        ResultValue result = new ResultValue(null);
        pendingState = ((stateCounter + 77) % 128);
        return result;
    }

    @Override
    public final String toString() {
        int pendingState1 = pendingState;
        stateCounter = (pendingState1 + 85) % 128;
        // getTrimmedLength("") is 0, so decodeText is asked for 4 characters.
        String text = decodeText("", TextUtils.getTrimmedLength("") + 4).intern();
        stateCounter = ((pendingState1 + 65) % 128);
        return text;
    }
}
