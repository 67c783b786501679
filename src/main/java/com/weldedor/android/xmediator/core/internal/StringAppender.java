/*
 * Appends an int then a char to the builder and returns the builder's entire text, earlier
 * contents included.
 */
package com.weldedor.android.xmediator.core.internal;

public final class StringAppender {

    public static String appendIntChar(StringBuilder sb, int i, char c) {
        sb.append(i);
        sb.append(c);
        return sb.toString();
    }

}
