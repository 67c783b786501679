/*
 * Returns multiplier*(Integer.hashCode(number)+index), for example number 7, index 1 and
 * multiplier 31 give 248; overflow wraps.
 */
package com.weldedor.android.xmediator.core.internal;

public final class IntHashUtils {
    public static int combineIntHash(int number, int index, int multiplier) {
        return multiplier * (Integer.hashCode(number) + index);
    }
}
