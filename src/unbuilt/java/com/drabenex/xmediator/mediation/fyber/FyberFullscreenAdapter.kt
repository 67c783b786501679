/*
 * Wraps a full-screen rewarded ad from the Inneractive SDK in the mediation's RewardedAdapter
 * contract. onLoad creates a spot, attaches a full-screen controller that carries the reward
 * listener, then requests an ad for the configured spot id, and the request listener turns the
 * outcome into loadListener calls. onShowed installs the presentation listener and shows the ad in
 * the given activity. From there, impressions, clicks, dismissal and display errors go to
 * showListener, and rewards go to rewardListener. isReady and onShowed read lateinit fields, so
 * onLoad must run first, while onDestroy checks each field and can run at any time.
 */
package com.drabenex.xmediator.mediation.fyber

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fyber.utils.fyberCategory
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveUnitController

internal class FyberFullscreenAdapter(private val loadParams: FyberLoadParams) : RewardedAdapter() {

    /**
     * Assigned in setUpController during onLoad; it gets the presentation listener only when the
     * ad is shown.
     */
    private lateinit var controller: InneractiveFullscreenUnitController

    /**
     * Created by createSpot during onLoad; it holds the request and readiness state and is
     * destroyed in onDestroy.
     */
    private lateinit var spot: InneractiveAdSpot

    /**
     * The logger call runs only for its side effect: let discards its result and returns
     * spot.isReady, so calling this before onLoad throws on the uninitialized spot.
     */
    override fun isReady(): Boolean = XMediatorLogger.debug(Category.fyberCategory) { isReadyLogMessage() }.let {
        spot.isReady
    }

    override fun onLoad() = XMediatorLogger.debug(Category.fyberCategory) { onLoadLogMessage() }.let {
        // Order matters: the controller is added to the spot created here, and the request goes
        // out only after the controller is attached.
        createSpot()
        setUpController()
        requestAd()
    }

    override fun onShowed(activity: Activity) = XMediatorLogger.debug(Category.fyberCategory) { onShowedLogMessage() }.let {
        // The presentation listener is installed at show time, so impression, click and dismissal
        // callbacks are routed only after a show is requested.
        controller.eventsListener = FyberPresentListener()
        controller.show(activity)
    }

    override fun onDestroy() = XMediatorLogger.debug(Category.fyberCategory) { onDestroyLogMessage() }.let {
        // The isInitialized checks let onDestroy run even when onLoad never ran or stopped
        // partway.
        if (::spot.isInitialized) spot.destroy()
        if (::controller.isInitialized) {
            // Detaching the reward listener first drops the controller's reference to this
            // adapter's inner listener.
            controller.rewardedListener = null
            controller.destroy()
        }
    }

    private fun createSpot() {
        spot = InneractiveAdSpotManager.get().createSpot()
    }

    private fun setUpController() {
        controller = InneractiveFullscreenUnitController().apply {
            rewardedListener = FyberRewardListener()
        }
        spot.addUnitController(controller)
    }

    private fun requestAd() {
        // The request listener is set before requestAd, so the outcome of this request has
        // somewhere to go.
        spot.setRequestListener(FyberLoadListener())
        spot.requestAd(createAdRequest())
    }

    /**
     * Only a non-null muteVideo is applied; when mute_video was absent, the request keeps its own
     * default.
     */
    private fun createAdRequest(): InneractiveAdRequest = InneractiveAdRequest(loadParams.spotId).apply {
        loadParams.muteVideo?.let { setMuteVideo(it) }
    }

    private fun isReadyLogMessage() = "call isReady: spotId -> ${loadParams.spotId}"

    private fun onLoadLogMessage() = "call onLoad: spotId -> ${loadParams.spotId}"

    private fun onShowedLogMessage() = "call onShowed: spotId -> ${loadParams.spotId}"

    private fun onDestroyLogMessage() = "call onDestroy: spotId -> ${loadParams.spotId}"

