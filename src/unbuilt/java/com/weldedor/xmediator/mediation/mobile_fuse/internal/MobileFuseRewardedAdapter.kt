/*
 * Loads and shows a MobileFuse rewarded ad for the mediation layer, mirroring the interstitial
 * flow and adding a reward callback. onLoad builds the SDK ad on the weakly referenced activity,
 * registers a RewardedListener, and picks a token-based or plain load. The listener routes SDK
 * events to the inherited loadListener, showListener and rewardListener. rewardedAd ties the
 * pieces together: isReady, onShowed and the listener read it, onLoad sets it, and onDestroy
 * unhooks and clears it.
 */
package com.weldedor.xmediator.mediation.mobile_fuse.internal

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.mobilefuse.sdk.AdError
import com.mobilefuse.sdk.MobileFuseRewardedAd
import com.weldedor.xmediator.mediation.mobile_fuse.MobileFuseLoadParams
import java.lang.ref.WeakReference

/**
 * A weak activity reference avoids holding the activity; a collected activity makes onLoad fail
 * with MISSING_ACTIVITY.
 */
class MobileFuseRewardedAdapter(
    private val loadParams: MobileFuseLoadParams,
    private val activityRef: WeakReference<Activity?>
) : RewardedAdapter() {

    /**
     * Stays null until a successful onLoad creates the ad, and becomes null again in onDestroy.
     */
    private var rewardedAd: MobileFuseRewardedAd? = null

    /**
     * Reports false with no ad; otherwise it mirrors the SDK's loaded state.
     */
    override val isReady: Boolean
        get() = rewardedAd?._isLoaded() == true

    override fun onDestroy() {
        XMediatorLogger.info(Category.mobileFuse) { destroyLogMessage() }
        // The listener is removed first, so events this ad raises afterwards are not forwarded to
        // RewardedListener.
        rewardedAd?.setListener(null)
        rewardedAd = null
    }

    override fun onLoad() {
        XMediatorLogger.info(Category.mobileFuse) { loadLogMessage(this) }

        val activity = activityRef.get()
        // The missing activity is reported to the load listener and the method stops without
        // creating an SDK ad.
        if (activity == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY")
            )
            XMediatorLogger.error(Category.mobileFuse) { missingActivityMessage() }
            return
        }

        // Configuration happens before loading, so the listener is already attached when load
        // callbacks arrive.
        rewardedAd = MobileFuseRewardedAd(activity, loadParams.placementId)
            .apply { _setTestMode(loadParams.isTest) }
            .apply { setListener(RewardedListener()) }

        // A non-null signalData selects the bidding-token load. A null one takes the elvis
        // fallback to loadAd().
        loadParams.signalData
            ?.let { rewardedAd?.loadAdFromBiddingToken(it) }
            ?: rewardedAd?.loadAd()
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.info(Category.mobileFuse) { showLogMessage() }
        // With no ad created, the null-safe call makes show a no-op.
        rewardedAd?.showAd()
    }

    /**
     * Inner so it can use rewardedAd and the adapter's load, show and reward listeners.
     */
    inner class RewardedListener : MobileFuseRewardedAd.Listener {

        override fun onAdLoaded() {
            // The winning bid is looked up when loading completes. If it is absent, the price is
            // unknown, so the load fails as MISSING_ECPM instead of succeeding.
            val bidInfo = rewardedAd?.winningBidInfo
            val creativeId = bidInfo?.creativeId

            if (bidInfo == null) {
                XMediatorLogger.error(Category.mobileFuse) { missingEcpmMessage() }
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(errorName = "MISSING_ECPM")
                )
                return
            }

            // The SDK price goes straight into networkInfo. For example, cpmPrice 0.8 yields
            // {"reported_ecpm": 0.8}.
            val cpm = bidInfo.cpmPrice
            val adapterLoadInfo = AdapterLoadInfo(
                creativeId = creativeId,
                networkInfo = mapOf("reported_ecpm" to cpm)
            )
            XMediatorLogger.info(Category.mobileFuse) { loadedLogMessage(cpm, creativeId) }
            loadListener?.onLoaded(adapterLoadInfo)
        }

        override fun onAdNotFilled() {
            // No-fill counts as a failed load named AD_NOT_FILLED but is logged only at info
            // level.
            XMediatorLogger.info(Category.mobileFuse) { notFilledLogMessage() }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(errorName = "AD_NOT_FILLED")
            )
        }

        override fun onAdRendered() {
            XMediatorLogger.info(Category.mobileFuse) { renderedLogMessage() }
            showListener?.onShowed()
        }

        override fun onAdError(adError: AdError) {
            XMediatorLogger.error(Category.mobileFuse) { errorLogMessage(adError) }
            // With no phase attached to the error, both the load and the show listener are
            // notified; null listeners are skipped.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adapterCode = adError.errorCode,
                    reason = adError.errorMessage
                )
            )
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(adapterCode = adError.errorCode))
        }

        override fun onAdExpired() {
            // Only a warning is logged; no listener hears of the expiry.
            XMediatorLogger.warning(Category.mobileFuse) { expiredLogMessage() }
        }

        override fun onAdClicked() {
            XMediatorLogger.info(Category.mobileFuse) { clickedLogMessage() }
            showListener?.onClicked()
        }

        override fun onAdClosed() {
            XMediatorLogger.info(Category.mobileFuse) { closedLogMessage() }
            showListener?.onDismissed()
        }

        /**
         * The reward goes to rewardListener on its own callback, separate from onAdClosed and
         * dismissal.
         */
        override fun onUserEarnedReward() {
            XMediatorLogger.info(Category.mobileFuse) { rewardEarnedLogMessage() }
            rewardListener?.onEarnReward()
        }
    }

    private companion object {
        /**
         * The log records only whether signal data is present, not its value.
         */
        fun loadLogMessage(adapter: MobileFuseRewardedAdapter): String {
            val hasSignalData = adapter.loadParams.signalData != null
            return "Rewarded adapter load() called with placementId: ${adapter.loadParams.placementId} (hasSignalData=$hasSignalData)"
        }

        fun showLogMessage(): String = "Rewarded adapter show() called"
        fun destroyLogMessage(): String = "Rewarded adapter onDestroy() called"
        fun missingActivityMessage(): String = "Rewarded adapter load() failed: MISSING_ACTIVITY"

        fun loadedLogMessage(cpm: Float, creativeId: String?): String =
            "Rewarded adapter onAdLoaded() received (reportedEcpm=$cpm, creativeId=$creativeId)"

        fun missingEcpmMessage(): String = "Rewarded adapter onAdLoaded() failed: MISSING_ECPM"
        fun renderedLogMessage(): String = "Rewarded adapter onAdRendered() received"
        fun errorLogMessage(adError: AdError): String = "Rewarded adapter onAdError() received: $adError"
        fun expiredLogMessage(): String = "Rewarded adapter onAdExpired() received"
        fun clickedLogMessage(): String = "Rewarded adapter onAdClicked() received"
        fun closedLogMessage(): String = "Rewarded adapter onAdClosed() received"
        fun rewardEarnedLogMessage(): String = "Rewarded adapter onUserEarnedReward() received"
        fun notFilledLogMessage(): String = "Rewarded adapter onAdNotFilled() received"
    }
}
