/*
 * Adapts Moloco rewarded interstitial ads to the mediation's RewardedAdapter lifecycle. onLoad
 * checks that the activity is still alive, then asks Moloco to create an ad and passes the adapter
 * itself as the creation callback. invoke forwards the result to onAdCreated, which either stores
 * the ad and loads it with the bid response or reports a failure. Load and show outcomes come back
 * through listener objects that log them and relay them to loadListener, showListener and
 * rewardListener. rewardedAd is the shared state: isReady, onShowed and onDestroy all act on it,
 * and they do nothing while it is null.
 */
package com.drabenex.xmediator.mediation.moloco.adapter.mediation

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.moloco.entities.MolocoAdapter
import com.drabenex.xmediator.mediation.moloco.entities.MolocoLoadParams
import com.drabenex.xmediator.mediation.moloco.utils.formatLoadError
import com.drabenex.xmediator.mediation.moloco.utils.molocoCategory
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.RewardedInterstitialAd
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener
import java.lang.ref.WeakReference

internal class MolocoRewardedAdapter(
    val loadParams: MolocoLoadParams,
    val activityWeakReference: WeakReference<Activity>
) : RewardedAdapter(), Function2<RewardedInterstitialAd?, MolocoAdError.AdCreateError?, Unit> {

    /**
     * Set only once Moloco has created the ad. It stays null after a creation failure or before
     * onLoad runs.
     */
    var rewardedAd: RewardedInterstitialAd? = null

    override fun isReady(): Boolean {
        // Reports false both when no ad was created and when the created ad has not finished
        // loading.
        return rewardedAd?.isLoaded ?: false
    }

    private fun formatCreateFailure(errorName: String, errorCode: Int, description: String) =
        "Failed to create rewarded: $errorName - code: $errorCode - description: $description"

    fun onAdCreated(rewardedInterstitialAd: RewardedInterstitialAd?, error: MolocoAdError.AdCreateError?) {
        if (rewardedInterstitialAd == null) {
            // -100 is reported when Moloco gives no error at all
            val errorCode = error?.errorCode ?: -100
            val errorName = error?.name ?: "UNKNOWN_ERROR"
            val description = error?.description ?: "Moloco didn't return specific error"

            XMediatorLogger.info(Category.molocoCategory()) { formatCreateFailure(errorName, errorCode, description) }
            // A creation failure ends the load here; the bid response is never used and rewardedAd
            // stays null.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode, errorName, description))
        } else {
            // Stored before loading, so onDestroy can release the ad even if the load never
            // reports back.
            rewardedAd = rewardedInterstitialAd
            rewardedInterstitialAd.load(loadParams.bidResponse, createLoadListener())
        }
    }

    // Callback of Moloco.createRewardedInterstitial
    override fun invoke(p1: RewardedInterstitialAd?, p2: MolocoAdError.AdCreateError?) {
        onAdCreated(p1, p2)
    }

    private fun createLoadListener(): AdLoad.Listener {
        return object : AdLoad.Listener {

            private fun loadedMessage() = "onLoaded"

            private fun loadErrorMessage(e: MolocoAdError) = formatLoadError(e)

            override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
                XMediatorLogger.debug(Category.molocoCategory()) { loadErrorMessage(molocoAdError) }
                // The code is the ordinal of the error type, so the first constant of that enum is
                // reported as 0.
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(molocoAdError.errorType.ordinal, molocoAdError.errorType.name, molocoAdError.description))
            }

            override fun onAdLoadSuccess(molocoAd: MolocoAd) {
                XMediatorLogger.debug(Category.molocoCategory()) { loadedMessage() }
                loadListener?.onLoaded(AdapterLoadInfo())
            }
        }
    }

    fun createShowListener(): RewardedInterstitialAdShowListener {
        return object : RewardedInterstitialAdShowListener {
            private fun logClicked() = "onAdClicked"
            private fun logHidden() = "onAdHidden"
            private fun showErrorMessage(e: MolocoAdError) = formatLoadError(e)
            private fun logShowSuccess() = "onAdShowSuccess"
            private fun logRewardedCompleted() = "onRewardedVideoCompleted"
            private fun logRewardedStarted() = "onRewardedVideoStarted"
            private fun logUserRewarded() = "onUserRewarded"

            override fun onAdClicked(molocoAd: MolocoAd) {
                XMediatorLogger.debug(Category.molocoCategory()) { logClicked() }
                showListener?.onClicked()
            }

            override fun onAdHidden(molocoAd: MolocoAd) {
                XMediatorLogger.debug(Category.molocoCategory()) { logHidden() }
                showListener?.onDismissed()
            }

            override fun onAdShowFailed(molocoAdError: MolocoAdError) {
                XMediatorLogger.error(Category.molocoCategory()) { showErrorMessage(molocoAdError) }
                // Unlike load failures, the show error passes no description on, only the type's
                // ordinal and name.
                showListener?.onFailedToShow(AdapterShowError.ShowFailed(molocoAdError.errorType.ordinal, molocoAdError.errorType.name))
            }

            override fun onAdShowSuccess(molocoAd: MolocoAd) {
                XMediatorLogger.debug(Category.molocoCategory()) { logShowSuccess() }
                showListener?.onShowed()
            }

            /**
             * Video start and completion are only logged; the reward is granted solely through
             * onUserRewarded.
             */
            override fun onRewardedVideoCompleted(molocoAd: MolocoAd) {
                XMediatorLogger.debug(Category.molocoCategory()) { logRewardedCompleted() }
            }

            override fun onRewardedVideoStarted(molocoAd: MolocoAd) {
                XMediatorLogger.debug(Category.molocoCategory()) { logRewardedStarted() }
            }

            override fun onUserRewarded(molocoAd: MolocoAd) {
                XMediatorLogger.debug(Category.molocoCategory()) { logUserRewarded() }
                // This is the only callback that reaches rewardListener.
                rewardListener?.onEarnReward()
            }
        }
    }

    private fun logDestroy() = "Adapter destroy() called"

    override fun onDestroy() {
        XMediatorLogger.debug(Category.molocoCategory()) { logDestroy() }
        // Does nothing when creation failed, because rewardedAd is still null.
        rewardedAd?.destroy()
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.molocoCategory()) { logLoad() }
        // The activity is held weakly. If it has been collected, the load fails at once and Moloco
        // is never called.
        if (activityWeakReference.get() == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY"))
        } else {
            // Passing this registers the adapter as the Function2 callback, so the creation result
            // arrives through invoke.
            Moloco.createRewardedInterstitial(MolocoAdapter.mediationInfo, loadParams.placement, null, this)
        }
    }

    private fun logLoad() = "Adapter load() called"

    private fun logShow() = "Adapter show() called"

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.molocoCategory()) { logShow() }
        // A new show listener is made on every call. If no ad was created, nothing is shown and no
        // show callback fires.
        rewardedAd?.show(createShowListener())
    }
}
