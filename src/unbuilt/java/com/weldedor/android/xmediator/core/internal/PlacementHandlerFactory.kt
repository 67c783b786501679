package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.Native
import java.util.concurrent.ConcurrentHashMap

internal class PlacementHandlerFactory(
    private val settings: ExpirationService2,
    private val clock: AdRepository,
) {
    /**
     * Without arguments, the factory uses no-op expiration and listener services.
     */
    constructor() : this(
        settings = NoOpExpirationService,
        clock = NoOpCacheEventListener,
    )

    /**
     * Because the map is shared by all instances, the settings and clock of whichever factory
     * first creates a placement's cache stay with it.
     */
    companion object {
        // Static storage shared across all factory instances
        private val handlers = ConcurrentHashMap<String, AdCache>()
    }

    /**
     * Get or create the AdCache for the given placement.
     *
     * If a cache already exists for this placement, returns the existing one.
     * Otherwise, creates a new cache and stores it for future use.
     *
     * @param placement The AdPlacement to get a cache for
     * @return AdCache for the given placement (existing or newly created)
     */
    fun getOrCreateHandler(placement: AdPlacement): AdCache {
        // Caches are keyed by placement.toString(), so placements with the same string form share
        // one cache.
        handlers[placement.toString()]?.let { return it }

        // Create ad type identifier
        val adType = when (placement) {
            is AdPlacement.Banner -> {
                when (placement.variant) {
                    AdPlacement.BannerVariant.Mrec -> "BannerMrec"
                    AdPlacement.BannerVariant.Tablet -> "BannerTablet"
                    AdPlacement.BannerVariant.Phone -> "BannerPhone"
                    is AdPlacement.BannerVariant.Adaptive -> "BannerAdaptive"
                }
            }
            is AdPlacement.FullScreen -> {
                when (placement.type) {
                    AdPlacement.FullScreenType.Interstitial -> "Interstitial"
                    AdPlacement.FullScreenType.Rewarded -> "Rewarded"
                    AdPlacement.FullScreenType.AppOpen -> "AppOpen"
                }
            }
            is AdPlacement.Native -> {
                when (placement.size) {
                    Native.Size.COMPACT -> "NativeCompact"
                    Native.Size.STANDARD -> "NativeStandard"
                }
            }
        }

        val sessionConfig = SdkState.sessionConfig
        // Uses the first config whose placement string matches; with no match or no maxSize, it
        // falls back to 10.
        val maxSize =
            sessionConfig.configs
                .firstOrNull { config -> config.placement.toString() == placement.toString() }
                ?.settings?.maxSize ?: 10 // Default maxSize

        // maxSize is read only when the cache is created, so later config changes do not reach an
        // existing cache.
        val handler = CacheImpl(
            ComparableQueue("$adType"),
            placement = placement,
            maxSize = maxSize,
            settings = settings,
            dispatcherProvider = DispatcherProvider(),
            clock = clock,
        )
        handlers[placement.toString()] = handler
        return handler
    }
}
