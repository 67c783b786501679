/*
 * Immutable holder for a count of ads with value-based equality, so two instances with the same
 * count compare equal and hash alike.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CacheStats {

    public final int adCount;

    @Override
    public final boolean equals(@Nullable Object obj) {
        // Identical references return true at once; otherwise only another CacheStats with the
        // same count is equal, so null yields false.
        if (this != obj) {
            return (obj instanceof CacheStats) && this.adCount == ((CacheStats) obj).adCount;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.adCount);
    }

    @Override
    @NotNull
    public final String toString() {
        return StringAppender.appendIntChar(new StringBuilder("CacheStats(adCount="), this.adCount, ')');
    }

    public CacheStats(int adCount) {
        this.adCount = adCount;
    }
}
