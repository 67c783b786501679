/*
 * The base unchecked exception for logged errors. It keeps its message text, header and cause in
 * its own fields. toString joins the subclass's header, a decoded separator, the detail, a newline
 * and the header info. When there is a cause, it appends decoded text followed by the cause's full
 * stack trace. logError hands the tag, the detail and this exception to LogHelper.logWithCallback.
 * decodeText uses the same shift, rotate and reverse algorithm as
 * ConditionalExpression.decodeToken, but subtracts shift and shares that method's lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewConfiguration;

public abstract class LogCallback extends RuntimeException {
    public final String detail;
    public final BaseHeader info;
    /**
     * This field is separate from Throwable's own cause. Since super() receives no cause,
     * getCause() returns null, and only this field holds the cause.
     */
    public final Throwable cause;
    /**
     * decodeText subtracts this value from every character.
     */
    public static int shift = 5;
    public static int sequence = 0;
    public static int seed = 1;

    public LogCallback(String aText, BaseHeader aHeader, Throwable aCause) {
        // No message is passed to the superclass, so getMessage() returns null and the text lives
        // only in detail.
        super();
        this.detail = aText;
        this.info = aHeader;
        this.cause = aCause;
    }

    public final void logError(String aTag) {
        sequence = (seed + 93) % 128;
        // The tag, the detail and this exception itself are handed to LogHelper.
        LogHelper.logWithCallback(aTag, detail, this);
        int next = seed + 71;
        sequence = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    @Override
    public String toString() {
        // header() is abstract, so each subclass decides the text that opens the string.
        StringBuilder builder = new StringBuilder().append(header());
        long keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        String trace = "";
        builder.append(decodeText(3 - (keyTimeout < 0L ? -1 : keyTimeout == 0L ? 0 : 1), false,
                TextUtils.indexOf("", "", 0, 0) + 50, "",
                2 - (ViewConfiguration.getKeyRepeatDelay() >> 16)).intern())
                .append(detail).append('\n').append(info);
        // The trace section is added only when a cause exists. Without a cause, trace stays "" and
        // nothing extra is appended.
        if (cause != null) {
            trace = decodeText((android.os.Process.getThreadPriority(0) + 20 >> 6) + 12, true,
                    84 - (ViewConfiguration.getWindowTouchSlop() >> 8), "",
                    11 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)).intern()
                    + Log.getStackTraceString(cause);
        } else {
            sequence = (seed + 55) % 128;
        }
        return builder.append(trace).toString();
    }

    public abstract String header();

    // Shifts each character, then optionally rotates and reverses the result.
    public static String decodeText(int aLength, boolean aReverse, int aOffset, String aSource, int aRotation) {
        char[] source = aSource != null ? aSource.toCharArray() : null;

        // This is the same lock that ConditionalExpression.decodeToken holds, because both methods
        // write the static SharedState3 counters.
        synchronized (SharedState3.lock) {
            char[] ch = new char[aLength];
            for (SharedState3.cursorIndex = 0; SharedState3.cursorIndex < aLength; SharedState3.cursorIndex++) {
                SharedState3.blockLength = source[SharedState3.cursorIndex];
                ch[SharedState3.cursorIndex] = (char) (SharedState3.blockLength + aOffset);
                ch[SharedState3.cursorIndex] -= shift;
            }

            // aRotation must be at most aLength, or the second arraycopy gets a negative length
            // and throws.
            if (aRotation > 0) {
                SharedState3.rounds = aRotation;
                char[] tamp = new char[aLength];

                System.arraycopy(ch, 0, tamp, 0, aLength);
                System.arraycopy(tamp, 0, ch, aLength - SharedState3.rounds, SharedState3.rounds);
                System.arraycopy(tamp, SharedState3.rounds, ch, 0, aLength - SharedState3.rounds);
            }

            if (aReverse) {
                char[] temp = new char[aLength];
                SharedState3.cursorIndex = 0;
                while (SharedState3.cursorIndex < aLength) {
                    temp[SharedState3.cursorIndex] = ch[aLength - SharedState3.cursorIndex - 1];
                    SharedState3.cursorIndex++;
                }
                ch = temp;
            }

            return new String(ch);
        }
    }
}
