/*
 * Hashes a long, adds the offset, then multiplies, with int overflow wrapping.
 */
package com.weldedor.android.xmediator.core.internal;

public final class HashUtils {

    public static int combine(long value, int offset, int multiplier) {
        return (Long.hashCode(value) + offset) * multiplier;
    }
}
