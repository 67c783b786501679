/*
 * Adapter subclass that turns an int array into a string by running each pair of ints through 16
 * mixing rounds against a copy of keySchedule; getDecodedName gets its result from decrypt.
 * Besides decrypt, the overrides mostly return fixed values or fresh objects. All working state
 * lives in static CryptoUtil fields, so decrypt holds CryptoUtil.lock for its whole run.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.ViewConfiguration;

import java.util.HashMap;
import java.util.Map;

public final class CipherStrings extends BaseAdapter2 {
    public static int[] keySchedule = {};
    public static int stateIndex = 0;
    public static int stateLimit = 1;

    public CipherStrings(String str) {
        super(str);
    }

    // Feistel-style decryption of packed int pairs into a string of the given length
    public static String decrypt(int[] blocks, int length) {
        synchronized (CryptoUtil.lock) {
            char[] block = new char[4];
            // Each pair of ints yields four chars, so the buffer holds two chars per int; length
            // then trims the result and must not exceed twice blocks.length.
            char[] output = new char[blocks.length << 1];
            // The schedule is cloned because reverseInts reorders the array in place twice per
            // block, and working on a copy leaves keySchedule as it was for other callers.
            int[] keys = (int[]) keySchedule.clone();
            CryptoUtil.stateA = 0;
            while (true) {
                int index = CryptoUtil.stateA;
                // The index moves in steps of two, so blocks must have an even length or
                // blocks[index + 1] runs past the end.
                if (index >= blocks.length) {
                    return new String(output, 0, length);
                }
                int word = blocks[index];
                block[0] = (char) (word >> 16);
                block[1] = (char) word;
                block[2] = (char) (blocks[index + 1] >> 16);
                block[3] = (char) blocks[index + 1];

                // Rebuilds the two 32-bit halves from the four 16-bit chars; because the values
                // were cast to char, each half is rebuilt without sign bits.
                CryptoUtil.stateB = (block[0] << 16) + block[1];
                CryptoUtil.stateC = (block[2] << 16) + block[3];

                CryptoUtil.reverseInts(keys);

                // In each round the first half is mixed with the next key, tTransform of it is
                // folded into the second half, and the halves swap.
                for (int round = 0; round < 16; round++) {
                    CryptoUtil.stateB ^= keys[round];
                    CryptoUtil.stateC ^= CryptoUtil.tTransform(CryptoUtil.stateB);

                    int temp = CryptoUtil.stateB;
                    CryptoUtil.stateB = CryptoUtil.stateC;
                    CryptoUtil.stateC = temp;
                }
                // Undoes the last round's swap, then mixes in keys 16 and 17, so the schedule
                // needs at least 18 entries.
                int temp = CryptoUtil.stateB;
                CryptoUtil.stateB = CryptoUtil.stateC;
                CryptoUtil.stateC = temp;

                CryptoUtil.stateC ^= keys[16];
                CryptoUtil.stateB ^= keys[17];

                int position = CryptoUtil.stateA;

                // The unsigned shift keeps sign bits out of the high chars.
                block[0] = (char) (CryptoUtil.stateB >>> 16);
                block[1] = (char) CryptoUtil.stateB;
                block[2] = (char) (CryptoUtil.stateC >>> 16);
                block[3] = (char) CryptoUtil.stateC;

                CryptoUtil.reverseInts(keys);
                output[position << 1] = block[0];
                output[(position << 1) + 1] = block[1];
                output[(position << 1) + 2] = block[2];
                output[(position << 1) + 3] = block[3];

                // Advances by two ints to match the four chars just written.
                CryptoUtil.stateA = position + 2;
            }
        }
    }

    @Override
    public final boolean isEven() {
        stateIndex = (stateLimit + 17) % 128;
        return stateIndex % 2 == 0;
    }

    @Override
    public final boolean isValid() {
        stateLimit = (stateIndex + 43) % 128;
        int next = stateLimit + 83;
        stateIndex = next % 128;
        if (next % 2 != 0) {
            int trap = 29 / 0;
        }
        return true;
    }

    @Override
    public final Class findClass(String str) {
        int next = stateLimit + 37;
        stateIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return null;
    }

    @Override
    public final Map createMap() {
        // A new map is built on every call, so no two callers share one.
        HashMap hashMap = new HashMap();
        stateIndex = (stateLimit + 121) % 128;
        return hashMap;
    }

    @Override
    public final String getDecodedName() {
        stateIndex = (stateLimit + 111) % 128;
        // The decrypted name is interned, so equal results share one String instance.
        String temp = decrypt(new int[]{}, (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 7).intern();

        int next = stateIndex + 121;
        stateLimit = next % 128;
        if (next % 2 == 0) {
            throw null;
        }

        return temp;
    }
}
