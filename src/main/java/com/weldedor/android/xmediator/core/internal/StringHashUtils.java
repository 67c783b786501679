/*
 * Returns multiplier*(string.hashCode()+index), which wraps on int overflow; a null string throws
 * NullPointerException.
 */
package com.weldedor.android.xmediator.core.internal;

public final class StringHashUtils {
    public static int combineStringHash(String string, int index, int multiplier) {
        return multiplier * (string.hashCode() + index);
    }
}
