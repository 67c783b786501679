/*
 * Loads and shows an APS interstitial or rewarded ad for a bid response, using the load, show and
 * reward listeners of the RewardedAdapter base. onLoad resolves the activity from a weak reference
 * and fails at once with a MISSING_ACTIVITY error if it is gone. Otherwise it builds a
 * DTBAdInterstitial and fetches the bid. isReady depends only on that object existing, so it turns
 * true as soon as the fetch starts, before onAdLoaded arrives. onShowed asks the interstitial to
 * show, and FullscreenListener routes the SDK callbacks to the three listeners.
 */
package com.drabenex.xmediator.mediation.aps.adapter.mediation

import android.app.Activity
import android.view.View
import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdInterstitialListener
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.SDKUtilities
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.aps.utils.apsCategory
import com.drabenex.xmediator.mediation.aps.utils.describeBid
import java.lang.ref.WeakReference

/**
 * The activity is held weakly, so it may already be gone by the time onLoad runs.
 */
internal class ApsFullscreenAdapter(
    private val activityReference: WeakReference<Activity>,
    private val dtbAdResponse: DTBAdResponse,
    private val slotId: String?,
) : RewardedAdapter() {

    private var interstitial: DTBAdInterstitial? = null
    /**
     * No bid type is passed here, unlike the banner adapter, which tags its bids as MRAID.
     */
    private val extras = dtbAdResponse.describeBid(slotId ?: "", null)

    override val isReady: Boolean
        get() = interstitial != null

    override fun onDestroy() {
        XMediatorLogger.debug(Category.apsCategory) { destroyMessage() }
        // Dropping the reference is what turns isReady back to false.
        interstitial = null
    }

    override fun onLoad() {
        val activity = activityReference.get()
        XMediatorLogger.info(Category.apsCategory) { loadMessage() }
        // With no activity, the interstitial cannot be built, so the failure is reported
        // synchronously and interstitial stays null.
        if (activity == null) {
            XMediatorLogger.error(Category.apsCategory) { missingActivityMessage() }
            // The error is identified by name (the file-level constant) rather than by a numeric
            // code.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(errorName = ADAPTER_ERROR_CODE_MISSING_ACTIVITY)
            )
        } else {
            // Assigned before the fetch completes, which is why isReady becomes true immediately.
            interstitial = DTBAdInterstitial(activity, FullscreenListener())
                .apply {
                    val bidInfo = SDKUtilities.getBidInfo(dtbAdResponse)
                    fetchAd(bidInfo)
                }
        }
    }

    /**
     * The activity passed in is not used; the interstitial stays tied to the activity resolved
     * during onLoad.
     */
    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.apsCategory) { showedMessage() }
        // Does nothing if onLoad never created an interstitial.
        interstitial?.show()
    }

    inner class FullscreenListener : DTBAdInterstitialListener {
        override fun onAdClosed(view: View) {
            XMediatorLogger.debug(Category.apsCategory) { closedMessage() }
            showListener?.onDismissed()
        }

        override fun onAdOpen(view: View) {
            XMediatorLogger.debug(Category.apsCategory) { openMessage() }
            showListener?.onShowed()
        }

        override fun onImpressionFired(view: View) {
            XMediatorLogger.debug(Category.apsCategory) { impressionMessage() }
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(view: View) {
            XMediatorLogger.debug(Category.apsCategory) { clickedMessage() }
            showListener?.onClicked()
        }

        /**
         * As with the banner, the SDK gives no error detail here, so code 0 is reported.
         */
        override fun onAdFailed(view: View) {
            XMediatorLogger.info(Category.apsCategory) { failedMessage() }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(0)
            )
        }

        override fun onAdLeftApplication(view: View) {
            XMediatorLogger.debug(Category.apsCategory) { leftApplicationMessage() }
        }

        override fun onAdLoaded(view: View) {
            XMediatorLogger.info(Category.apsCategory) { loadedMessage() }
            loadListener?.onLoaded()
        }

        /**
         * The reward is granted when the video completes; the safe call makes this a no-op when no
         * reward listener is set.
         */
        override fun onVideoCompleted(view: View) {
            XMediatorLogger.debug(Category.apsCategory) { videoCompletedMessage() }
            rewardListener?.onEarnReward()
        }
    }

    private fun destroyMessage() = "ApsFullscreenAdapter:onDestroy $extras"

    private fun loadMessage() = "ApsFullscreenAdapter:onLoad -> $extras"

    private fun missingActivityMessage() = "ApsFullscreenAdapter:onLoad -> MISSING_ACTIVITY"

    private fun showedMessage() = "ApsFullscreenAdapter:onShowed $extras"

    private fun closedMessage() = "ApsFullscreenAdapter:onAdClosed -> $extras"

    private fun openMessage() = "ApsFullscreenAdapter:onAdOpen -> $extras"

    private fun impressionMessage() = "ApsFullscreenAdapter:onImpressionFired -> $extras"

    private fun clickedMessage() = "ApsFullscreenAdapter:onAdClicked -> $extras"

    private fun failedMessage() = "ApsFullscreenAdapter:onAdFailed -> $extras"

    private fun leftApplicationMessage() = "ApsFullscreenAdapter:onAdLeftApplication -> $extras"

    private fun loadedMessage() = "ApsFullscreenAdapter:onAdLoaded -> $extras"

    private fun videoCompletedMessage() = "ApsFullscreenAdapter:onVideoCompleted -> $extras"
}

/**
 * File-private, used only as the errorName for a load attempted without a live activity.
 */
private const val ADAPTER_ERROR_CODE_MISSING_ACTIVITY = "MISSING_ACTIVITY"
