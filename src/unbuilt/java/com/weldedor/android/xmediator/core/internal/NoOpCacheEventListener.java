/*
 * An AdRepository whose every method ignores its arguments and does nothing, shared through
 * INSTANCE. A cache given it still runs its own logic, but no event is recorded anywhere, and the
 * size supplier passed to storeWithTimeout is never invoked here.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;

import java.util.List;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NoOpCacheEventListener implements AdRepository {
    @NotNull
    public static final NoOpCacheEventListener INSTANCE = new NoOpCacheEventListener();

    @Override
    public final void store(@NotNull AdPlacement adapter, @NotNull AdConfiguration configuration) {
    }

    @Override
    public final void storeAll(@NotNull List<? extends AdPlacement> adapters) {
    }

    /**
     * The loadable may be null here, matching the nullable parameter of the interface.
     */
    @Override
    public final void storeWithLoadable(
        @NotNull AdPlacement adapter,
        @NotNull CacheEntry.CacheItemInfo data,
        @NotNull CacheEvent event,
        @Nullable Loadable loadable
    ) {
    }

    @Override
    public final void storeValue(@NotNull AdPlacement adapter, @NotNull CacheEntry.CacheItemInfo data) {
    }

    @Override
    public final void storeWithTimeout(
        @NotNull AdPlacement adapter,
        int size,
        @NotNull Function0 getStoreSize
    ) {
    }
}
