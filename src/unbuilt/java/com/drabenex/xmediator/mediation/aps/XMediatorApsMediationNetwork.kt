/*
 * Connects the DTB ads SDK to the mediation core in two roles. As a mediation network, it wraps an
 * already-fetched DTBAdResponse in a banner or fullscreen adapter. As a client bidder network, it
 * builds bidder adapters for each bid slot. initialize must run first: it refuses child-directed
 * requests, stores the cache and banner-destroy options in companion state shared by all
 * instances, parses ApsInitParams and hands off to ApsInitializer. The bidder factories then read
 * ApsInitializer's initialized flag and target mediation, which decide between MAX or LEVELPLAY
 * wrapper adapters and direct DTB adapters.
 */
package com.drabenex.xmediator.mediation.aps

import android.app.Activity
import android.app.Application
import android.content.Context
import com.amazon.device.ads.DTBAdResponse
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.aps.adapter.ApsInitializer
import com.drabenex.xmediator.mediation.aps.adapter.bidder.ApsBidderBannerAdapter
import com.drabenex.xmediator.mediation.aps.adapter.bidder.ApsBidderInterstitialAdapter
import com.drabenex.xmediator.mediation.aps.adapter.bidder.ApsBidderVideoAdapter
import com.drabenex.xmediator.mediation.aps.adapter.mediation.ApsBannerAdapter
import com.drabenex.xmediator.mediation.aps.adapter.mediation.ApsFullscreenAdapter
import com.drabenex.xmediator.mediation.aps.entities.ApsInitParams
import com.drabenex.xmediator.mediation.aps.entities.TargetMediation
import com.drabenex.xmediator.mediation.aps.metamediation.ApsLevelPlayClientBidderAdapter
import com.drabenex.xmediator.mediation.aps.metamediation.ApsMaxClientBidderAdapter
import com.drabenex.xmediator.mediation.aps.utils.DTBAdResponseCache
import com.drabenex.xmediator.mediation.aps.utils.apsCategory
import com.drabenex.xmediator.mediation.aps.utils.toBannerAdSize
import com.drabenex.xmediator.mediation.aps.utils.toInterstitialAdSize
import com.drabenex.xmediator.mediation.aps.utils.toVideoAdSize
import java.lang.ref.WeakReference

