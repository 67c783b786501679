/*
 * Wraps one Vungle rewarded ad behind the mediation RewardedAdapter contract, following the same
 * load, show and destroy cycle as the interstitial adapter plus a reward path. onLoad creates the
 * SDK ad from resolveContext and loadParams, wires rewardedListener, and starts loading with the
 * ad markup. The listener then logs each SDK callback and forwards it to the inherited
 * loadListener, showListener or rewardListener. onShowed and isReady act only on the stored ad, so
 * both are inert until onLoad has run and again after onDestroy clears it.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.loggerCategory
import com.vungle.ads.BaseAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleError
import java.lang.ref.WeakReference

internal class VungleRewardedAdapter(
    private val activityRef: WeakReference<Activity>,
    private val application: Application,
    private val loadParams: VungleLoadParams,
) : RewardedAdapter() {

    /**
     * Held between onLoad and onDestroy; all reads use safe calls, so null means nothing was
     * created yet or the adapter was destroyed.
     */
    private var rewardedAd: RewardedAd? = null

    override fun onLoad() {
        // The listener is set inside apply before load so no callback from this request is missed;
        // the ad is stored after loading begins.
        RewardedAd(resolveContext(), loadParams.placementId).apply {
            adListener = rewardedListener
            load(loadParams.adMarkup)
        }.also { rewardedAd = it }
    }

    override fun onShowed(activity: Activity) {
        rewardedAd?.play()
    }

    /**
     * Without an ad this returns false rather than querying the SDK.
     */
    override fun isReady(): Boolean = rewardedAd?.canPlayAd() ?: false

    override fun onDestroy() {
        // Clearing the listener before dropping the reference keeps callbacks for this ad from
        // reaching the base-class listeners after destruction.
        rewardedAd?.adListener = null
        rewardedAd = null
    }

    // Falls back to the application context when the activity is gone
    private fun resolveContext(): Context {
        // Example: flag true gives the application context even with a live activity; flag false
        // with the activity already collected also ends at the application.
        return if (loadParams.useApplicationContextForFullscreen) {
            XMediatorLogger.debug(Category.loggerCategory) { usingAppContextMessage() }
            application
        } else {
            activityRef.get() ?: application
        }
    }

    companion object {
        fun usingAppContextMessage () = "Using application context to load rewarded ad."
    }

    private val rewardedListener = object : RewardedAdListener {
        override fun onAdClicked(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.loggerCategory) { clickedLogMessage(baseAd) }
            showListener?.onClicked()
        }

        override fun onAdEnd(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.loggerCategory) { dismissedLogMessage(baseAd) }
            // End of the ad is reported as a dismissal, independent of whether a reward was
            // granted.
            showListener?.onDismissed()
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.info(Category.loggerCategory) { loadErrorLogMessage(adError) }
            // Both the SDK error code and its message are passed into RequestFailed, and the
            // failure is logged at info level.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adError.code, errorMessage = adError.errorMessage))
        }

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            // Show failures are logged as warnings; only the code reaches ShowFailed.
            XMediatorLogger.warning(Category.loggerCategory) { showErrorLogMessage(adError) }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(adError.code))
        }

        override fun onAdImpression(baseAd: BaseAd) {
            XMediatorLogger.info(Category.loggerCategory) { networkImpressionLogMessage(baseAd) }
            showListener?.onNetworkImpression()
        }

        override fun onAdLeftApplication(baseAd: BaseAd) {
            // Leaving the application is only logged, never forwarded.
            XMediatorLogger.debug(Category.loggerCategory) { leftApplicationLogMessage(baseAd) }
        }

        override fun onAdLoaded(baseAd: BaseAd) {
            XMediatorLogger.info(Category.loggerCategory) { loadedLogMessage(baseAd) }
            // The SDK's creative id is handed upward with the load success.
            loadListener?.onLoaded(baseAd.creativeId)
        }

        override fun onAdRewarded(baseAd: BaseAd) {
            XMediatorLogger.info(Category.loggerCategory) { rewardedLogMessage(baseAd) }
            // The reward goes through rewardListener, separate from the show events sent to
            // showListener; nothing from baseAd is passed on, only the event.
            rewardListener?.onEarnReward()
        }

        override fun onAdStart(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.loggerCategory) { showedLogMessage(baseAd) }
            // Playback start maps to onShowed, while the impression callback maps to
            // onNetworkImpression.
            showListener?.onShowed()
        }

        private fun loadedLogMessage(baseAd: BaseAd) = "Rewarded.Loaded for: ${baseAd.placementId}, creativeId: ${baseAd.creativeId}"

        private fun dismissedLogMessage(baseAd: BaseAd) = "Rewarded.OnDismissed for: ${baseAd.placementId}"

        private fun showedLogMessage(baseAd: BaseAd) = "Rewarded.OnShowed for: ${baseAd.placementId}"

        private fun clickedLogMessage(baseAd: BaseAd) = "Rewarded.OnClicked for: ${baseAd.placementId}"

        private fun leftApplicationLogMessage(baseAd: BaseAd) = "Rewarded.OnLeftApplication for: ${baseAd.placementId}"

        private fun networkImpressionLogMessage(baseAd: BaseAd) = "Rewarded.OnNetworkImpression for: ${baseAd.placementId}"

        private fun rewardedLogMessage(baseAd: BaseAd) = "Rewarded.OnAdRewarded for: ${baseAd.placementId}"

        private fun loadErrorLogMessage(adError: VungleError) = "Rewarded.LoadOnError: Code ${adError.code} - ${adError.errorMessage}"

        private fun showErrorLogMessage(adError: VungleError) = "Rewarded.ShowOnError: Code ${adError.code}- ${adError.errorMessage}"
    }
}
