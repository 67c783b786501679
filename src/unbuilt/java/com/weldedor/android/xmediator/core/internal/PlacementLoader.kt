/*
 * Turns an ad request for one placement into an ad promise or an error. The load method first
 * rejects the request when the app is disabled or, with the settings toggle on, when the placement
 * is not valid. Otherwise it switches to the provided dispatcher and bumps a per-placement
 * counter. It then builds format-specific adapter dependencies and an ad request and hands them to
 * a loader made by the banner factory. The banner size comes from the same variant twice, once for
 * the dependencies and once for the loader.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

internal class PlacementLoader(
    private val application: Application,
    private val adLoaderFactory: BannerFactory,
    private val placement: AdFormats,
    private val requestFactory: Dependencies,
    private val coroutineHolder: DispatcherProvider,
) {
    private val instanceFactory = LoaderDefaults
    private val scheduler = DefaultInstanceHolder
    private val idGenerator = UuidGenerator()
    /**
     * Read once at construction; every load with the settings toggle on checks placement validity
     * against it.
     */
    private val settingsPlacements = ServiceLocator.telemetryStoreFactory.value

    /**
     * The app toggle is checked first, so a disabled app reports AppDisabled even for an invalid
     * placement; neither early error switches dispatcher.
     */
    suspend fun load(request: AdRequest2): Either<AdError2, AdPromise> {
        val placementId = request.placementId
        val customProperties = request.customProperties

        return if (XMediatorToggles.isAppDisabled) {
            Logger.logDebug(placement.toString()) { appDisabledMessage(placementId) }

            error(AdError2.AppDisabled)
        } else if (XMediatorToggles.isUseSettingsPlacementsEnabled && !settingsPlacements.isPlacementValid(placementId)) {
            Logger.logDebug(placement.toString()) { placementDisabledMessage(placementId) }

            error(AdError2.PlacementDisabled)
        } else {
            // All remaining work, including the counter update and adapter resolution, runs on the
            // dispatcher held by the coroutine holder.
            withContext(coroutineHolder.dispatcher.value) {
                Logger.logDebug(placement.toString()) { resolvingMessage(request) }

                // The same fresh id goes to the adapter loader, the created ad request and the ad
                // loader, so all three carry one request id.
                val requestId = idGenerator.getName()
                val sessionId = requestFactory.store.currentSessionId()
                val counters = requestFactory.tracker.counters
                // The first load of a placement creates its counter and gets 1; later loads of
                // that placement id get 2, 3 and so on.
                val counter = counters.getOrPut(placementId) { AtomicInteger() }.incrementAndGet()

                // Carries the session id, this placement's count and the shared cache into the ad
                // loader.
                val executionLifecycle = AdLifecycle(sessionId, counter, requestFactory.cache)

                // Used as a value, so it must cover every AdFormats case; each kind picks its own
                // format and adapter factory.
                val nativeAdAdapterDependencies = when (placement) {
                    is AdFormats.Banner -> {
                        // Adaptive banners compute their size from the application and the
                        // variant's maximum width; the other variants map one to one.
                        val bannerSize = when (val variant = placement.variant) {
                            AdFormats.BannerVariant.Phone -> Banner.Size.Phone
                            AdFormats.BannerVariant.Tablet -> Banner.Size.Tablet
                            AdFormats.BannerVariant.Mrec -> Banner.Size.Mrec
                            is AdFormats.BannerVariant.Adaptive -> Banner.Size.Adaptive.create(
                                application,
                                variant.maxWidth
                            )
                        }

                        ServiceLocator.createLoader(
                            placementId,
                            BannerSize(bannerSize),
                            BannerAdapterFactory(),
                            application,
                            requestId
                        )
                    }
                    is AdFormats.Fullscreen -> {
                        val adType = placement.toAdType()
                        // Video and native ad types get their own format and factory; every other
                        // ad type falls back to the fullscreen pair.
                        val adFormat = when (adType) {
                            AdType.VIDEO -> VideoFormat()
                            AdType.NATIVE -> NativeBannerFormat()
                            else -> FullscreenFormat()
                        }
                        val adapterFactory = when (adType) {
                            AdType.VIDEO -> VideoAdapterFactory()
                            AdType.NATIVE -> NativeBannerAdapterFactory()
                            else -> FullscreenAdapterFactory()
                        }
                        ServiceLocator.createLoader(
                            placementId,
                            adFormat,
                            adapterFactory,
                            application,
                            requestId
                        )
                    }
                    is AdFormats.Native -> ServiceLocator.createLoader(
                        placementId,
                        NativeFormat(),
                        NativeAdAdapterFactory(),
                        application,
                        requestId
                    )
                }

                // Because of coroutineScope, any child work started by resolve must finish before
                // load continues, and a failure there fails this load.
                val adapterDependencies = coroutineScope { nativeAdAdapterDependencies.resolve(this) }

                // This local shadows the AdRequest2 parameter, so from here on request means the
                // created ad request.
                val request = ServiceLocator.createAdRequest(
                    placementId,
                    placement.toAdType(),
                    requestId
                )
                // The size argument is null for any non-banner placement, since the safe cast
                // yields null.
                adLoaderFactory.create(
                    placementId,
                    requestId,
                    request,
                    (placement as? AdFormats.Banner)?.variant?.let { variant ->
                        when (variant) {
                            AdFormats.BannerVariant.Phone -> Banner.Size.Phone
                            AdFormats.BannerVariant.Tablet -> Banner.Size.Tablet
                            AdFormats.BannerVariant.Mrec -> Banner.Size.Mrec
                            is AdFormats.BannerVariant.Adaptive -> Banner.Size.Adaptive.create(
                                application,
                                variant.maxWidth
                            )
                        }
                    },
                    placement
                ).let { adLoader ->
                    adLoader.load(
                        executionLifecycle,
                        adapterDependencies,
                        customProperties
                    )
                }
            }
        }
    }

    private fun placementDisabledMessage(placementId: String) =
        "Placement disabled, placement_id = $placementId is not valid skipping load"

    private fun appDisabledMessage(placementId: String) =
        "App disabled, placement_id = $placementId skipping load"

    private fun resolvingMessage(request: AdRequest2) = "to resolve $request"
}
