/*
 * Connects the Unity Ads SDK to the mediation core. It supplies bidder tokens for each ad format,
 * runs SDK initialization, writes privacy consent into Unity MetaData and turns raw placement maps
 * into banner or fullscreen adapters. initialize stores the parsed init params in a shared
 * SingleInit only after InitAction succeeds. isInitialized first pushes consent and then delegates
 * to that same SingleInit. Every adapter factory parses its map with UnityLoadParams and returns
 * any parse error unchanged.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.utils.BidderTokenProvider
import com.drabenex.xmediator.mediation.unity.utils.InitAction
import com.drabenex.xmediator.mediation.unity.utils.toLoggerCategory
import com.unity3d.ads.AdFormat
import com.unity3d.ads.metadata.MetaData
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference

internal class XMediatorUnityMediationNetwork : MediationNetwork, ServerBidderNetwork {

    /**
     * Shared by initialize and isInitialized; it receives init params only from a successful
     * initialize.
     */
    private val singleInit = SingleInit()

    /**
     * Each call builds a new token provider, and video requests use the REWARDED format.
     */
    override fun createBannerServerBidderAdapter() =
        BidderTokenProvider().createServerBidderToken(AdFormat.BANNER).success()

    override fun createInterstitialServerBidderAdapter() =
        BidderTokenProvider().createServerBidderToken(AdFormat.INTERSTITIAL).success()

    override fun createVideoServerBidderAdapter() =
        BidderTokenProvider().createServerBidderToken(AdFormat.REWARDED).success()

    override suspend fun initialize(
        params: Map<String, Any>, applicationContext: Context, activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // A parse error ends initialization before the SDK is touched.
        val initParams = when (val parsed = UnityInitParams.fromParams(params)) {
            is Either.Error -> return parsed.error.error()
            is Either.Success -> parsed.value
        }
        return when (val result = InitAction().initialize(applicationContext, initParams)) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                // Init params are only remembered once the SDK started successfully
                singleInit.setInitParams(initParams)
                result.value.success()
            }
        }
    }

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Unit> {
        // Consent is applied on every isInitialized call, even when the init params then fail to
        // parse.
        applyConsent(applicationContext, Consent.fromParams(params))
        return when (val parsed = UnityInitParams.fromParams(params)) {
            is Either.Error -> parsed.error.error()
            is Either.Success -> singleInit.initialize(parsed.value)
        }
    }

    /**
     * A null params map is treated as empty, which fails with InvalidConfiguration because
     * placement_id is missing.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>?,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ) = when (val loadParams = UnityLoadParams.fromParams(params ?: emptyMap())) {
        is Either.Error -> loadParams.error.error()
        is Either.Success -> UnityBannerAdapter(bannerSize, loadParams.value, activityWeakReference).success()
    }

    /**
     * Rewarded and interstitial share one fullscreen adapter type; only the factory method
     * differs.
     */
    override suspend fun createRewardedAdapter(
        params: Map<String, Any>?,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ) = when (val loadParams = UnityLoadParams.fromParams(params ?: emptyMap())) {
        is Either.Error -> loadParams.error.error()
        is Either.Success -> UnityFullscreenAdapter(loadParams.value).success()
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>?,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ) = when (val loadParams = UnityLoadParams.fromParams(params ?: emptyMap())) {
        is Either.Error -> loadParams.error.error()
        is Either.Success -> UnityFullscreenAdapter(loadParams.value).success()
    }

    /**
     * Each consent signal is committed on its own and only when present, so a null doNotSell or
     * isChildDirected leaves the existing Unity metadata value untouched.
     */
    private fun applyConsent(context: Context, consent: Consent) {
        val metadata = MetaData(context)
        applyVendorConsent(metadata)
        // Unity's privacy consent is the inverse of do-not-sell
        consent.doNotSell?.let {
            // For example, doNotSell = true writes privacy.consent = false.
            metadata.set("privacy.consent", !it)
            metadata.commit()
        }
        consent.isChildDirected?.let {
            // Child-directed traffic maps to non-behavioral ads, so true sets user.nonbehavioral
            // to true.
            metadata.set("user.nonbehavioral", it)
            metadata.commit()
        }
    }

    /**
     * GDPR consent is looked up for the vendor id held by Consent; with no vendor id nothing is
     * set, and the log holds only the prefix text.
     */
    private fun applyVendorConsent(metadata: MetaData) {
        val vendorId = Consent.acVendorId
        val message = StringBuilder("Setting setHasUserConsent of vendorId:")

        vendorId?.let {
            message.append(" $it")
            // If this lookup yields null, setGdprConsent writes nothing.
            val hasUserConsent = ConsentUtils.hasAcConsent(it)
            message.append(" with value: $hasUserConsent")
            setGdprConsent(hasUserConsent, metadata)
        }

        XMediatorLogger.debug(Category.toLoggerCategory()) { "${message}" }
    }


    private fun setGdprConsent(hasUserConsent: Boolean?, metadata: MetaData) {
        hasUserConsent?.let { value ->
            metadata.set("gdpr.consent", value)
            metadata.commit()
        }
    }
}
