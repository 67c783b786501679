/*
 * Watches an ad cache and notifies a listener only when an added ad beats the best value seen so
 * far, comparing an InstanceValue built from the ad's ecpm and priority.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BetterAdObserver2 implements AdCache.AdCacheObserver {

    /**
     * Assigned after construction; while null the best value still advances but nobody is
     * notified, and a non-null value must be an AdListener2.
     */
    @Nullable
    public Object listener;

    @NotNull
    public final List<AdCache> handlers;

    @NotNull
    public InstanceValue bestPriority;

    public BetterAdObserver2(List list, InstanceValue bestPriority) {
        this.handlers = list;
        this.bestPriority = bestPriority;
    }

    @Override
    public final void onAdded(@NotNull CacheEvent.CacheItemInfo cacheItemInfo) {
        InstanceState.AdDetails details = cacheItemInfo.details;
        InstanceValue instanceValue = new InstanceValue(details.ecpm, details.identity.priority);
        // Strictly greater is required, so an ad of equal value neither replaces the best nor
        // triggers a notification.
        if (instanceValue.compareTo(this.bestPriority) > 0) {
            this.bestPriority = instanceValue;
            Object obj = this.listener;
            if (obj != null) {
                ((AdListener2) obj).onLoaded(cacheItemInfo.loadResult);
            }
        }
    }

    @Override
    @NotNull
    public final String toString() {
        return "BetterAdObserver";
    }
}
