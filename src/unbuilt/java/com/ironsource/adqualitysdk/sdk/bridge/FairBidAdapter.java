/*
 * Supplies the SDK class, a key name, a label and a response handler for one ad network adapter,
 * as overrides of BaseStringProvider. createResponseHandler builds a FairBidBridge from
 * getKeyName, so the bridge and this provider share the same key. The key name and the label come
 * from decodeString over a static table, with the offset chosen by the parity of the shared
 * counter flowSeed. Each method updates flowState, flowSeed or both, always modulo 128.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.fyber.FairBid;

public final class FairBidAdapter extends BaseStringProvider {
    public static int flowState;
    public static int flowSeed = 1;

    @Override
    public final Class getSdkClass() {
        // Example: from the initial flowSeed of 1, flowState becomes (1 + 55) % 128 = 56.
        int i = flowState = (flowSeed + 55) % 128;
        Class<FairBid> cls = FairBid.class;
        int i1 = i + 83;
        flowSeed = i1 % 128;
        if (i1 % 2 == 0) {
            int i2 = 27 / 0;
        }
        return cls;
    }

    @Override
    public final BaseAdapter2 createResponseHandler() {
        // getKeyName runs first and advances the counters before this method's own update.
        FairBidBridge fairBidBridge = new FairBidBridge(getKeyName());
        int i = flowState + 71;
        flowSeed = i % 128;
        if (i % 2 == 0) {
            int i1 = 24 / 0;
        }
        return fairBidBridge;
    }

    /**
     * Decodes an obfuscated string through the shared character table.
     */
    private static String decodeString(String str, int i, int[] iArr, String str2) {
        byte[] bArr;
        char[] cArr;
        char[] cArr2;
        if (str2 != null) {
            try {
                bArr = str2.getBytes("");
            } catch (Throwable th) {
                throw rethrow(th);
            }
        } else {
            bArr = null;
        }
        if (str != null) {
            cArr = str.toCharArray();
        } else {
            cArr = null;
        }
        // Guards the static DecodeState cursor and length, which other classes' decoders also use.
        synchronized (DecodeState.lock) {
            char[] cArr3 = decodeTable;
            int i2 = decodeKeyOffset;
            if (useByteSource) {
                cArr2 = new char[(DecodeState.length = bArr.length)];
                DecodeState.cursor = 0;
                while (DecodeState.cursor < DecodeState.length) {
                    // Reverses the source: the last byte plus i indexes the table for the first
                    // output char, and i2 is subtracted from each entry.
                    cArr2[DecodeState.cursor] = (char) (cArr3[((int) bArr[(DecodeState.length - 1) - DecodeState.cursor]) + i] - i2);
                    DecodeState.cursor++;
                }
                return new String(cArr2);
            } else if (useCharSource) {
                cArr2 = new char[(DecodeState.length = cArr.length)];
                DecodeState.cursor = 0;
                while (DecodeState.cursor < DecodeState.length) {
                    // On the char and int paths, i is subtracted from each element instead of
                    // added.
                    cArr2[DecodeState.cursor] = (char) (cArr3[cArr[(DecodeState.length - 1) - DecodeState.cursor] - i] - i2);
                    DecodeState.cursor++;
                }
                return new String(cArr2);
            } else {
                cArr2 = new char[(DecodeState.length = iArr.length)];
                DecodeState.cursor = 0;
                while (DecodeState.cursor < DecodeState.length) {
                    cArr2[DecodeState.cursor] = (char) (cArr3[iArr[(DecodeState.length - 1) - DecodeState.cursor] - i] - i2);
                    DecodeState.cursor++;
                }
                return new String(cArr2);
            }
        }
    }

    /**
     * Key subtracted from each looked-up table entry.
     */
    public static int decodeKeyOffset = 195;
    public static boolean useCharSource = true;
    /**
     * Checked before useCharSource, so the byte path wins while both are true.
     */
    public static boolean useByteSource = true;
    public static char[] decodeTable = {};

    @Override
    public final String getKeyName() {
        // Example: with flowSeed at 1, i is 50, which is even, so the offset comes from 127 -
        // getDeadChar(0, 0).
        int i = flowSeed + 49;
        flowState = i % 128;
        int offset;
        if (i % 2 != 0) {
            offset = KeyEvent.getDeadChar(1, 1) * 60;
        } else {
            offset = 127 - KeyEvent.getDeadChar(0, 0);
        }
        // intern returns the canonical instance, so repeated calls hand back the same String
        // reference.
        String intern = decodeString(null, offset, null, "").intern();
        flowSeed = (flowState + 101) % 128;
        return intern;
    }

    @Override
    public final String getLabel() {
        String intern;
        int i = flowSeed + 97;
        flowState = i % 128;
        // The branch depends on the parity of flowSeed + 97; only flowState is updated here,
        // flowSeed is left unchanged.
        if (i % 2 != 0) {
            intern = decodeString(null, 21723 % TextUtils.lastIndexOf("", '2'), null, "").intern();
        } else {
            intern = decodeString(null, TextUtils.lastIndexOf("", '0') + 128, null, "").intern();
        }
        return intern;
    }

    /**
     * Rethrows any Throwable unchecked; the return type lets callers use it in a throw statement.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
