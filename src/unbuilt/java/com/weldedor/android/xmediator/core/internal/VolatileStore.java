/*
 * Keeps at most one cache entry in a field. Save replaces it, with the last write winning, and
 * load returns the latest saved entry, or null before the first save, without suspending.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VolatileStore implements Store {

    /**
     * Volatile, so a save on one thread is visible to a load on another.
     */
    @Nullable
    public volatile CdnFallbackCacheEntry current;

    @Override
    @Nullable
    public final Object load(@NotNull kotlin.coroutines.f<? super CdnFallbackCacheEntry> continuation) {
        return this.current;
    }

    @Override
    @Nullable
    public final Object save(@NotNull CdnFallbackCacheEntry cdnFallbackCacheEntry, @NotNull kotlin.coroutines.f<? super kotlin.h0> continuation) {
        this.current = cdnFallbackCacheEntry;
        return kotlin.h0.a;
    }
}
