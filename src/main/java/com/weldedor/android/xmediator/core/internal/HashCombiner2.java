/*
 * Combines a list's hash code as (hash + offset) * multiplier; int overflow wraps silently.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.List;

public final class HashCombiner2 {

    public static int combineHash(List list, int offset, int multiplier) {
        return (list.hashCode() + offset) * multiplier;
    }
}
