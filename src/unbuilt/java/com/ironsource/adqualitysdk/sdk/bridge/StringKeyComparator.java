/*
 * Compares keys by casting both to String and delegating to StringComparer.compare, so a
 * non-String element throws ClassCastException.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.Comparator;

public final class StringKeyComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return StringComparer.compare((String) obj, (String) obj2);
    }
}
