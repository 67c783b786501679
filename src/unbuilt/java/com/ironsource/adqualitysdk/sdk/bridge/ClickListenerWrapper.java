/*
 * Wraps an existing View.OnClickListener so that a ClickHandler sees each click before the
 * original listener does. onClick runs the handler and reports anything it throws to
 * ErrorReporter2 instead of letting it escape. It then forwards the click to the delegate held by
 * BaseListener when one is set. decodeString supplies the two strings passed to the report: it
 * maps each input element, taken from the end, through decodeTable and subtracts decodeOffset,
 * working in DecodeState3's static fields under DecodeState3.lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

public final class ClickListenerWrapper extends BaseListener implements View.OnClickListener {
    /**
     * decodeOffset is subtracted from every value looked up in decodeTable.
     */
    public static int decodeOffset = 16;
    /**
     * The flags pick the input source in decodeString: useInputBytes is tested first, so with both
     * set to true the byte path is always the one taken.
     */
    public static boolean useKeyTable = true;
    public static boolean useInputBytes = true;
    public static int stateIndex;
    public static int stateSeed = 1;
    public static char[] decodeTable = {};
    /**
     * A null handler makes onClick throw NullPointerException, which is caught and reported like
     * any other handler failure.
     */
    public ClickHandler handler;

    public interface ClickHandler {
        void handle(ClickListenerWrapper clickListenerWrapper, View view);
    }

    public ClickListenerWrapper(View.OnClickListener onClickListener, ClickHandler clickHandler) {
        super(onClickListener);
        this.handler = clickHandler;
    }

    @Override
    public final void onClick(View view) {
        // Catching Throwable ensures a failing handler never stops the original listener from
        // receiving the click.
        try {
            this.handler.handle(this, view);
        } catch (Throwable th) {
            // TextUtils.indexOf on an empty string returns -1, so the first table offset is 126 -
            // (-1) = 127. getPackedPositionChild(0L) likewise returns -1 for a group position,
            // giving 127 as well.
            ErrorReporter2.report(decodeString(null, 126 - TextUtils.indexOf("", '0', 0), null, "").intern(),
                    decodeString(null, 126 - ExpandableListView.getPackedPositionChild(0L), null, "").intern(), th, false);
        }
        // The delegate runs after the handler, never in place of it, and is skipped when
        // BaseListener holds none.
        if (getDelegate() != null) {
            int i = stateSeed + 97;
            stateIndex = i % 128;
            if (i % 2 != 0) {
                ((View.OnClickListener) getDelegate()).onClick(view);
                throw null;
            }
            ((View.OnClickListener) getDelegate()).onClick(view);
        }
        int i = stateSeed + 59;
        stateIndex = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }

    // Decodes an obfuscated string through the lookup table, reading the input backwards.
    private static String decodeString(String str, int i, int[] iArr, String str2) {
        try {
            byte[] bArr = str2 != null ? str2.getBytes("") : null;
            char[] toCharArray = str != null ? str.toCharArray() : null;
            synchronized (DecodeState3.lock) {
                char[] bArr2 = decodeTable;
                int i2 = decodeOffset;
                // Bytes are tried first, then chars, then ints. The byte path adds i to each
                // element, while the char and int paths subtract it.
                if (useInputBytes) {
                    DecodeState3.length = bArr.length;
                    char[] cArr = new char[DecodeState3.length];
                    DecodeState3.position = 0;
                    while (DecodeState3.position < DecodeState3.length) {
                        // Output position p reads input element length-1-p, so the result is
                        // reversed. For three elements, output[0] comes from element 2. An element
                        // plus i that falls outside decodeTable throws
                        // ArrayIndexOutOfBoundsException.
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
            // The caught throwable is rethrown as is, without wrapping. Writing it as a throw lets
            // the compiler see that the method ends here.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
