/*
 * An abstract comparison operator built on DecoderBase's numeric comparison. Its string and object
 * fallbacks never return normally. Each throws a RuntimeException whose message joins decoded text
 * with both operands, so only a numeric comparison, judged by a subclass's matchesOrdering,
 * produces a value. The static decodeString copies a slice of sourceChars and then applies up to
 * four transforms in a fixed order: bit unpacking, left rotation, reversal and subtraction.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.io.UnsupportedEncodingException;

public abstract class BaseKeyProvider extends DecoderBase {
    /**
     * This is the shared character pool that decodeString slices.
     */
    public static char[] sourceChars = {};

    public BaseKeyProvider(Config aLeft, Config aRight) {
        super(aLeft, aRight);
    }

    // Takes a slice of sourceChars, then optionally unpacks it bit by bit, rotates, reverses and shifts it.
    public static String decodeString(String aBits, int[] aParams, boolean aReverse) {
        try {
            byte[] bits = aBits != null ? aBits.getBytes("") : null;
            // KeyDecodeState.cursor is a static loop index shared by all three loops, so the lock
            // serialises whole decodes.
            synchronized (KeyDecodeState.lock) {
                // aParams must hold at least four entries: start, length, shift and rotation. The
                // range start..start+length must also lie inside sourceChars, or arraycopy throws.
                int start = aParams[0];
                int length = aParams[1];
                int shift = aParams[2];
                int rotation = aParams[3];
                char[] chars = new char[length];
                System.arraycopy(sourceChars, start, chars, 0, length);

                // Each output char is computed as (input << 1) + bit - previous output, where
                // previous starts at 0. For example, chars {3, 4} with bits {1, 0} give 6+1-0 = 7,
                // and then 8-7 = 1. The bits array must be at least length long.
                if (bits != null) {
                    char[] unpacked = new char[length];
                    char previous = '\0';
                    for (KeyDecodeState.cursor = 0; KeyDecodeState.cursor < length; KeyDecodeState.cursor++) {
                        int index = KeyDecodeState.cursor;
                        if (bits[index] == 1) {
                            unpacked[index] = (char) ((chars[index] << 1) + 1 - previous);
                        } else {
                            unpacked[index] = (char) ((chars[index] << 1) - previous);
                        }
                        previous = unpacked[index];
                    }
                    chars = unpacked;
                }

                // This rotates left by rotation places, moving the first rotation chars to the
                // end. For example, with length 5 and rotation 2, "abcde" becomes "cdeab". A
                // rotation larger than length makes rest negative, and arraycopy then throws.
                if (rotation > 0) {
                    char[] temp = new char[length];
                    System.arraycopy(chars, 0, temp, 0, length);
                    int rest = length - rotation;
                    System.arraycopy(temp, 0, chars, rest, rotation);
                    System.arraycopy(temp, rotation, chars, 0, rest);
                }

                // Reversal runs after rotation. Swapping the two steps gives a different result
                // whenever rotation is not zero.
                if (aReverse) {
                    char[] temp = new char[length];
                    for (KeyDecodeState.cursor = 0; KeyDecodeState.cursor < length; KeyDecodeState.cursor++) {
                        temp[KeyDecodeState.cursor] = chars[length - KeyDecodeState.cursor - 1];
                    }
                    chars = temp;
                }

                // The condition tests shift, but the subtraction reads aParams[2], which holds the
                // same value. Char arithmetic wraps modulo 65536.
                if (shift > 0) {
                    for (KeyDecodeState.cursor = 0; KeyDecodeState.cursor < length; KeyDecodeState.cursor++) {
                        chars[KeyDecodeState.cursor] -= aParams[2];
                    }
                }

                return new String(chars);
            }
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final boolean compareStrings(String aLeftString, String aRightString) {
        // The message is built from decoded text and both operands, which is why non-numeric
        // string comparisons fail loudly rather than returning a boolean.
        throw new RuntimeException(decodeString("", new int[]{}, false).intern() + aLeftString + decodeString("", new int[]{}, false).intern() + aRightString);
    }

    @Override
    public final boolean compareObjects(Object aLeftObject, Object aRightObject) {
        // As with strings, a comparison of non-numeric objects ends in an exception that carries
        // both operand values.
        throw new RuntimeException(decodeString("", new int[]{}, false).intern() + aLeftObject + decodeString("", new int[]{}, false).intern() + aRightObject);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets the checked exception escape without a throws clause on the
        // callers.
        throw (T) thrown;
    }
}
