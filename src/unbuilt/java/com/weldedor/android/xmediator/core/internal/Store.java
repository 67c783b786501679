package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Storage for [CdnFallbackCacheEntry]. Implementations decide the persistence mechanism.
 */
public interface Store {

    /** Persists the [entry]. */
    @Nullable
    public Object save(
        @NotNull CdnFallbackCacheEntry entry,
        @NotNull kotlin.coroutines.Continuation<? super kotlin.Unit> continuation
    );

    /** Reads the stored [CdnFallbackCacheEntry]. */
    @Nullable
    public Object load(@NotNull kotlin.coroutines.Continuation<? super CdnFallbackCacheEntry> continuation);
}
