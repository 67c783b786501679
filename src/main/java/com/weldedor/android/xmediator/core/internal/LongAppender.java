/*
 * Appends a long and then one character to a builder, and returns the builder's whole text.
 */
package com.weldedor.android.xmediator.core.internal;

public final class LongAppender {
    public static String appendAndGet(StringBuilder sb, long j, char c) {
        sb.append(j);
        sb.append(c);
        return sb.toString();
    }
}
