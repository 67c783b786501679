/*
 * Serves banner loadables from an ad cache. Each primary request pops the cache's next entry and
 * remembers its loadable and config. Secondary and snapshot requests return what was remembered
 * without touching the cache. Before any successful pop, it holds a NoLoadable and the config it
 * was built with.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import org.jetbrains.annotations.NotNull;

public final class BannerAdPromise implements AdPromise {
    @NotNull
    public final AdCache cache;
    @NotNull
    public AdRequest2 currentConfig;
    @NotNull
    public Loadable currentLoadable;

    public BannerAdPromise(@NotNull AdCache cache, @NotNull AdRequest2 initialConfig) {
        this.cache = cache;
        this.currentConfig = initialConfig;
        this.currentLoadable = new NoLoadable();
    }

    public static final String emptyCacheMessage() {
        return "AdPromiseBanner Cache is empty when consuming";
    }

    @Override
    @NotNull
    public final Loadable getPrimaryLoadable() {
        CacheEntry entry = this.cache.pop();
        if (entry != null) {
            this.currentLoadable = entry.loadable;
            entry.touch();
            this.currentConfig = entry.config;
        } else {
            XMediatorLogger logger = XMediatorLogger.INSTANCE;
            // On an empty cache the previous loadable and config stay in place and are returned
            // again.
            logger.warning(AdLogUtils.adRepoTag, BannerAdPromise::emptyCacheMessage);
        }

        return this.currentLoadable;
    }

    @Override
    @NotNull
    public final Loadable getSecondaryLoadable() {
        return this.currentLoadable;
    }

    @Override
    @NotNull
    public final AdRequest2 getSnapshot() {
        return this.currentConfig;
    }
}
