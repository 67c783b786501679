/*
 * Orders ValueEntry objects by their value field using Kotlin's compareValues, which places null
 * before any non-null value.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ValueComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return ComparisonsKt.compareValues(((ValueEntry) t).value, ((ValueEntry) t2).value);
    }
}
