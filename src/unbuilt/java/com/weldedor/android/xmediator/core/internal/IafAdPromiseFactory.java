/*
 * Builds an IafAdPromise for a placement and seeds it with the ad of the item that pickBestCached
 * chooses. create passes the placement maps, scope, config provider and request factory straight
 * through. It also adds a new UUID and a target-value requirement backed by a toggle. The caller's
 * cache item matters only when every placement cache is empty.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.iaf.IafAdPromise;
import com.drabenex.xmediator.core.utils.XMediatorToggles;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

public final class IafAdPromiseFactory {

    public final AdPlacement placement;
    /**
     * Maps each placement to its ad cache, and pickBestCached scans it in insertion order.
     */
    public final LinkedHashMap placementCaches;
    /**
     * Passed to each promise unchanged and not read here.
     */
    public final LinkedHashMap placementStates;
    public final CoroutineScope scope;
    public final ConfigProvider configProvider;
    public final RequestFactory requestFactory;

    public IafAdPromiseFactory(@NotNull AdPlacement adPlacement, @NotNull LinkedHashMap placementCaches, @NotNull LinkedHashMap placementStates, @NotNull CoroutineScope scope, @NotNull UuidGenerator uuidGenerator, @NotNull ConfigProvider configProvider, @NotNull RequestFactory requestFactory) {
        adPlacement.getClass();
        scope.getClass();
        configProvider.getClass();
        requestFactory.getClass();
        this.placement = adPlacement;
        this.placementCaches = placementCaches;
        this.placementStates = placementStates;
        this.scope = scope;
        this.configProvider = configProvider;
        this.requestFactory = requestFactory;
    }

    /**
     * These builders are handed to the logger inside lambdas, so the text is built only if a
     * lambda runs.
     */
    public static String bestCacheMessage(CacheHitEvent.CacheItemInfo cacheItemInfo) {
        return "create promise from best instance cache = " + cacheItemInfo;
    }

    public static String callbackValueMessage(CacheHitEvent.CacheItemInfo cacheItemInfo) {
        return "create promise from callback value = " + cacheItemInfo;
    }

    @NotNull
    public final IafAdPromise create(@NotNull CacheHitEvent.CacheItemInfo cacheItemInfo, @NotNull List list) {
        // Only the chosen item's ad reaches the promise. A new random UUID identifies each
        // promise, and requireNonNull only guards that string.
        return new IafAdPromise(placement, placementCaches, placementStates, list, scope, pickBestCached(cacheItemInfo).ad,
                new TargetValueRequirement(IafAdPromiseFactory::isForceRequireTargetValueEnabled), Objects.requireNonNull(UUID.randomUUID().toString()), configProvider, requestFactory);
    }

    /**
     * This is passed as a method reference, so the requirement reads the toggle's value whenever
     * it calls this, not once at creation.
     */
    public static boolean isForceRequireTargetValueEnabled() {
        return XMediatorToggles.INSTANCE.isIAFForceRequireTargetValueEnabled();
    }

    // Picks the cached item with the highest score across all placements, falling back to the given one.
    public final CacheHitEvent.CacheItemInfo pickBestCached(CacheHitEvent.CacheItemInfo fallback) {
        LinkedHashMap caches = this.placementCaches;
        ArrayList<Pair<AdPlacement, CacheHitEvent.CacheItemInfo>> candidates = new ArrayList<>();
        // Placements whose cache currently holds no item are skipped.
        Iterator it = caches.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry next = (Map.Entry) it.next();
            AdPlacement adPlacement = (AdPlacement) next.getKey();
            CacheHitEvent.CacheItemInfo cached = ((AdCache) next.getValue()).getCached();
            Pair<AdPlacement, CacheHitEvent.CacheItemInfo> pair = cached != null ? TuplesKt.to(adPlacement, cached) : null;
            if (pair != null) {
                candidates.add(pair);
            }
        }
        Pair<AdPlacement, CacheHitEvent.CacheItemInfo> bestPair = null;
        Iterator<Pair<AdPlacement, CacheHitEvent.CacheItemInfo>> candidateIterator = candidates.iterator();
        if (candidateIterator.hasNext()) {
            bestPair = candidateIterator.next();
            // A single candidate wins without any score being built.
            if (candidateIterator.hasNext()) {
                InstanceState.AdDetails bestDetails = bestPair.getSecond().details;
                // Scores pair the item's value with its instance priority, and InstanceScore
                // defines their order.
                InstanceScore bestScore = new InstanceScore(bestDetails.value, bestDetails.instance.priority);
                do {
                    Pair<AdPlacement, CacheHitEvent.CacheItemInfo> candidate = candidateIterator.next();
                    InstanceState.AdDetails details = candidate.getSecond().details;
                    InstanceScore score = new InstanceScore(details.value, details.instance.priority);
                    // Only a strictly greater score replaces the best, so on a tie the placement
                    // earlier in map order wins. For example, if the second and third candidates
                    // score equal and above the first, the second is kept.
                    if (bestScore.compareTo(score) < 0) {
                        bestPair = candidate;
                        bestScore = score;
                    }
                } while (candidateIterator.hasNext());
            }
        }
        CacheHitEvent.CacheItemInfo best = bestPair != null ? bestPair.getSecond() : null;
        if (best != null) {
            AdRepoLogger.logDebug("IAFAdPromiseFactory", () -> bestCacheMessage(best));
            return best;
        }
        // The fallback path logs at error level and returns the caller's item unchanged.
        AdRepoLogger.logError("IAFAdPromiseFactory", () -> callbackValueMessage(fallback));
        return fallback;
    }
}
