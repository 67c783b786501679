/*
 * A BaseAdapter2 that reports itself supported, hands out a fresh HashMap, resolves no class and
 * returns a key produced by decode. decode reverses its input and maps each entry through the
 * static table, subtracting offset. fromBytes and fromChars choose which input it reads; both
 * start true, so the bytes path is taken. Its working state lives in TableDecoderState, whose lock
 * ResponseHandler.decode also takes.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.widget.ExpandableListView;

import java.util.HashMap;
import java.util.Map;

public final class ConfigStore extends BaseAdapter2 {
    // Settings and lookup table of the string decoder.
    public static int offset = 10;
    /**
     * fromBytes is tested first, so fromChars matters only once fromBytes is false; with both
     * false the int codes are used.
     */
    public static boolean fromChars = true;
    public static boolean fromBytes = true;
    // Counters driving the opaque branches.
    public static int branchSeed;
    public static int branchState = 1;
    public static char[] table = {};

    public ConfigStore(String str) {
        super(str);
    }

    // Decodes an obfuscated string by reverse lookup in the table.
    public static String decode(String chars, int shift, int[] codes, String bytes) {
        try {
            // ISO-8859-1 gives one byte per character, and Java bytes are signed, so characters
            // above 127 become negative and shift must bring them into table range; for example
            // byte 0xC8 is -56, and with shift 126 it reads table[70].
            byte[] byteInput = bytes != null ? bytes.getBytes("ISO-8859-1") : null;
            char[] charInput = chars != null ? chars.toCharArray() : null;
            String result;
            // TableDecoderState fields are static and shared with ResponseHandler.decode, so both
            // decoders must hold this lock.
            synchronized (TableDecoderState.lock) {
                char[] table = ConfigStore.table;
                int offset = ConfigStore.offset;
                if (fromBytes) {
                    char[] output = new char[TableDecoderState.length = byteInput.length];
                    TableDecoderState.index = 0;
                    while (TableDecoderState.index < TableDecoderState.length) {
                        int index = TableDecoderState.index;
                        int last = TableDecoderState.length - 1;
                        int current = TableDecoderState.index;
                        // output[i] is taken from input[length - 1 - i], so the result comes out
                        // reversed; with length 3, output[0] comes from input[2]. A table entry of
                        // 75 minus offset 10 gives character 65.
                        output[index] = (char) (table[byteInput[last - current] + shift] - offset);
                        TableDecoderState.index = current + 1;
                    }
                    return new String(output);
                }
                if (fromChars) {
                    char[] output = new char[TableDecoderState.length = charInput.length];
                    TableDecoderState.index = 0;
                    while (TableDecoderState.index < TableDecoderState.length) {
                        int index = TableDecoderState.index;
                        int last = TableDecoderState.length - 1;
                        int current = TableDecoderState.index;
                        // The chars path subtracts shift where the bytes path adds it.
                        output[index] = (char) (table[charInput[last - current] - shift] - offset);
                        TableDecoderState.index = current + 1;
                    }
                    return new String(output);
                }
                // Reached only when both flags are false; codes must then be non-null.
                char[] output = new char[TableDecoderState.length = codes.length];
                TableDecoderState.index = 0;
                while (TableDecoderState.index < TableDecoderState.length) {
                    int index = TableDecoderState.index;
                    int last = TableDecoderState.length - 1;
                    int current = TableDecoderState.index;
                    output[index] = (char) (table[codes[last - current] - shift] - offset);
                    TableDecoderState.index = current + 1;
                }
                result = new String(output);
            }
            return result;
        } catch (Throwable throwable) {
            // Rethrows the original throwable, such as UnsupportedEncodingException, unwrapped, so
            // callers see its real type.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final boolean isSupported() {
        // Always reports support.
        branchSeed = (branchState + 19) % 128;
        return true;
    }

    @Override
    public final Map createMap() {
        // Each call returns a new empty map, so callers never share one.
        HashMap map = new HashMap<>();
        branchState = (branchSeed + 25) % 128;
        return map;
    }

    @Override
    public final Class resolveClass(String str) {
        int next = branchSeed + 79;
        branchState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        // Returns null for every name.
        return null;
    }

    @Override
    public final String getKey() {
        int next = branchState + 25;
        branchSeed = next % 128;
        // The shift is chosen by the parity of the updated counter; only the bytes argument is
        // non-null, so this call relies on fromBytes being true.
        return decode(null,
                next % 2 != 0 ? 64 >>> ExpandableListView.getPackedPositionChild(1L)
                : 126 - ExpandableListView.getPackedPositionChild(0L), null,
                "").intern();
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so the checked throwable passes
        // without a throws clause; the RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }

}