class XMediatorApsMediationNetwork :
    ClientBidderNetwork,
    MediationNetwork {

    companion object {
        /**
         * The response cache is shared by every instance. configure creates it only while it is
         * null, so once created it survives later initialize calls, even ones whose cache flag is
         * off.
         */
        private var adCache: DTBAdResponseCache? = null
        /**
         * This default holds only until the first configure call, which overwrites it on every
         * initialize.
         */
        private var bannerDestroy = true

        fun isBannerDestroyEnabled() = bannerDestroy
    }

    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>?,
    ): Either<AdapterLoadError, Any?> {
        // The child-directed check runs before configure, so a refused call leaves the companion
        // cache and banner-destroy state untouched.
        if (isChildDirected(params)) return coppaNotSupportedError()
        // configure runs before parsing, so the options are applied even when ApsInitParams
        // parsing then returns an error.
        configure(params)
        val initParams = when (val parsed = ApsInitParams.parseParams(params)) {
            is Either.Error -> return error(parsed.error)
            is Either.Success -> parsed.value
        }
        return ApsInitializer.initialize(activity, initParams)
    }

    override suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Any> =
        success(ApsInitializer.isInitialized())

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        activityContext: Application,
        activity: WeakReference<Activity?>,
    ): Either<AdapterLoadError, Any?> {

        if (isChildDirected(params)) {
            return coppaNotSupportedError()
        }

        // The slot id is null when the key is absent or its value is not a String.
        val id = if (params.containsKey("key_slot_id")) {
            params["key_slot_id"] as? String
        } else {
            null
        }
        // The elvis applies only to the else branch. When the application-context key is present,
        // the Application is used unchecked; otherwise a cleared activity reference returns
        // MISSING_ACTIVITY.
        val context = if (hasApplicationContext(params)) activityContext else activity.get()
            ?: return missingActivityError()

        // When a cache exists, the dtb_ad_response param is never consulted. When no cache exists,
        // only the param is used.
        val dtbAdResponse = when {
            adCache != null -> {
                // A null slot id becomes an empty-string key for the lookup.
                val cachedResponse = adCache?.getResponse(id.orEmpty())
                XMediatorLogger.info(Category.apsCategory()) {
                    "CreateBannerAdapter with AdCache "
                }
                // A cache miss is reported as ALREADY_LOADED. The error name suggests that each
                // cached response is expected to serve one adapter.
                cachedResponse ?: return error(AdapterLoadError.RequestFailed(errorName = "ALREADY_LOADED"))
            }

            else -> params["dtb_ad_response"] as? DTBAdResponse
                ?: return error(AdapterLoadError.InvalidConfiguration)
        }

        // The adapter keeps whichever context was chosen above, either the Application or the live
        // Activity.
        return success(
            ApsBannerAdapter(
                dtbAdResponse = dtbAdResponse,
                slotId = id,
                context = context
            )
        )
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity?>,
    ): Either<AdapterLoadError, Any?> {
        if (isChildDirected(params)) {
            return coppaNotSupportedError()
        }
        // Interstitials reuse the rewarded path, which checks the child-directed flag again and
        // builds the same ApsFullscreenAdapter.
        return createRewardedAdapter(params, application, activity)
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity?>,
    ): Either<AdapterLoadError, Any?> {

        if (isChildDirected(params)) {
            return coppaNotSupportedError()
        }

        // A missing value or a value of the wrong type becomes null here. Only the response is
        // required; slotId may stay null.
        val dtbAdResponse = params["dtb_ad_response"] as? DTBAdResponse
        val slotId = params["key_slot_id"] as? String

        return if (dtbAdResponse != null) {
            success(
                ApsFullscreenAdapter(
                    dtbAdResponse = dtbAdResponse,
                    slotId = slotId,
                    activity = activity
                )
            )
        } else {
            error(AdapterLoadError.InvalidConfiguration)
        }
    }

    override suspend fun createBannerBidderAdapter(config: BannerBidderConfiguration): Either<AdapterLoadError, Any?> {
        // All three bidder factories return an Initialization error until ApsInitializer reports
        // it is initialized. Unlike the non-bidder factories, they do not check the child-directed
        // flag.
        return if (ApsInitializer.isInitialized()) {
            buildBannerBidderAdapter(config)
        } else {
            error(AdapterLoadError.Initialization)
        }
    }

    override suspend fun createInterstitialBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, Any?> {
        return if (ApsInitializer.isInitialized()) {
            buildInterstitialBidderAdapter(config)
        } else {
            error(AdapterLoadError.Initialization)
        }
    }

    override suspend fun createVideoBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, Any?> {
        return if (ApsInitializer.isInitialized()) {
            buildVideoBidderAdapter(config)
        } else {
            error(AdapterLoadError.Initialization)
        }
    }

    private fun buildInterstitialBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, Any?> {
        // The target mediation picks the wrapper. MAX and LEVELPLAY get client-bidder adapters,
        // and any other value, including null, gets a direct DTB adapter.
        val target = ApsInitializer.getTargetMediation()
        return when (target) {
            TargetMediation.MAX ->
                success(
                    ApsMaxClientBidderAdapter(
                        bidSlot = config.bidSlot,
                        adSize = if (config.bidSlot.bidType == BidType.VAST) {
                            toVideoAdSize(ApsInitializer.applicationContext, config.bidSlot)
                        } else {
                            toInterstitialAdSize(config.bidSlot)
                        },
                        consent = config.consent
                    )
                )

            TargetMediation.LEVELPLAY ->
                success(
                    ApsLevelPlayClientBidderAdapter(
                        adType = AdType.INTERSTITIAL,
                        bidSlot = config.bidSlot,
                        adSize = if (config.bidSlot.bidType == BidType.VAST) {
                            toVideoAdSize(ApsInitializer.applicationContext, config.bidSlot)
                        } else {
                            toInterstitialAdSize(config.bidSlot)
                        },
                        consent = config.consent
                    )
                )

            else -> when (config.bidSlot.bidType) {
                BidType.VAST ->
                    success(
                        ApsBidderVideoAdapter(
                            bidSlot = config.bidSlot,
                            consent = config.consent,
                            dtbAdSize = toVideoAdSize(ApsInitializer.applicationContext, config.bidSlot)
                        )
                    )

                else ->
                    success(
                        ApsBidderInterstitialAdapter(
                            bidSlot = config.bidSlot,
                            consent = config.consent,
                            dtbAdSize = toInterstitialAdSize(config.bidSlot)
                        )
                    )
            }
        }
    }

    private fun buildVideoBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, Any?> {
        // The video size is computed once before branching, so all three branches share the same
        // DTB size.
        val adSize = toVideoAdSize(ApsInitializer.applicationContext, config.bidSlot)
        val target = ApsInitializer.getTargetMediation()
        return when (target) {
            TargetMediation.MAX ->
                success(
                    ApsMaxClientBidderAdapter(
                        bidSlot = config.bidSlot,
                        adSize = adSize,
                        consent = config.consent
                    )
                )

            TargetMediation.LEVELPLAY ->
                success(
                    ApsLevelPlayClientBidderAdapter(
                        adType = AdType.REWARDED,
                        bidSlot = config.bidSlot,
                        adSize = adSize,
                        consent = config.consent
                    )
                )

            else ->
                success(
                    ApsBidderVideoAdapter(
                        bidSlot = config.bidSlot,
                        consent = config.consent,
                        dtbAdSize = adSize
                    )
                )
        }
    }

    /**
     * Only the direct banner adapter in the final branch receives the shared adCache. The MAX and
     * LEVELPLAY wrappers are built without it, and it is null if the cache was never enabled.
     */
    private fun buildBannerBidderAdapter(config: BannerBidderConfiguration): Either<AdapterLoadError, Any?> {
        val adSize = toBannerAdSize(config.bannerSize, config.bidSlot)
        val target = ApsInitializer.getTargetMediation()
        return when (target) {

            TargetMediation.MAX ->
                success(
                    ApsMaxClientBidderAdapter(
                        bidSlot = config.bidSlot,
                        adSize = adSize,
                        consent = config.consent
                    )
                )

            TargetMediation.LEVELPLAY ->
                success(
                    ApsLevelPlayClientBidderAdapter(
                        adType = AdType.BANNER,
                        bidSlot = config.bidSlot,
                        adSize = adSize,
                        consent = config.consent
                    )
                )

            else ->
                success(
                    ApsBidderBannerAdapter(
                        bidSlot = config.bidSlot,
                        consent = config.consent,
                        dtbAdSize = adSize,
                        adCache = adCache
                    )
                )
        }
    }

    /**
     * configure runs on every initialize. The cache can only be turned on here, while
     * bannerDestroy is recomputed each time.
     */
    private fun configure(params: Map<String, Any?>) {
        if (isCacheEnabled(params)) {
            XMediatorLogger.debug(Category.apsCategory()) { "AdCache enabled" }
            if (adCache == null) {
                adCache = DTBAdResponseCache()
            }
        }
        // Only the key's presence matters. For example, a value of false still sets bannerDestroy
        // to true, and a missing key sets it to false.
        bannerDestroy = hasBannerDestroy(params)
    }

    /**
     * Presence alone selects the Application context for banners. The value is ignored.
     */
    private fun hasApplicationContext(params: Map<String, Any?>) =
        params.containsKey("adapter_aps_application_context")

    /**
     * Only a real Boolean true enables the cache. A String such as "true" or any other type counts
     * as false.
     */
    private fun isCacheEnabled(params: Map<String, Any?>) =
        params["adapter_aps_cache"] as? Boolean ?: false

    /**
     * The check tests for the key and ignores its value.
     */
    private fun hasBannerDestroy(params: Map<String, Any?>) =
        params.containsKey("adapter_aps_banner_destroy")

    /**
     * The comparison matches only Boolean true. Other values, including a String "true", count as
     * not child-directed.
     */
    private fun isChildDirected(params: Map<String, Any?>) =
        params["com_weldedor_xmediator_is_child_directed"] == true

    /**
     * Banner creation returns this error when the weak activity reference has been cleared and no
     * application-context override is set.
     */
    private fun missingActivityError() =
        error(AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY"))

    /**
     * initialize and the banner, interstitial and rewarded factories return this fixed
     * RequestFailed error when the child-directed flag is true.
     */
    private fun coppaNotSupportedError() =
        error(
            AdapterLoadError.RequestFailed(
                100200,
                "coppa_not_supported",
                "Is child directed set to true but not supported by the network"
            )
        )
}
