/*
 * Appends a decoded string to a StringBuilder a fixed number of times: appendFull writes it count
 * times and appendPrefix count−1 times, both through appendRepeated. Each pass decodes the same
 * fixed input again with decodeChars. That method reads its input back to front and maps each code
 * through the static alphabet table, with the source picked by useBytesFlag and useCharsFlag. The
 * static slot and nextSlot fields are shared by all instances and change on every call.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;

public abstract class EncodedAppender extends BaseOperator {
    public static int charOffset = 74;
    public static char[] alphabet = new char[]{'j'};
    public static boolean useCharsFlag = true;
    public static boolean useBytesFlag = true;
    public static int nextSlot = 0;
    public static int slot = 1;

    /**
     * A byte, so −128..127; zero or negative values append nothing.
     */
    public final byte count;

    public EncodedAppender(byte repeat) {
        this.count = repeat;
    }

    public final void appendFull(StringBuilder sink) {
        nextSlot = (slot + 115) % 128;
        if (nextSlot % 2 != 0) {
            appendRepeated(sink, count);
            throw new NullPointerException();
        } else {
            appendRepeated(sink, count);
        }
    }

    public final void appendPrefix(StringBuilder sink) {
        nextSlot = (slot + 105) % 128;
        // For example, count 3 gives 2 copies; count 0 gives −1, and the loop never runs.
        appendRepeated(sink, count - 1);
        int next = slot + 17;
        nextSlot = next % 128;
        if (next % 2 != 0) {
            throw new NullPointerException();
        }
    }

    /**
     * times at or below zero skips the loop, and only nextSlot is updated.
     */
    public static void appendRepeated(StringBuilder sink, int times) {
        for (int i = 0; i < times; i++) {
            slot = (nextSlot + 87) % 128;
            sink.append(
                    decodeChars(null, 127 + Color.red(0), (int[]) null, "\u0081\u0081").intern()
            );
        }
        nextSlot = (slot + 55) % 128;
    }

    // Maps each code, read in reverse order, through the alphabet table.
    public static String decodeChars(String chars, int idx, int[] codes, String blockString) {
        byte[] blockBytes = null;
        if (blockString != null) {
            try {
                // ISO-8859-1 maps each char to one byte. Java bytes are signed, so a char at 0x80
                // or above reads as negative before idx is added.
                blockBytes = blockString.getBytes("ISO-8859-1");
            } catch (Throwable t) {
                // Rethrows the checked exception unchecked, so this method needs no throws clause.
                throw sneakyThrow(t);
            }
        }
        char[] charArray = chars != null ? chars.toCharArray() : null;
        synchronized (DecodeState3.lock) {
            char[] table = alphabet;
            int offset = charOffset;
            String result;
            // useBytesFlag takes priority over useCharsFlag, and codes is read only when both are
            // false. Both flags start true, so blockString must be non-null under the initial
            // settings.
            if (useBytesFlag) {
                DecodeState3.length = blockBytes.length;
                char[] out = new char[DecodeState3.length];
                for (DecodeState3.index = 0; DecodeState3.index < DecodeState3.length; DecodeState3.index = DecodeState3.index + 1) {
                    // Output position i reads input position length−1−i, so the text comes out
                    // reversed. The table entry is then reduced by charOffset. The byte branch
                    // adds idx, while the other two subtract it.
                    out[DecodeState3.index] = (char) (table[blockBytes[DecodeState3.length - 1 - DecodeState3.index] + idx] - offset);
                }
                result = new String(out);
            } else if (useCharsFlag) {
                DecodeState3.length = charArray.length;
                char[] out = new char[DecodeState3.length];
                for (DecodeState3.index = 0; DecodeState3.index < DecodeState3.length; DecodeState3.index = DecodeState3.index + 1) {
                    out[DecodeState3.index] = (char) (table[charArray[DecodeState3.length - 1 - DecodeState3.index] - idx] - offset);
                }
                result = new String(out);
            } else {
                DecodeState3.length = codes.length;
                char[] out = new char[DecodeState3.length];
                for (DecodeState3.index = 0; DecodeState3.index < DecodeState3.length; DecodeState3.index = DecodeState3.index + 1) {
                    out[DecodeState3.index] = (char) (table[codes[DecodeState3.length - 1 - DecodeState3.index] - idx] - offset);
                }
                result = new String(out);
            }
            return result;
        }
    }

    /**
     * The cast to T is erased, so any Throwable passes the compiler unchecked. The method never
     * returns normally, and its return type lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
