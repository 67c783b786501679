/*
 * Holds a cache and a placement. It also offers a static chooser that prefers a best cached
 * instance over a callback value and logs which source it used.
 */
package com.weldedor.android.xmediator.core.internal;

import com.weldedor.android.xmediator.core.internal.AdLoadResult.CacheItemInfo;

import org.jetbrains.annotations.NotNull;

public final class PromiseFactory {
    @NotNull
    public final AdCache cache;
    @NotNull
    public final AdPlacement target;

    public PromiseFactory(@NotNull AdCache cache, @NotNull AdPlacement target) {
        this.cache = cache;
        this.target = target;
    }

    /**
     * Returns bestInstance whenever it is non-null and logs that at debug level. Otherwise it
     * returns callbackValue unchanged, even if it is null, and logs that choice at error level.
     */
    public static CacheItemInfo createPromise(CacheItemInfo bestInstance, CacheItemInfo callbackValue) {
        if (bestInstance != null) {
            InternalLog.logDebug("", () -> bestInstanceMessage(bestInstance));
            return bestInstance;
        }
        InternalLog.logError("", () -> callbackValueMessage(callbackValue));
        return callbackValue;
    }

    public static final String callbackValueMessage(CacheItemInfo callbackValue) {
        return "create promise from callback value " + callbackValue;
    }

    public static final String bestInstanceMessage(CacheItemInfo bestInstance) {
        return "create promise from best instance cache " + bestInstance;
    }
}
