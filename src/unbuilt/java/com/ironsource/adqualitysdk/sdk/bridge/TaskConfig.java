/*
 * Wraps a delegate BaseNode, runs the inherited handling and then marks its result as finished.
 * toString prefixes a label unmasked by unmaskText, which keeps its loop state in static
 * CharCipher fields under that class's lock. The static flowCounter and flowOffset move on each
 * call.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.KeyEvent;
import android.view.View;

public final class TaskConfig extends DelegatingHandler {

    public static long TAG_SUFFIX = 483210652025255706L;
    // Counters that drive the obfuscated branch selection.
    public static int flowCounter;
    public static int flowOffset = 1;

    public TaskConfig(final BaseNode delegate) {
        super(delegate);
    }

    public static String unmaskText(final String arg1, final int arg2) {
        final char[] value = (arg1 != null) ? arg1.toCharArray() : null;
        synchronized (CharCipher.lock) {
            final char[] newOne = CharCipher.prepare(TAG_SUFFIX, value, arg2);

            // The first four chars form a key block that the loop never changes, and the returned
            // string drops them. Each later char at index i is XORed with the block char at i mod
            // 4 and with (i - 4) times TAG_SUFFIX. For example, index 5 uses block char 1 and one
            // TAG_SUFFIX.
            for (CharCipher.index = 4; CharCipher.index < newOne.length; CharCipher.index++) {
                CharCipher.state = CharCipher.index - 4;
                newOne[CharCipher.index] = (char) (newOne[CharCipher.index] ^ newOne[CharCipher.index % 4] ^ CharCipher.state * TAG_SUFFIX);
            }

            return new String(newOne, 4, newOne.length - 4);
        }
    }

    @Override
    public final ResultValue handle(final ExecutionContext executionContext, final Session session) {
        flowCounter = (flowOffset + 25) % 128;
        final ResultValue result = super.handle(executionContext, session);

        // The result is marked finished whatever the delegate returned.
        result.setFinished(true);
        flowCounter = (flowOffset + 9) % 128;
        return result;
    }

    @Override
    public final String toString() {
        flowOffset = (flowCounter + 69) % 128;
        // With a delegate the label is prefixed to the inherited text. Without one, the label
        // alone is returned, but only on even steps.
        if (getDelegate() != null) {
            return unmaskText("", KeyEvent.keyCodeFromString("")).intern() + super.toString();
        }
        final String tag = unmaskText("", View.resolveSize(0, 0)).intern();
        final int step = flowOffset + 115;
        flowCounter = step % 128;
        if (step % 2 != 0) {
            // throws NullPointerException on odd steps
            throw null;
        }
        return tag;
    }
}