    private inner class FyberLoadListener : InneractiveAdSpot.RequestListener {

        override fun onInneractiveFailedAdRequest(
            adSpot: InneractiveAdSpot, error: InneractiveErrorCode
        ) = XMediatorLogger.info(Category.fyberCategory) { adSpot.failedRequestLogMessage(error) }.let {
            // Load failures are logged at info level and reported as RequestFailed, carrying the
            // SDK error's enum name.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorInfo = error.name))
        }

        override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot) =
            XMediatorLogger.debug(Category.fyberCategory) { adSpot.successRequestLogMessage() }.let {
                // The spot's local unique id becomes the load info handed to loadListener.
                loadListener?.onLoaded(AdapterLoadInfo(adSpot.localUniqueId))
            }
    }

    /**
     * Set on the controller in onShowed; it maps SDK display events to showListener calls.
     */
    private inner class FyberPresentListener : InneractiveFullscreenAdEventsListenerWithImpressionData {
        override fun onAdDismissed(adSpot: InneractiveAdSpot) = XMediatorLogger.debug(Category.fyberCategory) {
            adSpot.dismissedLogMessage()
        }.let {
            showListener?.onDismissed()
        }

        override fun onAdEnteredErrorState(
            adSpot: InneractiveAdSpot,
            e: InneractiveUnitController.AdDisplayError
        ) = XMediatorLogger.warning(Category.fyberCategory) { errorStateLogMessage(e) }.let {
            // Every display error is reported as ShowFailed with the fixed code -1, whatever the
            // error was.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(-1))
        }

        /**
         * Browser and external-app events are only logged; nothing is forwarded.
         */
        override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot) = XMediatorLogger.debug(Category.fyberCategory) {
            adSpot.closeBrowserLogMessage()
        }

        override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) = XMediatorLogger.debug(Category.fyberCategory) {
            adSpot.openExternalAppLogMessage()
        }

        override fun onAdImpression(adSpot: InneractiveAdSpot, data: ImpressionData) = XMediatorLogger.debug(Category.fyberCategory) {
            adSpot.impressionLogMessage(data)
        }.let {
            // One impression triggers both onShowed and onNetworkImpression, in that order.
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(adSpot: InneractiveAdSpot) = XMediatorLogger.debug(Category.fyberCategory) { adSpot.clickedLogMessage() }.let {
            showListener?.onClicked()
        }

        /**
         * The overload without ImpressionData does nothing, so only the overload above forwards
         * impressions.
         */
        override fun onAdImpression(adSpot: InneractiveAdSpot) = Unit
    }

    /**
     * Attached to the controller during onLoad; each reward the SDK reports is forwarded to
     * rewardListener.
     */
    private inner class FyberRewardListener : InneractiveFullScreenAdRewardedListener {

        override fun onAdRewarded(adSpot: InneractiveAdSpot) = XMediatorLogger.debug(Category.fyberCategory) { adSpot.rewardedLogMessage() }.let {
            rewardListener?.onEarnReward()
        }
    }

    /**
     * Builders for log text; the spot extensions read the requested spot id and local id straight
     * from the SDK object.
     */
    companion object {

        private fun InneractiveAdSpot.failedRequestLogMessage(error: InneractiveErrorCode) =
            "onInneractiveFailedAdRequest: requestId ->  $requestedSpotId | error ->  ${error.name}/${error.metricable.name}"

        private fun InneractiveAdSpot.successRequestLogMessage() =
            "onInneractiveSuccessfulAdRequest: spot ready | requestId ->  $requestedSpotId | localId ->  $localUniqueId"

        private fun InneractiveAdSpot.dismissedLogMessage() = "onAdDismissed: id ->  $requestedSpotId"

        private fun errorStateLogMessage(e: InneractiveUnitController.AdDisplayError) =
            "onAdEnteredErrorState: error ${e.message}/${e.localizedMessage}/${e.stackTrace}"

        private fun InneractiveAdSpot.closeBrowserLogMessage() = "onAdWillCloseInternalBrowser: id ->  $requestedSpotId"

        private fun InneractiveAdSpot.openExternalAppLogMessage() = "onAdWillOpenExternalApp: id ->  $requestedSpotId"

        private fun InneractiveAdSpot.impressionLogMessage(data: ImpressionData) =
            "onAdImpression: id ->  $requestedSpotId | ImpressionData ->  $data"

        private fun InneractiveAdSpot.clickedLogMessage() = "onAdClicked: id ->  $requestedSpotId"

        private fun InneractiveAdSpot.rewardedLogMessage() =
            "onAdRewarded: requestId ->  $requestedSpotId | localId ->  $localUniqueId"
    }
}
