/*
 * Adapts the Facebook Audience Network rewarded video ad to the mediation's RewardedAdapter
 * contract, in the same shape as the interstitial adapter. onLoad builds the network ad and a load
 * config carrying a RewardedListener and an optional bid, then starts the load. The inner listener
 * forwards SDK callbacks to the inherited load, show and reward listeners. The reward is signalled
 * only on the completion callback, apart from dismissal, so a close without completion yields
 * onDismissed alone.
 */
package com.drabenex.xmediator.mediation.facebook

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.facebook.utils.facebook
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

class FacebookRewardedAdapter(applicationContext: Context, private val params: FacebookLoadParams) :
    RewardedAdapter() {

    /**
     * Set by every onLoad. isReady, onShowed and onDestroy throw if called before it is set.
     */
    lateinit var rewardedVideoAd: RewardedVideoAd

    private val context: Context = applicationContext

    /**
     * Decides where onError goes: to the load listener only when a load listener is set and no
     * show listener is.
     */
    private val isLoadOnly: Boolean
        get() = showListener == null && loadListener != null

    private fun buildLoadConfig(
        rewardedVideoAd: RewardedVideoAd,
        payload: String?,
    ): RewardedVideoAd.RewardedVideoLoadAdConfig {
        XMediatorLogger.debug(Category.facebook) {
            "Rewarded buildLoadAdConfig placement ${params.placementId} with payload $payload"
        }
        return rewardedVideoAd.buildLoadAdConfig()
            .withAdListener(RewardedListener())
            .apply {
                // withBid is applied only when a payload was parsed.
                payload?.let {
                    withBid(payload)
                }
            }
            .build()
    }

    /**
     * A loaded but invalidated ad counts as not ready.
     */
    override fun isReady(): Boolean =
        rewardedVideoAd.isAdLoaded && !rewardedVideoAd.isAdInvalidated

    override fun onDestroy() {
        XMediatorLogger.debug(Category.facebook) { "Rewarded call destroy placement ${params.placementId}" }
        rewardedVideoAd.destroy()
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.facebook) { "Rewarded call onLoad placement ${params.placementId}" }
        rewardedVideoAd = RewardedVideoAd(context, params.placementId)
        val config = buildLoadConfig(rewardedVideoAd, params.payload)
        rewardedVideoAd.loadAd(config)
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.facebook) { "Rewarded call onShowed placement ${params.placementId}" }
        val adShown = rewardedVideoAd.show()
        // A false return is the only show failure reported from here, with a fixed message and no
        // SDK code.
        if (!adShown) {
            XMediatorLogger.info(Category.facebook) { "Rewarded onError placement ${params.placementId} with show $adShown" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorMessage = "fail_to_show"))
        }
    }

    /**
     * Declared inner so its callbacks read the adapter's current listeners and params.
     */
    inner class RewardedListener : RewardedVideoAdListener {
        override fun onAdClicked(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Rewarded onAdClicked placement ${params.placementId}" }
            showListener?.onClicked()
        }

        override fun onAdLoaded(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Rewarded onAdLoaded placement ${params.placementId}" }
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        /**
         * Example: an error that arrives before a show listener exists reaches onFailedToLoad as
         * RequestFailed with the SDK code. Once a show listener is set, the same error becomes
         * ShowFailed.
         */
        override fun onError(ad: Ad, adError: AdError) {
            XMediatorLogger.info(Category.facebook) { "Rewarded onError placement ${params.placementId} with ${adError.errorCode}/${adError.errorMessage}" }
            if (isLoadOnly) {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adError.errorCode))
            } else {
                showListener?.onFailedToShow(AdapterShowError.ShowFailed(adError.errorCode))
            }
        }

        /**
         * This listener handles no displayed callback, so the impression reports both onShowed and
         * onNetworkImpression, in that order.
         */
        override fun onLoggingImpression(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Rewarded onLoggingImpression placement ${params.placementId}" }
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }

        override fun onRewardedVideoClosed() {
            XMediatorLogger.debug(Category.facebook) { "Rewarded onRewardedVideoClosed placement ${params.placementId}" }
            showListener?.onDismissed()
        }

        /**
         * The reward is granted here and not on close, so it depends on the SDK reporting
         * completion.
         */
        override fun onRewardedVideoCompleted() {
            XMediatorLogger.debug(Category.facebook) { "Rewarded onRewardedVideoCompleted placement ${params.placementId}" }
            rewardListener?.onEarnReward()
        }
    }
}
