/*
 * Rebuilds strings from a static byte table, or from a short table when the byte table is null,
 * and compares them with a given key or looks them up in a map. decodeString keeps its cursor and
 * running character in shared DecodeState2 fields, so it runs under that class's lock. The other
 * helpers gate map keys. canAddKey refuses a key already present and otherwise compares the map
 * size with a threshold that rises by one when the decoded key is in the map.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.Map;

public abstract class StringDecoder2 {

    /**
     * Whenever this is non-null, every table read uses it instead of shortTable.
     */
    public static byte[] byteTable = {};
    public static short[] shortTable;

    public static int seed1 = -399147315;
    public static int seed2 = 81;
    public static int seed3 = 675718672;

    /**
     * Shared counters stepped modulo 128; checkPair reads the parity of branchSeed + 115 to pick a
     * limit.
     */
    public static int branchCounter;
    public static int branchSeed = 1;

    /**
     * Decodes a fixed string and compares it with keyToTest through equals, so a null argument
     * never matches.
     */
    public static boolean matchesKey(String keyToTest) {
        branchSeed = (branchCounter + 111) % 128;
        short mask = (short) (ViewConfiguration.getMinimumFlingVelocity() >> 16);
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        boolean equals = decodeString(mask,
                (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) - 675718576,
                -68 - (android.os.Process.myPid() >> 22), (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 399147315,
                (byte) (ViewConfiguration.getWindowTouchSlop() >> 8)).intern().equals(keyToTest);
        int next = branchCounter + 3;
        branchSeed = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return equals;
    }

    // Each character is the previous one plus the masked table entry XOR the key.
    public static String decodeString(short mask, int firstChar, int lengthOffset, int tableIndex, byte key) {
        String decoded;
        synchronized (DecodeState2.lock) {
            StringBuilder sb = new StringBuilder();
            // Normally the length is seed2 + lengthOffset. Only when that sum is -1 is the length
            // read from the table at seed1 + tableIndex, and fromTable then moves the cursor start
            // up by one.
            int length = seed2 + lengthOffset;
            int fromTable;
            if (length == -1) {
                fromTable = 1;
            }
            else {
                fromTable = 0;
            }
            if (fromTable != 0) {
                if (byteTable != null) {
                    length = (byte) (byteTable[seed1 + tableIndex] + seed2);
                }
                else {
                    length = (short) (shortTable[seed1 + tableIndex] + seed2);
                }
            }
            // A length of zero or less appends nothing.
            if (length > 0) {
                // The cursor starts at the far end of the span and counts down, so table entries
                // are consumed in reverse order.
                DecodeState2.cursor = tableIndex + length - 2 + seed1 + fromTable;
                DecodeState2.key = key;

                // The first character comes from firstChar + seed3 alone, with no table read. Each
                // entry is cast back to byte or short after adding mask, so 127 + 1 in byte form
                // wraps to -128. For example, previous 'a' (97) with entry 3, mask 0 and key 0
                // gives 'd' (100).
                DecodeState2.current = (char) (firstChar + seed3);
                sb.append(DecodeState2.current);
                DecodeState2.previous = DecodeState2.current;
                for (DecodeState2.position = 1 ; DecodeState2.position < length ; DecodeState2.position++) {
                    if (byteTable != null) {
                        DecodeState2.current = (char) (DecodeState2.previous + ((byte) (byteTable[DecodeState2.cursor--] + mask) ^ DecodeState2.key));
                    }
                    else {
                        DecodeState2.current = (char) (DecodeState2.previous + ((short) (shortTable[DecodeState2.cursor--] + mask) ^ DecodeState2.key));
                    }
                    sb.append(DecodeState2.current);
                    DecodeState2.previous = DecodeState2.current;
                }
            }
            decoded = sb.toString();
        }
        return decoded;
    }

    /**
     * Returns whether the map has the decoded key as a key; the map must not be null.
     */
    public static boolean hasEncodedKey(Map map) {
        branchCounter = (branchSeed + 125) % 128;
        boolean containsKey = map.containsKey(decodeString((short) (android.os.Process.getGidForName("") + 1), (ViewConfiguration.getLongPressTimeout() >> 16) - 675718575, Gravity.getAbsoluteGravity(0, 0) - 68, Color.alpha(0) + 399147315, (byte) ExpandableListView.getPackedPositionType(0L)).intern());
        branchSeed = (branchCounter + 123) % 128;
        return containsKey;
    }

    /**
     * The second string is validated only if the first passes with limit 64. Its limit is 59 when
     * branchSeed + 115 is odd and 64 otherwise, so the shared counter state can change the result.
     */
    public static boolean checkPair(String first, String second) {
        branchCounter = (branchSeed + 29) % 128;
        if (Validator.isValid(first, 64)) {
            int next = branchSeed + 115;
            branchCounter = next % 128;
            if (next % 2 != 0 ? Validator.isValid(second, 59) : Validator.isValid(second, 64)) {
                branchCounter = (branchSeed + 113) % 128;
                return true;
            }
        }
        return false;
    }

    /**
     * An existing key gives false. Otherwise the result is true only when the size is at least 5,
     * or at least 6 if the decoded key is present. For example, four entries give false, and five
     * entries including the decoded key also give false.
     */
    public static boolean canAddKey(Map map, String key) {
        if (map.containsKey(key)) {
            branchCounter = (branchSeed + 91) % 128;
            return false;
        }
        int size = map.size();
        int extra;
        if (hasEncodedKey(map)) {
            branchSeed = (branchCounter + 97) % 128;
            extra = 1;
        }
        else {
            extra = 0;
        }
        return size >= 5 + extra;
    }
}
