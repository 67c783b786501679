/*
 * Supplies BaseKeyProvider with a decoded name and a sign test, passing both nodes on to the
 * superclass. getDecodedName decodes a fixed two-int array through decodeIntArray and interns the
 * result. decodeIntArray is a 16-round Feistel routine keyed by the static motif array and by
 * CryptoUtil's state and transform. The static pattern and scheme fields change on each call and
 * choose branches by parity.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;

public final class EncodedStringProvider2 extends BaseKeyProvider {
    public static int[] motif = new int[]{};
    public static int pattern = 1;
    public static int scheme = 0;

    public EncodedStringProvider2(BaseNode aesNode, BaseNode xorNode) {
        super(aesNode, xorNode);
    }

    @Override
    public final String getDecodedName() {
        String cached;
        // For example, pattern 1 gives 124, which is even, so the second branch runs. The two
        // branches differ only in the limit passed to decodeIntArray.
        int codeIndex = pattern + 123;
        scheme = codeIndex % 128;
        if (codeIndex % 2 != 0) {
            int[] data = {599624854, -1682562248};
            TextUtils.getTrimmedLength("");
            cached = decodeIntArray(data, 0);
        } else {
            cached = decodeIntArray(new int[]{599624854, -1682562248},
                    TextUtils.getTrimmedLength("") + 1);
        }
        String result = cached.intern();
        int next = scheme + 11;
        pattern = next % 128;
        if (next % 2 == 0) {
            throw new NullPointerException();
        }
        return result;
    }

    @Override
    public final boolean isPositive(int delta) {
        int rounds = pattern;
        int checkpoint = rounds + 27;
        int wrapped = checkpoint % 128;
        scheme = wrapped;
        if (checkpoint % 2 != 0) {
            throw new NullPointerException();
        }

        // The result is simply delta > 0: zero and negative values return false.
        if (delta > 0) {
            rounds += 59;
            scheme = rounds % 128;
            return true;
        }

        wrapped += 61;
        pattern = wrapped % 128;
        if (wrapped % 2 == 0) {
            int unused = 74 / 0;
        }
        return false;
    }

    // Decodes pairs of ints with a 16-round Feistel cipher and keeps the first limit chars.
    public static String decodeIntArray(int[] data, int limit) {
        // stateA, stateB and stateC are static in CryptoUtil, so concurrent decodes serialize on
        // CryptoUtil.lock.
        synchronized (CryptoUtil.lock) {
            int x7 = 4;
            char[] stage = new char[x7];
            // Two chars are produced per int; data must have even length, because each pass reads
            // two ints.
            char[] scrambled = new char[data.length << 1];
            // A clone keeps motif itself unchanged by reverseInts, which works in place. motif
            // must hold at least 18 ints for the indices up to 17.
            int[] masks = motif.clone();
            CryptoUtil.stateA = 0;

            while (CryptoUtil.stateA < data.length) {
                int word = data[CryptoUtil.stateA];
                // Splitting each int into high and low 16-bit halves and rejoining them at stateB
                // and stateC gives back the same 32 bits. For example, 0x00010002 becomes chars 1
                // and 2, then 65538.
                stage[0] = (char) (word >> 16);
                stage[1] = (char) word;

                word = data[CryptoUtil.stateA + 1];
                stage[2] = (char) (word >> 16);
                stage[3] = (char) word;

                CryptoUtil.stateB = (stage[0] << 16) + stage[1];
                CryptoUtil.stateC = (stage[2] << 16) + stage[3];

                // Reversing before the rounds and again after them returns masks to one order, so
                // every block uses the same schedule.
                CryptoUtil.reverseInts(masks);

                int round = 0;
                while (round < 16) {
                    // Each round XORs the left half with the next mask, XORs the right half with
                    // tTransform of the left, then swaps the two halves.
                    CryptoUtil.stateB ^= masks[round];
                    int t = CryptoUtil.tTransform(CryptoUtil.stateB);
                    CryptoUtil.stateC ^= t;

                    int tmp = CryptoUtil.stateB;
                    CryptoUtil.stateB = CryptoUtil.stateC;
                    CryptoUtil.stateC = tmp;

                    round++;
                }

                // swap back
                int tmp = CryptoUtil.stateB;
                CryptoUtil.stateB = CryptoUtil.stateC;
                CryptoUtil.stateC = tmp;

                // Entries 16 and 17 of the reversed masks are a final XOR applied after the last
                // swap is undone.
                CryptoUtil.stateC ^= masks[16];
                CryptoUtil.stateB ^= masks[17];

                stage[0] = (char) (CryptoUtil.stateB >>> 16);
                stage[1] = (char) CryptoUtil.stateB;
                stage[2] = (char) (CryptoUtil.stateC >>> 16);
                stage[3] = (char) CryptoUtil.stateC;

                CryptoUtil.reverseInts(masks);

                // stateA counts ints, so a block's chars start at stateA·2. For example, stateA 2
                // fills positions 4 to 7.
                scrambled[CryptoUtil.stateA << 1] = stage[0];
                scrambled[(CryptoUtil.stateA << 1) + 1] = stage[1];
                scrambled[(CryptoUtil.stateA << 1) + 2] = stage[2];
                scrambled[(CryptoUtil.stateA << 1) + 3] = stage[3];

                CryptoUtil.stateA += 2;
            }

            // limit may not exceed twice data.length; the two-int input yields at most 4 chars.
            return new String(scrambled, 0, limit);
        }
    }
}
