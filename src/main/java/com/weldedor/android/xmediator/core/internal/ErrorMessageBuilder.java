/*
 * Appends an exception's message to the given builder and returns the builder's whole text.
 */
package com.weldedor.android.xmediator.core.internal;

public final class ErrorMessageBuilder {
    public static String appendMessage(Exception e, StringBuilder builder) {
        builder.append(e.getMessage());
        return builder.toString();
    }
}
