/*
 * Declares the write operations of an ad store keyed by AdPlacement: a store with a millisecond
 * timeout and callback, stores of a configuration or a cache item, one that also takes a cache
 * event and an optional Loadable, and a bulk store of several placements.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;
import com.drabenex.xmediator.core.utils.logging.Category;
import com.weldedor.android.xmediator.core.internal.AdLoadResult.CacheItemInfo;

import java.util.List;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdRepository {
    /**
     * Interface fields are implicitly static and final, so every implementation shares this one
     * companion and its log tag.
     */
    @NotNull
    Companion memory = Companion.INSTANCE;

    void storeWithTimeout(@NotNull AdPlacement target, int timeoutMillis, @NotNull Function0 onTimeout);

    void store(@NotNull AdPlacement target, @NotNull AdConfiguration value);

    void storeValue(@NotNull AdPlacement target, @NotNull CacheItemInfo value);

    void storeWithLoadable(@NotNull AdPlacement target, @NotNull CacheItemInfo value, @NotNull CacheEvent event, @Nullable Loadable loadable);

    void storeAll(@NotNull List<? extends AdPlacement> targets);

    final class Companion {
        public static final Companion INSTANCE = new Companion();
        @NotNull
        public static final String TAG = "AD-REPO-MEMORY";
    }
}
