/*
 * Supplies the strings and SDK class for one ad-network bridge. createTask wraps getFirstString's
 * result in a new bridge task. Both string getters decode slices of encodedChars through
 * decodeChars. Each method advances the static stateIndex/stateSeed pair modulo 128, and in
 * getFirstString the parity of that sum picks the key, offset and length to decode.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.view.View;
import android.view.ViewConfiguration;

import com.inmobi.sdk.InMobiSdk;

public final class EventApi extends BaseStringProvider {
    public static int stateIndex;
    public static int stateSeed = 1;
    public static char[] encodedChars = {};
    public static long xorKey = 9158847293634307120L;
    @Override
    public final BaseAdapter2 createTask() {
        InMobiBridge bridge = new InMobiBridge(getFirstString());
        stateSeed = (stateIndex + 51) % 128;
        return bridge;
    }
    @Override
    public final String getFirstString() {
        char key;
        int dataOffset;
        int length;
        int x = stateSeed + 97;
        stateIndex = x % 128;
        // Odd x takes the first branch; e.g. stateSeed 0 gives x = 97, stateIndex 97, odd.
        if (x % 2 != 0) {
            key = (char) (12769 >> (ViewConfiguration.getFadingEdgeLength() >> 25));
            dataOffset = View.getDefaultSize(1, 1) * 126;
            length = 96 - Color.red(1);
        } else {
            key = (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 17587);
            dataOffset = 24 - View.getDefaultSize(0, 0);
            length = 6 - Color.red(0);
        }
        return decodeChars(key, dataOffset, length).intern();
    }
    @Override
    public final String getSecondString() {
        int x = stateSeed + 99;
        stateIndex = x % 128;
        String str = decodeChars((char) (View.resolveSize(0, 0) + 43368), ViewConfiguration.getWindowTouchSlop() >> 8, (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 24).intern();
        stateSeed = (stateIndex + 115) % 128;
        return str;
    }
    @Override
    public final Class getSdkClass() {
        int x = stateIndex + 45;
        stateSeed = x % 128;
        if (x % 2 == 0) {
            int crash = 60 / 0;
        }
        int x2 = stateIndex + 107;
        stateSeed = x2 % 128;
        if (x2 % 2 == 0) {
            int crash2 = 8 / 0;
        }
        return InMobiSdk.class;
    }
    // XOR-decodes a slice of encodedChars starting at offset
    public static String decodeChars(char key, int offset, int length) {
        char[] decoded;
        // The loop index lives in the shared DecodeState, so the lock serialises every caller of
        // decodeChars.
        synchronized (DecodeState.lock) {
            decoded = new char[length];
            for (DecodeState.index = 0; DecodeState.index < length; DecodeState.index++) {
                // Each output char is encodedChars[offset + i] XOR the low 16 bits of i * xorKey
                // XOR key; offset + length must stay within encodedChars or this throws
                // ArrayIndexOutOfBoundsException.
                decoded[DecodeState.index] = (char) (encodedChars[offset + DecodeState.index] ^ (DecodeState.index * xorKey) ^ key);
            }
        }
        return new String(decoded);
    }
}
