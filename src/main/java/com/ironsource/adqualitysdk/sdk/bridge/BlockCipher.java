package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * Runs a 64-bit Feistel transform. In decryptBlock, each round XORs the left half with the next
 * key and mixes the result through four 256-entry S-box lookups, one per byte. The round count is
 * set by the caller. The last two keys then whiten both halves, which are written swapped into
 * output. When encrypt is false, the key array is reversed in place before the rounds and reversed
 * back afterwards, so on a normal return the caller's array is back in its original order. keys
 * needs at least rounds entries and at least two.
 */
public abstract class BlockCipher
{
    public static void reverseInPlace(final int[] array) {
        for (int i = 0; i < array.length / 2; ++i) {
            final int j = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = j;
        }
    }

    // Feistel rounds over a 64-bit block; the key order is reversed while running unless encrypting.
    public static void decryptBlock(int left, int right, final boolean encrypt, final int rounds, final int[] keys, final int[][] sBoxes, final int[] output) {
        if (!encrypt) {
            reverseInPlace(keys);
        }
        int step = 0;
        while (step < rounds) {
            final int mixed = left ^ keys[step];
            final int sum = sBoxes[0][mixed >>> 24] + sBoxes[1][mixed >>> 16 & 0xFF];
            left = right ^ (sBoxes[2][mixed >>> 8 & 0xFF] ^ sum) + sBoxes[3][mixed & 0xFF];
            ++step;
            right = mixed;
        }
        final int outLeft = left ^ keys[keys.length - 2];
        final int outRight = right ^ keys[keys.length - 1];
        if (!encrypt) {
            reverseInPlace(keys);
        }
        output[0] = outRight;
        output[1] = outLeft;
    }
}
