/*
 * Supplies a type, a name key, a label key and a provider, rebuilding both keys at call time by
 * XOR-decoding a slice of cipherTable. getProvider wraps the result of getName in a
 * TapjoyPlacementProvider. Each accessor also steps the shared guardCounter and guardSeed pair
 * modulo 128, so the order of earlier calls decides which branch later calls take.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.tapjoy.Tapjoy;

/**
 * The type Ad data store.
 */
@SuppressWarnings("ALL")
public final class AdDataStore extends BaseStringProvider {
    /**
     * Kept in 0..127 by the % 128 steps; the parity of each freshly computed value picks the
     * branch taken in the accessors.
     */
    public static int guardCounter;
    public static int guardSeed = 1;
    public static char[] cipherTable = {};
    /**
     * Multiplied by the char index in decode; the char cast keeps only the low 16 bits of each
     * product.
     */
    public static long cipherKey = -7127096994684380646L;

    /**
     * This method getType
     *
     * @return Returns data type
     */
    @Override
    public final Class<?> getType() {
        // With guardSeed at its start value 1, this sets guardCounter to 56 and then guardSeed to
        // (56 + 85) % 128 = 13.
        int i = guardCounter = (guardSeed + 55) % 128;
        Class<Tapjoy> cls = Tapjoy.class;
        int i1 = i + 85;
        guardSeed = i1 % 128;
        if (i1 % 2 == 0) {
            int i2 = 53 / 0;
        }
        return cls;
    }

    /**
     * This method getName
     *
     * @return Returns name key
     */
    @Override
    public final String getName() {
        int i = guardCounter + 121;
        guardSeed = i % 128;
        return (i % 2 == 0
                ? decode((char) View.resolveSize(0, 0), 45 >>> KeyEvent.normalizeMetaState(1),
                31 << View.combineMeasuredStates(1, 1))
                : decode((char) View.resolveSize(0, 0), KeyEvent.normalizeMetaState(0) + 17,
                View.combineMeasuredStates(0, 0) + 6)).intern();
    }

    /**
     * This method getLabel
     *
     * @return Returns label key
     */
    @Override
    public final String getLabel() {
        int i = guardSeed + 123;
        guardCounter = i % 128;
        // Color.alpha(0) is 0, so the key char t is 0 in both branches and only the offset and
        // length differ.
        return (i % 2 != 0
                ? decode((char) Color.alpha(0), AndroidCharacter.getMirror('9') * 39, 73 << TextUtils.indexOf("", '['))
                : decode((char) Color.alpha(0), AndroidCharacter.getMirror('0') - 48, TextUtils.indexOf("", '0') + 18))
                .intern();
    }

    /**
     * This method getProvider
     *
     * @return Returns provider
     */
    @Override
    public final Endpoint getProvider() {
        TapjoyPlacementProvider provider = new TapjoyPlacementProvider(getName());
        int i = guardSeed + 49;
        guardCounter = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        return provider;
    }

    /**
     * Decodes {@code newLen} chars of the table starting at {@code offset}, XOR-ed with the key stream.
     */
    private static String decode(char t, int offset, int newLen) {
        // The lock serializes use of the shared DecodeState.counter, which is reset here and then
        // serves as the loop index.
        synchronized (DecodeState.lock) {
            char[] newChars = new char[newLen];
            DecodeState.counter = 0;

            while (DecodeState.counter < newLen) {
                int r = DecodeState.counter;
                // offset + newLen must not exceed the table length, or this read throws
                // ArrayIndexOutOfBoundsException; a negative newLen fails earlier, at the
                // allocation.
                newChars[r] = (char) ((int) (cipherTable[offset + r] ^ r * cipherKey ^ t));
                DecodeState.counter = r + 1;
            }
            return new String(newChars);
        }
    }
}
