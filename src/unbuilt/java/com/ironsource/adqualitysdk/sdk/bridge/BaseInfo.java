/*
 * Builds a descriptor for a subclass-defined key, choosing the descriptor's shape from the global
 * store's state. When the store is enabled, the key's value is looked up. An empty value yields
 * null, and any other value yields an extended descriptor that carries the value. When the store
 * is disabled, a basic descriptor without a value is returned. Subclasses supply the key,
 * description, type and adapter. The labels come from decodeLabel, which maps codes through a
 * shared static table under a shared lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import java.io.UnsupportedEncodingException;

public abstract class BaseInfo {

    /**
     * The decoder reads this offset, the two path flags and charTable while it holds the lock.
     * Because all four are public statics, a change to any of them affects every later decode.
     */
    public static int offsetB = 233;
    public static boolean useChars = true;
    public static boolean useBytes = true;

    public static int savedState = 0;
    public static int stateIndex = 1;
    public static char[] charTable = {};

    /**
     * Only getKey() from the subclass feeds the result. It is the lookup key, and it is also
     * appended to the first decoded label.
     */
    public final Descriptors.Basic createDescriptor() {
        if (SdkCore.getInstance().getStore().isEnabled()) {
            savedState = (stateIndex + 31) % 128;
            String value = SdkCore.getInstance().getStore().lookup(getKey());
            // TextUtils.isEmpty treats both null and "" as empty, so a missing value and a blank
            // value both end in a null descriptor.
            if (TextUtils.isEmpty(value)) {
                int next = savedState + 15;
                stateIndex = next % 128;
                if (next % 2 == 0) {
                    int er = 83 / 0;
                }
                return null;
            } else {
                // The arguments are, in order: a decoded prefix joined to the key, a second
                // decoded label, and the stored value. intern() pools each decoded label so that
                // repeated calls share one String instance.
                return new Descriptors.Extended(decodeLabel(null, 127 - View.getDefaultSize(0, 0), null, "").intern() + getKey(), decodeLabel(null, (byte) KeyEvent.getModifierMetaStateMask() + 128, null, "").intern(), value);
            }
        } else {
            // The disabled branch builds the same two labels as the extended form but passes no
            // value.
            return new Descriptors.Basic(decodeLabel(null, ExpandableListView.getPackedPositionChild(0L) + 128, null, "").intern() + getKey(), decodeLabel(null, View.resolveSize(0, 0) + 127, null, "").intern());
        }
    }

    public abstract String getKey();

    public abstract String getDescription();

    public abstract Class getType();

    public abstract BaseAdapter2 getAdapter();

    // Maps the codes (read back to front) through charTable and subtracts offsetB.
    private static String decodeLabel(String aChars, int aOffset, int[] aCodes, String aBytes) {
        // Each output position i takes the input element at length-1-i, so the input is read back
        // to front. On the byte path aOffset is added to the element before the table lookup,
        // while the char and int paths subtract it. Then offsetB is subtracted from the table
        // entry. For example, with codes {2, 5}, aOffset 0 and offsetB 1, the output is
        // {table[5]-1, table[2]-1}.
        try {
            byte[] bytes = aBytes != null ? aBytes.getBytes("") : null;
            char[] chars = aChars != null ? aChars.toCharArray() : null;

            // The loop indices lockCountA and lockCountB are static fields of DecodeState3.
            // Holding its lock keeps two concurrent decodes from overwriting each other's
            // position.
            synchronized (DecodeState3.lock) {
                // The table and offset are read once, so the whole loop uses one consistent pair
                // of values.
                char[] table = charTable;
                int offset = offsetB;
                // The paths are tried in a fixed order: bytes, then chars, then int codes. With
                // the default flags, where both are true, the byte path always returns first.
                if (useBytes) {
                    char[] ch = new char[DecodeState3.lockCountB = bytes.length];
                    for (DecodeState3.lockCountA = 0; DecodeState3.lockCountA < DecodeState3.lockCountB; DecodeState3.lockCountA++) {
                        // Java bytes are signed, so an input byte above 127 is negative before
                        // aOffset is added to it.
                        ch[DecodeState3.lockCountA] = (char) (table[bytes[DecodeState3.lockCountB - DecodeState3.lockCountA - 1] + aOffset] - offset);
                    }
                    return new String(ch);
                }
                if (useChars) {
                    char[] ch = new char[DecodeState3.lockCountB = chars.length];
                    for (DecodeState3.lockCountA = 0; DecodeState3.lockCountA < DecodeState3.lockCountB; DecodeState3.lockCountA++) {
                        ch[DecodeState3.lockCountA] = (char) (table[chars[DecodeState3.lockCountB - DecodeState3.lockCountA - 1] - aOffset] - offset);
                    }
                    return new String(ch);
                }
                char[] ch = new char[DecodeState3.lockCountB = aCodes.length];
                for (DecodeState3.lockCountA = 0; DecodeState3.lockCountA < DecodeState3.lockCountB; DecodeState3.lockCountA++) {
                    ch[DecodeState3.lockCountA] = (char) (table[aCodes[DecodeState3.lockCountB - DecodeState3.lockCountA - 1] - aOffset] - offset);
                }
                return new String(ch);
            }
        } catch (UnsupportedEncodingException e) {
            // sneakyThrow throws the checked exception itself and never returns. The throw keyword
            // here only satisfies the compiler's flow analysis.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception object propagates
        // unchanged and unwrapped.
        throw (T) thrown;
    }
}
