/*
 * Rebuilds a String by table lookup. decrypt chooses its source from the flags: bytes from
 * bytesSource when useByteInput is set, else chars when useCharInput is set, else the codes array.
 * It walks that source from last element to first, indexes charTable at the element adjusted by
 * offset, and subtracts charShift. The loop index and length are DecodeState3 statics, so the
 * whole walk holds DecodeState3.lock. getName decodes its value this way; the other overrides
 * return fixed or freshly built results and only rewrite the static counter and step.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Map;

public final class StringDecryptor extends BaseAdapter2
{
    public static int charShift = 232;
    public static boolean useCharInput = true;
    public static boolean useByteInput = true;
    public static int counter;
    public static int step = 1;
    public static char[] charTable = {};

    public StringDecryptor(final String str) {
        super(str);
    }

    // Maps each input code, read back to front, through the character table and removes the shift.
    public static String decrypt(final String chars, final int offset, final int[] codes, final String bytesSource) {
        // Any Throwable, including UnsupportedEncodingException from getBytes, reaches the caller
        // unwrapped through sneakyThrow.
        try {
            final byte[] bytes = bytesSource != null ? bytesSource.getBytes("ISO-8859-1") : null;
            final char[] inputChars = chars != null ? chars.toCharArray() : null;
            String result;
            synchronized (DecodeState3.lock) {
                final char[] table = StringDecryptor.charTable;
                final int shift = StringDecryptor.charShift;
                // When useByteInput is set, bytesSource must be non-null. Output position 0 reads
                // the last byte; for example, with 3 bytes, position 0 reads bytes[2] and position
                // 2 reads bytes[0].
                if (useByteInput) {
                    final char[] outputChars = new char[DecodeState3.length = bytes.length];
                    DecodeState3.index = 0;
                    while (DecodeState3.index < DecodeState3.length) {
                        final int index = DecodeState3.index;
                        // Here offset is added to the signed byte value, while the char and code
                        // branches subtract it.
                        outputChars[index] = (char)(table[bytes[DecodeState3.length - 1 - index] + offset] - shift);
                        DecodeState3.index = index + 1;
                    }
                    return new String(outputChars);
                }
                if (useCharInput) {
                    final char[] outputChars = new char[DecodeState3.length = inputChars.length];
                    DecodeState3.index = 0;
                    while (DecodeState3.index < DecodeState3.length) {
                        final int index = DecodeState3.index;
                        outputChars[index] = (char)(table[inputChars[DecodeState3.length - 1 - index] - offset] - shift);
                        DecodeState3.index = index + 1;
                    }
                    return new String(outputChars);
                }
                // Used only when both flags are false; codes must then be non-null.
                final char[] outputChars = new char[DecodeState3.length = codes.length];
                DecodeState3.index = 0;
                while (DecodeState3.index < DecodeState3.length) {
                    final int index = DecodeState3.index;
                    outputChars[index] = (char)(table[codes[DecodeState3.length - 1 - index] - offset] - shift);
                    DecodeState3.index = index + 1;
                }
                result = new String(outputChars);
            }
            return result;
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final boolean resetState() {
        // Only advances the shared step and counter; the result is always true.
        counter = ((step = (counter + 123) % 128) + 17) % 128;
        return true;
    }

    @Override
    public final boolean advanceState() {
        counter = (step + 65) % 128;
        return true;
    }

    @Override
    public final Class findClass(final String s) {
        // Always returns null, whatever name is passed.
        counter = (step + 19) % 128;
        return null;
    }

    @Override
    public final Map createMap() {
        // Each call returns a new, empty HashMap.
        final HashMap map = new HashMap<>();
        step = (counter + 53) % 128;
        return map;
    }

    @Override
    public final String getName() {
        final int n = step + 1;
        counter = n % 128;
        // The offset passed to decrypt is chosen by the parity of the updated step value.
        return decrypt(null, n % 2 != 0 ? 19741 - MotionEvent.axisFromString("") : MotionEvent.axisFromString("") + 128, null, "").intern();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
