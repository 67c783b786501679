/*
 * Describes a provider whose name and label are decrypted at call time from int arrays by
 * decodeString, and whose type is MyTargetManager. Every getter rewrites the static index and
 * savedIndex counters modulo 128, each from the other, so parity checks depend on the order of
 * earlier calls.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.ViewConfiguration;

import com.my.target.common.MyTargetManager;

public final class ManagerProvider
        extends BaseStringProvider {
    /**
     * Eighteen round keys: sixteen are used one per round, and the last two go into the final
     * XORs.
     */
    public static int[] keys = new int[]{
            -824305472, -2069743436, -1372693582, -156256435, 814010693, -1303917942,
            -1604916627, -998477807, -1620843282, 1438279010, -1404732161, 414047602,
            1871168839, -955434138, -1424596338, -2025350072, -361548908, 1160868059};
    public static int index = 1;
    public static int savedIndex;

    public ManagerProvider() {
    }

    // Decrypts pairs of ints as 64-bit blocks with a 16-round Feistel network over the round keys.
    public static String decodeString(int[] input, int length) {
        // The block halves live in static CryptoUtil fields, so concurrent calls must hold this
        // lock or they would overwrite each other's state.
        synchronized (CryptoUtil.lock) {
            char[] tempBlock = new char[4];
            char[] output = new char[input.length << 1];

            // Works on a clone, so reverseInts is never handed the shared keys array.
            int[] localRoundKeys = keys.clone();
            CryptoUtil.stateA = 0;
            // Steps two ints at a time and reads stateA + 1, so input must have even length.
            while (CryptoUtil.stateA < input.length) {
                tempBlock[0] = (char) (input[CryptoUtil.stateA] >> 16);
                tempBlock[1] = (char) input[CryptoUtil.stateA];

                tempBlock[2] = (char) (input[CryptoUtil.stateA + 1] >> 16);
                tempBlock[3] = (char) input[CryptoUtil.stateA + 1];

                // Because chars are unsigned, shifting the high half back by 16 and adding the low
                // half rebuilds exactly input[stateA].
                CryptoUtil.stateB = (tempBlock[0] << 16) + tempBlock[1];
                CryptoUtil.stateC = (tempBlock[2] << 16) + tempBlock[3];

                CryptoUtil.reverseInts(localRoundKeys);

                // Each round XORs a round key into the left half, mixes it with roundMixer, XORs
                // the result into the right half, then swaps the halves.
                for (int round = 0; round < 16; round++) {
                    CryptoUtil.stateB ^= localRoundKeys[round];
                    int mixed = CryptoUtil.roundMixer(CryptoUtil.stateB);
                    CryptoUtil.stateC ^= mixed;

                    int temp = CryptoUtil.stateB;
                    CryptoUtil.stateB = CryptoUtil.stateC;
                    CryptoUtil.stateC = temp;
                }

                // Undoes the last round's swap before the final XORs with keys 16 and 17.
                int swap = CryptoUtil.stateB;

                CryptoUtil.stateB = CryptoUtil.stateC;
                CryptoUtil.stateC = swap;
                CryptoUtil.stateC ^= localRoundKeys[16];
                CryptoUtil.stateB ^= localRoundKeys[17];

                // The >>> keeps the top 16 bits for the first char of each word, and the cast
                // keeps the low 16 for the second.
                tempBlock[0] = (char) (CryptoUtil.stateB >>> 16);
                tempBlock[1] = (char) CryptoUtil.stateB;
                tempBlock[2] = (char) (CryptoUtil.stateC >>> 16);
                tempBlock[3] = (char) CryptoUtil.stateC;
                CryptoUtil.reverseInts(localRoundKeys);

                // Ints stateA and stateA + 1 fill chars 2*stateA to 2*stateA + 3; for example,
                // stateA 2 fills chars 4 to 7.
                int word1Index = CryptoUtil.stateA << 1;
                output[word1Index] = tempBlock[0];
                int word2Index = (CryptoUtil.stateA << 1) + 1;
                output[word2Index] = tempBlock[1];
                int word3Index = (CryptoUtil.stateA << 1) + 2;
                output[word3Index] = tempBlock[2];
                int word4Index = (CryptoUtil.stateA << 1) + 3;
                output[word4Index] = tempBlock[3];

                CryptoUtil.stateA += 2;
            }
            // Trims the output to length chars, which must not exceed twice input.length.
            return new String(output, 0, length);
        }
    }

    @Override
    public final Endpoint getProvider() {
        TargetEndpoint provider = new TargetEndpoint(getName());
        // Starting from index 1, next is 6 and savedIndex becomes 6.
        int next = index + 5;
        savedIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }

        return provider;
    }

    @Override
    public final Class getType() {
        int next = savedIndex + 111;
        index = next % 128;
        Class type = MyTargetManager.class;
        if (next % 2 == 0) {
            throw null;
        }

        return type;
    }

    @Override
    public final String getName() {
        // Starting from index 1, savedIndex becomes 110 and index later becomes 137 % 128 = 9.
        savedIndex = (index + 109) % 128;
        // The requested length is 8 minus the edge slop shifted right 16 bits; four ints decrypt
        // to at most 8 chars.
        int word1Index = 8 - (ViewConfiguration.getEdgeSlop() >> 16);
        String name =
                decodeString(new int[]{-1923112277, -1690490113, 1843552474, -977034910}, word1Index)
                        .intern();

        int word2Index = savedIndex + 27;
        index = word2Index % 128;
        return name;
    }

    @Override
    public final String getLabel() {
        int next = savedIndex + 35;
        index = next % 128;
        String label;
        // Both branches decrypt the same 18 ints, giving at most 36 chars; only the length
        // expression differs.
        if (next % 2 == 0) {
            label = decodeString(new int[]{1878721733, -984655603, -440762638, 1512681447, 1742157556, -1759813018,
                                    1528683833, 513173253, -582176329, 1423764981, -1857355381, 1644918510,
                                    1742157556, -1759813018, 342972075, 1935288518, 438860019, 253247653},
                            107 / (ViewConfiguration.getDoubleTapTimeout() - 98))
                            .intern();
        } else {
            label =
                    decodeString(new int[]{1878721733, -984655603, -440762638, 1512681447, 1742157556, -1759813018,
                            1528683833, 513173253, -582176329, 1423764981, -1857355381, 1644918510, 1742157556,
                            -1759813018, 342972075, 1935288518, 438860019, 253247653}, (ViewConfiguration.getDoubleTapTimeout() >> 16) + 36)
                            .intern();
        }

        int word1Index = index + 23;
        savedIndex = word1Index % 128;
        if (word1Index % 2 != 0) {
            throw null;
        }

        return label;
    }
}
