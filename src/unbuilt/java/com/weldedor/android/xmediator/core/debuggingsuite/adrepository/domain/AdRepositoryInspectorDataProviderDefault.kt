/*
 * Supplies the ad repository inspector with live cache state by joining the SDK ad configurations
 * with each format's cache handler into sorted ConfigInfo snapshots, and lets callers consume,
 * edit or show the head of a format's cache. Each read of configurations rebuilds the snapshot
 * from SdkConfig and the handlers. Consuming an entry whose placement is focusable starts a refill
 * on the injected coroutine scope, and subscribeToCacheServices attaches one observer to every
 * configured format's handler.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain

import android.app.Activity
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import com.weldedor.android.xmediator.core.internal.AdCache
import com.weldedor.android.xmediator.core.internal.AdFormat3
import com.weldedor.android.xmediator.core.internal.AdIdentity
import com.weldedor.android.xmediator.core.internal.AdRepositoryFillerCache
import com.weldedor.android.xmediator.core.internal.BannerSizeResolver2
import com.weldedor.android.xmediator.core.internal.CacheHitEvent
import com.weldedor.android.xmediator.core.internal.PlacementHandlerFactory
import com.weldedor.android.xmediator.core.internal.SdkConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handlers are fetched per format from adCacheServiceFactory, and the coroutine scope is used only
 * for refills.
 */
