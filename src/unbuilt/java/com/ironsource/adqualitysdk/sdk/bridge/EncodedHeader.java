/*
 * Builds a header from its first two arguments and stores a HeaderField holding a joined name, the
 * third argument, a derived key string and the int. The key is assembled from the lowercased first
 * argument and the unchanged second argument, with decoded pieces around and between them.
 * decodeString matches the table decoders in the listener wrappers, except that it subtracts this
 * class's stateSeed and is public.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

public final class EncodedHeader extends BaseHeader {
    public EncodedHeader(String str, String str2, String str3, int i) {
        super(str, str2);
        // The key is piece + str.toLowerCase() + piece + str2 + piece. Only str is lowercased, so
        // keys differ when str2 differs in case but not when str does. A null str throws
        // NullPointerException here.
        String key = new StringBuilder().append(decodeString(null, KeyEvent.keyCodeFromString("") + 127, null, "").intern()).append(str.toLowerCase()).append(decodeString(null, 127 - (ViewConfiguration.getTouchSlop() >> 8), null, "").intern()).append(str2).append(decodeString(null, Color.alpha(0) + 127, null, "").intern()).toString();
        // The stored name keeps str in its original case, so the name and the key are built
        // independently.
        setField(new HeaderField(str + decodeString(null, 127 - KeyEvent.getDeadChar(0, 0), null, "").intern() + str2, str3, key, i));
    }

    // Decodes an obfuscated string through the lookup table, reading the input backwards.
    public static String decodeString(String str, int i, int[] iArr, String str2) {
        try {
            byte[] bArr = str2 != null ? str2.getBytes("") : null;
            char[] toCharArray = str != null ? str.toCharArray() : null;
            synchronized (DecodeState3.lock) {
                char[] bArr2 = decodeTable;
                // In this copy the value subtracted from each table entry is stateSeed, 231.
                int i2 = stateSeed;
                // useInputBytes is tested first, so the byte branch wins whenever it is true,
                // whatever useKeyTable holds.
                if (useInputBytes) {
                    DecodeState3.length = bArr.length;
                    char[] cArr = new char[DecodeState3.length];
                    DecodeState3.position = 0;
                    while (DecodeState3.position < DecodeState3.length) {
                        // The input is read from its last element backwards, and each byte is
                        // shifted by i before indexing decodeTable.
                        cArr[DecodeState3.position] = (char) ((char) (bArr2[bArr[(DecodeState3.length - 1) - DecodeState3.position] + i] - i2));
                        DecodeState3.position++;
                    }
                    return new String(cArr);
                } else if (useKeyTable) {
                    DecodeState3.length = toCharArray.length;
                    char[] cArr2 = new char[DecodeState3.length];
                    DecodeState3.position = 0;
                    while (DecodeState3.position < DecodeState3.length) {
                        cArr2[DecodeState3.position] = (char) ((char) (bArr2[toCharArray[(DecodeState3.length - 1) - DecodeState3.position] - i] - i2));
                        DecodeState3.position++;
                    }
                    return new String(cArr2);
                } else {
                    DecodeState3.length = iArr.length;
                    char[] cArr3 = new char[DecodeState3.length];
                    DecodeState3.position = 0;
                    while (DecodeState3.position < DecodeState3.length) {
                        cArr3[DecodeState3.position] = (char) ((char) (bArr2[iArr[(DecodeState3.length - 1) - DecodeState3.position] - i] - i2));
                        DecodeState3.position++;
                    }
                    return new String(cArr3);
                }
            }
        } catch (Throwable th) {
            // The original throwable is rethrown unchanged, so callers see the same exception type
            // that was raised inside.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Here stateSeed is only the offset subtracted in decodeString; it is not a counter.
     */
    public static int stateSeed = 231;
    public static char[] decodeTable = {};
    public static boolean useKeyTable = true;
    public static boolean useInputBytes = true;
}
