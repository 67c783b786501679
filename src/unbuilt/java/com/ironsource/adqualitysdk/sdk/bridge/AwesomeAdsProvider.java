/*
 * Reports the AwesomeAds SDK class and produces this provider's adapter name and label through
 * decryptText, a table decoder, instead of string literals. createDescriptor wraps the adapter
 * name in a TextValue. The static currentState and previousState fields are rewritten on most
 * calls, and their parity picks the fill value passed to the decoder. Decoding reads charTable,
 * offset and the two source flags, which are all static, so changing any of them changes every
 * string this class returns.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.view.View;

import java.io.UnsupportedEncodingException;

import tv.superawesome.sdk.publisher.AwesomeAds;

public final class AwesomeAdsProvider extends BaseStringProvider {
    public static int offset = 221;
    public static boolean useStringSource = true;
    public static boolean useBytesSource = true;
    public static int currentState;
    public static int previousState = 1;
    public static char[] charTable = {};

    /**
     * Decodes one of three sources, picked by the static flags: the bytes of input3 when
     * useBytesSource is set, else the chars of input1 when useStringSource is set, else the ints
     * of input2. Output position i takes source element length-1-i, so the sequence comes out
     * reversed. The bytes path adds fillValue to form the table index, while the other two paths
     * subtract it. Every table entry picked is then reduced by offset.
     */
    public static String decryptText(String input1, int fillValue, int[] input2, String input3) {
        try {
            byte[] bytes = input3 != null ? input3.getBytes("") : null;
            char[] input = input1 != null ? input1.toCharArray() : null;
            // DecodeState3.length and DecodeState3.index are static and shared, so the loop must
            // hold this lock or concurrent decodes would overwrite each other's counters.
            synchronized (DecodeState3.lock) {
                int i;
                char[] result;
                char[] table = charTable;
                int offset = AwesomeAdsProvider.offset;
                if (useBytesSource) {
                    result = new char[DecodeState3.length = bytes.length];
                    DecodeState3.index = 0;
                    while (DecodeState3.index < DecodeState3.length) {
                        i = DecodeState3.index;
                        int last = DecodeState3.length - 1;
                        int i2 = DecodeState3.index;
                        // Example: with length 3, i=0 reads bytes[2], i=1 reads bytes[1] and i=2
                        // reads bytes[0].
                        result[i] = (char) (table[bytes[last - i2] + fillValue] - offset);
                        DecodeState3.index = i2 + 1;
                    }
                    input3 = new String(result);
                } else if (useStringSource) {
                    result = new char[DecodeState3.length = input.length];
                    DecodeState3.index = 0;
                    while (DecodeState3.index < DecodeState3.length) {
                        i = DecodeState3.index;
                        int last = DecodeState3.length - 1;
                        int i3 = DecodeState3.index;
                        result[i] = (char) (table[input[last - i3] - fillValue] - offset);
                        DecodeState3.index = i3 + 1;
                    }
                    input3 = new String(result);
                } else {
                    result = new char[DecodeState3.length = input2.length];
                    DecodeState3.index = 0;
                    while (DecodeState3.index < DecodeState3.length) {
                        i = DecodeState3.index;
                        int last = DecodeState3.length - 1;
                        int i4 = DecodeState3.index;
                        result[i] = (char) (table[input2[last - i4] - fillValue] - offset);
                        DecodeState3.index = i4 + 1;
                    }
                    input3 = new String(result);
                }
            }
            return input3;
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Rethrows a checked exception without declaring it, because the cast to T is erased at run
     * time. The RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    @Override
    public final String getAdapterName() {
        previousState = (currentState + 25) % 128;
        String string = decryptText(null, (previousState % 2 != 0 ? 127 - View.MeasureSpec.getSize(0) : 85 >>> View.MeasureSpec.getSize(1)), null, "").intern();
        currentState = (previousState + 51) % 128;
        if (currentState % 2 != 0) {
            int i = 14 / 0;
        }
        return string;
    }

    @Override
    public final Class getSdkClass() {
        previousState = (currentState + 121) % 128;
        Class cls = AwesomeAds.class;
        previousState = (currentState + 97) % 128;
        return cls;
    }

    @Override
    public final String getLabel() {
        previousState = (currentState + 51) % 128;
        return decryptText(null, previousState % 2 != 0 ? Color.alpha(0) + 127 : 37 >>> Color.alpha(0), null, "").intern();
    }

    @Override
    public final BaseAdapter2 createDescriptor() {
        TextValue textValue = new TextValue(getAdapterName());
        previousState = (currentState + 119) % 128;
        if (previousState % 2 == 0) {
            throw null;
        }
        return textValue;
    }
}