internal class AdRepositoryInspectorDataProviderDefault(
    private val adCacheServiceFactory: PlacementHandlerFactory,
    private val adRepositoryFillerServiceFactory: AdRepositoryFillerCache,
    private val placementRepository: PlacementRepository,
    private val detectBannerSize: BannerSizeResolver2,
    private val coroutineScope: CoroutineScope,
) : AdRepositoryInspectorDataProvider {
    override val configurations: List<ConfigInfo>
        get() {
            // Read again on every access, and the order is later replaced by sortPriority;
            // sortedBy is stable, so formats with equal priority keep this order.
            val configurations = SdkConfig.getAdConfigurations()
            return configurations
                .map { config ->
                    val x = adCacheServiceFactory.getOrCreateHandler(config.type)
                    ConfigInfo(
                        type = config.type,
                        minCache = config.settings.minCache,
                        maxCache = config.settings.maxCache,
                        parallelism = config.concurrency.parallelism,
                        placements = buildList {
                            // Eager placements are listed before lazy ones, and the eager flag
                            // tells them apart.
                            addAll(config.eagerPlacements.map { placement ->
                                PlacementInfo(
                                    id = placement.id,
                                    eager = true,
                                    showAdLoading = placement.showLoading,
                                    focusable = placement.focusable,
                                )
                            })
                            addAll(config.lazyPlacements.map { placement ->
                                PlacementInfo(
                                    id = placement.id,
                                    eager = false,
                                    showAdLoading = placement.showLoading,
                                    focusable = placement.focusable,
                                )
                            })
                        },
                        cacheCount = x.size(),
                        cachedItems = x.all.map {
                            CachedItemInfo(
                                id = it.request.id,
                                placementId = it.request.placementId,
                                placementName = runCatching { placementRepository[it.request.placementId]?.name }.getOrNull(),
                                instanceId = it.item.identity.instanceId,
                                winnerPosition = it.request.winnerPosition,
                                adNetwork = it.item.adNetwork(),
                                mediation = it.item.mediation.name,
                                ecpm = it.item.ecpm.toDouble(),
                                priority = it.item.identity.priority,
                            )
                        },
                    )
                }.sortedBy { c ->
                    val x = c.type.sortPriority()
                    x
                }
        }

    override fun isFillOnClose(type: AdFormat3, placementId: String): Boolean {
        val x = SdkConfig.getWaterfallFor(type)
        // Eager placements are searched before lazy ones and the first id match wins, while an
        // unknown placement id yields false.
        val placement = (x.eagerPlacements + x.lazyPlacements).find { it.id == placementId }
        return placement?.focusable ?: false
    }

    override fun popCache(type: AdFormat3) {
        val x = adCacheServiceFactory.getOrCreateHandler(type)
        // Only the head of the cache is taken, so with an empty cache nothing is consumed and no
        // refill starts.
        val popped = x.peek()?.also(CacheHitEvent::consume)
        if (popped != null) {
            val placementId = popped.request.placementId
            if (isFillOnClose(type, placementId)) {
                // The refill is launched rather than awaited, so it may finish after popCache has
                // returned.
                coroutineScope.launch {
                    adRepositoryFillerServiceFactory.getOrCreate(type).fill(placementId)
                }
            }
        }
    }

    override fun popEditAd(type: AdFormat3, newEcpm: Float, newPriority: Int) {
        val x = adCacheServiceFactory.getOrCreateHandler(type)
        // The head entry is taken out and re-added as a rebuilt copy rather than changed in place,
        // and with an empty cache the call does nothing.
        val handler = x.peek()
        if (handler != null) {
            handler.consume()
            val request = handler.request
            val owner = handler.owner
            handler.consume()
            val cacheItem = handler.item
            handler.consume()
            cacheItem.let {
                // Every identity field is carried over except priority, and the eCPM is replaced;
                // for example, newEcpm 2.5 and newPriority 1 give the same instance with only
                // those two values changed.
                val newBool = it.copy(
                    identity = it.identity.run {
                        AdIdentity(
                            instanceId = instanceId,
                            adNetwork = adNetwork,
                            mediation = mediation,
                            space = space,
                            bidding = bidding,
                            floor = floor,
                            extras = extras,
                            origin = origin,
                            priority = newPriority,
                        )
                    },
                    ecpm = newEcpm,
                )
                // The edited item is re-added under the original request and owner, so it keeps
                // its placement id and request id.
                x.add(CacheHitEvent(request = request, owner = owner, item = newBool))
            }
        }
    }

    override fun showAd(activity: Activity, type: AdFormat3) {
        // Only fullscreen formats are shown, through the matching XMediatorAds object, and banners
        // and any other format are ignored.
        when (type) {
            is AdFormat3.Fullscreen -> {
                when (type.type) {
                    AdFormat3.FullscreenType.Interstitial2 -> XMediatorAds.interstitial.show(activity)

                    AdFormat3.FullscreenType.Rewarded2 -> XMediatorAds.rewarded.show(activity)

                    AdFormat3.FullscreenType.AppOpen -> XMediatorAds.appOpen.show(activity)
                }
            }

            else -> Unit
        }
    }

    // Lower values are listed first; banners matching the detected size come before the other sizes.
    internal fun AdFormat3.sortPriority(): Int = when (this) {
        is AdFormat3.Fullscreen -> {
            when (type) {
                AdFormat3.FullscreenType.Interstitial2 -> 0
                AdFormat3.FullscreenType.Rewarded2 -> 1
                AdFormat3.FullscreenType.AppOpen -> 2
            }
        }

        is AdFormat3.Banner2 -> {
            // When the toggle is on, the comparison uses Phone whatever size is detected.
            val x = when (XMediatorToggles.isAdRepositoryForceBannerSizePhoneEnabled) {
                true -> Banner.Size.Phone
                false -> detectBannerSize.bannerSize
            }
            // With a detected Tablet size, Tablet scores 10, Adaptive 12, Phone 30 and Mrec 31;
            // every banner follows the fullscreen formats at 0 to 2, and any other format at 20
            // lands between Adaptive and the non-matching sizes.
            when (variant) {
                is AdFormat3.BannerVariant.Adaptive -> 12
                AdFormat3.BannerVariant.Phone -> if (x == Banner.Size.Phone) 10 else 30
                AdFormat3.BannerVariant.Tablet -> if (x == Banner.Size.Tablet) 10 else 30
                AdFormat3.BannerVariant.Mrec -> 31
            }
        }

        else -> 20
    }

    override suspend fun subscribeToCacheServices(delegate: AdCache.AdCacheObserver) {
        // The formats come from reading configurations, which rebuilds the full snapshot, and the
        // same delegate is then subscribed to each format's handler.
        configurations.forEach { config ->
            adCacheServiceFactory
                .getOrCreateHandler(config.type)
                .subscribe(delegate)
        }
    }
}
