/*
 * Turns one AdConfigEntry and an AdLifecycle into a Waterfall in a single static call. It copies
 * the ad source names in their iteration order and fills defaults for missing optional settings
 * before passing everything to the Waterfall constructor.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.ArrayList;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class RequestMapper {

    @NotNull
    public static Waterfall buildRequest(@NotNull AdConfigEntry entry, @NotNull AdLifecycle type) {
        Iterable<AdSource> adSources = entry.getAdSources();
        ArrayList<String> adSourceNames = new ArrayList<>(kotlin.collections.x.y(adSources, 10));
        for (AdSource adSource : adSources) {
            adSourceNames.add(adSource.getName());
        }
        // Missing fetch settings give -1 for the retry server id and Long.MAX_VALUE for the fetch
        // timeout. The retry server id is narrowed to int with a cast.
        int retryServerId = entry.getFetchSettings() != null ? (int) entry.getFetchSettings().getRetryServerId() : -1;
        long fetchTimeoutMs = entry.getFetchSettings() != null ? entry.getFetchSettings().getFetchTimeoutMs() : Long.MAX_VALUE;
        // A refresh interval of 0 means no auto refresh; a retry multiplier of 0 falls back to 1.
        Long refreshInterval = entry.getRefreshInterval();
        // A null interval also stays null, so null and 0 both end in Disabled below; an interval
        // of 30000 gives Enabled with 30000.
        final Long readRefreshIntervalMs = (refreshInterval == null || refreshInterval != 0L) ? entry.getRefreshInterval() : null;
        Long retryMultiplier = entry.getRetryMultiplier();
        // A null multiplier also resolves to 1, while a value such as 2 passes through unchanged.
        final long readRetryMultiplier = (retryMultiplier == null || retryMultiplier != 0L) && entry.getRetryMultiplier() != null ? entry.getRetryMultiplier() : 1L;
        final AutoRefreshConfig autoRefresh = readRefreshIntervalMs == null
                ? AutoRefreshConfig.Disabled.INSTANCE
                : new AutoRefreshConfig.Enabled(readRefreshIntervalMs, readRetryMultiplier);
        String id = entry.getId();
        Map metadata = entry.getMetadata();
        PhaseDto nextPhaseRaw = entry.getNextPhase();
        PhaseName nextPhase = nextPhaseRaw != null ? nextPhaseRaw.getName() : null;
        Boolean enableServerBidCacheRaw = entry.getEnableServerBidCache();
        // A missing server bid cache flag counts as false.
        boolean enableServerBidCache = enableServerBidCacheRaw != null ? enableServerBidCacheRaw.booleanValue() : false;
        WaterfallInfo info = new WaterfallInfo(entry.getInfo());
        Long extraTimeOut = entry.getExtraTimeout();
        // When extra timeout is absent the last Waterfall argument is null; otherwise it is built
        // from the value with MILLISECONDS as the unit.
        kotlin.time.c maxTimeout = extraTimeOut != null ? kotlin.time.c.k(kotlin.time.e.D((long) extraTimeOut, kotlin.time.f.MILLISECONDS)) : null;
        return new Waterfall(id, type, adSourceNames, retryServerId, fetchTimeoutMs, autoRefresh, metadata, nextPhase, enableServerBidCache, info, maxTimeout);
    }
}
