/*
 * Adapts an InMobi interstitial to the mediator's rewarded-ad contract. onLoad builds a new
 * InMobiInterstitial bound to the shared event listener and starts a load, from the bid payload
 * when one is given. The listener then reports results through the loadListener, showListener and
 * rewardListener inherited from RewardedAdapter, logging each event with the placement id. isReady
 * and onShowed act only on the ad that onLoad created, so before onLoad or after onDestroy they
 * return false or do nothing.
 */
package com.drabenex.xmediator.mediation.inmobi

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.inmobi.utils.getLoggerCategory
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

class InMobiFullscreenAdapter(
    private val applicationContext: Context,
    private val loadParams: InMobiLoadParams
) : RewardedAdapter() {

    /**
     * Null before the first onLoad and after onDestroy; each onLoad replaces it with a new
     * instance.
     */
    private var interstitialAd: InMobiInterstitial? = null

    override fun isReady(): Boolean {
        // With no ad yet created, readiness is false rather than null.
        return interstitialAd?.isReady ?: false
    }

    override fun onDestroy() {
        // Only the reference is dropped; nothing is called on the InMobi object itself.
        interstitialAd = null
        XMediatorLogger.debug(Category.getLoggerCategory()) { describeOnDestroy() }
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.getLoggerCategory()) { describeOnLoad() }
        // The listener property is set up during construction, so it already exists when onLoad
        // passes it here.
        interstitialAd =
            InMobiInterstitial(applicationContext, loadParams.placementId, interstitialAdEventListener)
        // With a bid response the ad is loaded from its payload, otherwise a plain load is requested
        loadParams.bidResponse?.let {
            // The bid response string is turned into bytes with Kotlin's default UTF-8 encoding
            // before being handed to InMobi.
            interstitialAd?.load(it.toByteArray())
            XMediatorLogger.debug(Category.getLoggerCategory()) { describeOnLoadWithBidResponse() }
        } ?: interstitialAd?.load()
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.getLoggerCategory()) { describeOnShowed() }
        // When the ad is not ready, nothing is shown and no show listener is notified.
        if (interstitialAd?.isReady == true)
            interstitialAd?.show()
    }

    /**
     * A single listener is shared by every interstitial this adapter creates; events that the
     * mediator does not track are only logged.
     */
    private val interstitialAdEventListener = object : InterstitialAdEventListener() {
        override fun onAdDismissed(ad: InMobiInterstitial) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { describeAdDismissed() }
            showListener?.onDismissed()
        }

        override fun onAdDisplayFailed(ad: InMobiInterstitial) {
            XMediatorLogger.warning(Category.getLoggerCategory()) { describeFailedToShow() }
            // InMobi gives no status here, so a generic ShowFailed error is reported.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed())
        }

        override fun onAdDisplayed(ad: InMobiInterstitial, info: AdMetaInfo) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { describeAdShown() }
            showListener?.onShowed()
        }

        // A failed fetch is only logged; the load listener hears of failure through
        // onAdLoadFailed.
        override fun onAdFetchFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { describeAdFetchFailed() }
        }

        override fun onAdWillDisplay(ad: InMobiInterstitial) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { describeAdWillDisplay() }
        }

        override fun onRequestPayloadCreated(payload: ByteArray?) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { describePayloadCreated() }
        }

        override fun onRequestPayloadCreationFailed(status: InMobiAdRequestStatus) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { describePayloadCreationFailed() }
        }

        override fun onRewardsUnlocked(ad: InMobiInterstitial, rewards: MutableMap<Any, Any>?) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { describeRewardEarned() }
            // The rewards map from InMobi is ignored; only the fact that a reward was earned is
            // passed on.
            rewardListener?.onEarnReward()
        }

        override fun onUserLeftApplication(ad: InMobiInterstitial) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { describeUserLeftApplication() }
        }

        override fun onAdClicked(ad: InMobiInterstitial, params: MutableMap<Any, Any>?) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { describeAdClicked() }
            showListener?.onClicked()
        }

        override fun onAdFetchSuccessful(ad: InMobiInterstitial, info: AdMetaInfo) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { describeAdFetchSuccessful() }
        }

        override fun onAdImpression(ad: InMobiInterstitial) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { describeImpressionRecorded() }
            showListener?.onNetworkImpression()
        }

        override fun onAdLoadFailed(inMobiInterstitial: InMobiInterstitial, status: InMobiAdRequestStatus) {
            XMediatorLogger.warning(Category.getLoggerCategory()) { describeFailedToLoad(status) }
            // The numeric status code is sent as text together with InMobi's message, for example
            // code 5 becomes "5".
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorCode = status.statusCode.toString(),
                    message = status.message
                )
            )
        }

        override fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitial, info: AdMetaInfo) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { describeAdLoaded() }
            // The creative id from InMobi's metadata is the only load detail passed to the
            // mediator.
            loadListener?.onLoaded(AdapterLoadInfo(info.creativeID))
        }

        // Each message helper appends the placement id so that log lines can be matched to a
        // placement.
        private fun describeAdDismissed() = "onAdDismiss placementId:" + "${loadParams.placementId}"

        private fun describeFailedToShow() = "onFailedToShow placementId:" + "${loadParams.placementId}"

        private fun describeAdShown() = "onAdShown placementId:" + "${loadParams.placementId}"

        private fun describeAdFetchFailed() = "onAdFetchFailed placementId:" + "${loadParams.placementId}"

        private fun describeAdWillDisplay() = "onAdWillDisplay placementId:" + "${loadParams.placementId}"

        private fun describePayloadCreated() = "onRequestPayloadCreated placementId:" + "${loadParams.placementId}"

        private fun describePayloadCreationFailed() =
            "onRequestPayloadCreationFailed placementId:" + "${loadParams.placementId}"

        private fun describeRewardEarned() = "onRewardEarned placementId:" + "${loadParams.placementId}"

        private fun describeUserLeftApplication() =
            "onUserLeftApplication placementId:" + "${loadParams.placementId}"

        private fun describeAdClicked() = "onAdClicked placementId:" + "${loadParams.placementId}"

        private fun describeAdFetchSuccessful() = "onAdFetchSuccessful placementId:" + "${loadParams.placementId}"

        private fun describeImpressionRecorded() = "onImpressionRecorded placementId:" + "${loadParams.placementId}"

        // Produces text such as "onFailedToLoad placementId:123: with code 5 -> message".
        private fun describeFailedToLoad(status: InMobiAdRequestStatus) =
            "onFailedToLoad placementId:" + "${loadParams.placementId}:" + " with code ${status.statusCode} -> ${status.message}"

        private fun describeAdLoaded() = "onAdLoaded placementId:" + "${loadParams.placementId}"
    }

    /**
     * These lifecycle messages carry no placement id, unlike the listener's messages.
     */
    companion object {
        private fun describeOnDestroy() = "onDestroy"

        private fun describeOnLoad() = "onLoad"

        private fun describeOnLoadWithBidResponse() = "onLoad with bidResponse"

        private fun describeOnShowed() = "onShowed"
    }
}
