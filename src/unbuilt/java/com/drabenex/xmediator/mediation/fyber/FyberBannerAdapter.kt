/*
 * Adapts a Fyber (Inneractive) banner spot to the mediation BannerAdapter contract. load creates a
 * fresh spot and attaches a view unit controller. It then exposes an empty LinearLayout as view
 * and requests an ad for the configured spot id. The order matters because the request listener
 * later binds the controller into that layout. Load results reach loadListener through
 * FyberLoadListener. Once a request succeeds, the events listener forwards clicks, expansions,
 * impressions and errors to showListener. destroy releases the spot and controller and drops the
 * view.
 */
package com.drabenex.xmediator.mediation.fyber

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fyber.utils.fyberCategory
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveUnitController

class FyberBannerAdapter(
    private val fyberLoadParams: FyberLoadParams,
    private val applicationContext: Context
) : BannerAdapter {
    override var loadListener: LoadableListener? = null
    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    /**
     * Impressions reach showListener as onNetworkImpression from the events listener's
     * ImpressionData callback.
     */
    override var networkImpressionAware: Boolean = true
    /**
     * Both references are replaced on every load without destroying the previous pair; only
     * destroy releases them.
     */
    private var adSpot: InneractiveAdSpot? = null
    private var adViewUnitController: InneractiveAdViewUnitController? = null

    /**
     * The request carries nothing but the spot id from the load params.
     */
    private fun createAdRequest(): InneractiveAdRequest {
        return InneractiveAdRequest(fyberLoadParams.spotId)
    }

    /**
     * Before load both references are null, so only the log and the view reset take effect.
     */
    override fun destroy() {
        XMediatorLogger.debug(Category.fyberCategory) { getDestroyLogMessage() }
        adSpot?.destroy()
        adViewUnitController?.destroy()
        view = null
    }

    override fun load() {
        XMediatorLogger.debug(Category.fyberCategory) { getLoadLogMessage() }
        // Spot, controller and layout must exist before requestAd, because the success callback
        // uses all three.
        createSpot()
        attachUnitController()
        view = createLayout()
        requestAd()
    }

    private fun createSpot() {
        adSpot = InneractiveAdSpotManager.get().createSpot()
    }

    private fun attachUnitController() {
        adViewUnitController = InneractiveAdViewUnitController()
        adSpot?.addUnitController(adViewUnitController)
    }

    /**
     * The layout spans the parent's width and wraps its height. It stays empty until a successful
     * request binds the controller into it.
     */
    private fun createLayout(): LinearLayout {
        return LinearLayout(applicationContext).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * The returned spot is not used by load. The result is null when no spot was created.
     */
    private fun requestAd(): InneractiveAdSpot? {
        return adSpot?.apply {
            setRequestListener(FyberLoadListener())
            requestAd(createAdRequest())
        }
    }

    private fun getDestroyLogMessage() = "call onDestroy: spotId -> ${fyberLoadParams.spotId}"
    private fun getLoadLogMessage() = "call onLoad: spotId -> ${fyberLoadParams.spotId}"

    /**
     * Collapse maps to onDismissed. Both expansion and opening an external app map to onShowed.
     * Display errors map to onFailedToShow. Resize and browser-close events are only logged.
     */
    private inner class FyberAdViewEventsListener : InneractiveAdViewEventsListenerWithImpressionData {
        override fun onAdClicked(adSpot: InneractiveAdSpot) {
            XMediatorLogger.debug(Category.fyberCategory) { getClickedLogMessage(adSpot) }
            showListener?.onClicked()
        }

        override fun onAdCollapsed(adSpot: InneractiveAdSpot) {
            XMediatorLogger.debug(Category.fyberCategory) { getCollapsedLogMessage(adSpot) }
            showListener?.onDismissed()
        }

        /**
         * Only this callback allows a null spot, so the log message is built from the error alone.
         */
        override fun onAdEnteredErrorState(adSpot: InneractiveAdSpot?, error: InneractiveUnitController.AdDisplayError) {
            XMediatorLogger.warning(Category.fyberCategory) { getErrorLogMessage(error) }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed())
        }

        override fun onAdExpanded(adSpot: InneractiveAdSpot) {
            XMediatorLogger.debug(Category.fyberCategory) { getExpandedLogMessage(adSpot) }
            showListener?.onShowed()
        }

        /**
         * Impressions are reported only by the overload below that carries ImpressionData.
         */
        override fun onAdImpression(adSpot: InneractiveAdSpot) {
            // Unused
        }

        override fun onAdResized(adSpot: InneractiveAdSpot) {
            XMediatorLogger.debug(Category.fyberCategory) { getResizedLogMessage(adSpot) }
        }

        override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot) {
            XMediatorLogger.debug(Category.fyberCategory) { getCloseBrowserLogMessage(adSpot) }
        }

        override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {
            XMediatorLogger.debug(Category.fyberCategory) { getOpenExternalAppLogMessage(adSpot) }
            showListener?.onShowed()
        }

        override fun onAdImpression(adSpot: InneractiveAdSpot, data: ImpressionData) {
            XMediatorLogger.debug(Category.fyberCategory) { getImpressionLogMessage(adSpot, data) }
            showListener?.onNetworkImpression()
        }
    }

    /**
     * Turns the SDK's request outcome into onLoaded or onFailedToLoad on loadListener.
     */
    private inner class FyberLoadListener : InneractiveAdSpot.RequestListener {
        override fun onInneractiveFailedAdRequest(adSpot: InneractiveAdSpot, error: InneractiveErrorCode) {
            XMediatorLogger.debug(Category.fyberCategory) { getFailedRequestLogMessage(adSpot, error) }
            // The error code's enum constant name becomes errorName, so callers see the SDK's own
            // code.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = error.name))
        }

        override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot) {
            // This reads the adapter's stored spot rather than the callback argument. The events
            // listener is attached before the readiness check, so it is set even when the load is
            // then reported as failed.
            this@FyberBannerAdapter.adSpot?.selectedUnitController?.setEventsListener(FyberAdViewEventsListener())
            // A null spot makes this false, so it falls into the failure branch.
            if (this@FyberBannerAdapter.adSpot?.isReady == true) {
                XMediatorLogger.debug(Category.fyberCategory) { getSuccessLogMessage(adSpot) }
                // loadListener hears of the load before the controller is bound into the
                // LinearLayout that load exposed as view.
                loadListener?.onLoaded(AdapterLoadInfo(adSpot.localUniqueId))
                adViewUnitController?.bindView(view as ViewGroup)
            } else {
                XMediatorLogger.debug(Category.fyberCategory) { getSpotNotReadyLogMessage() }
                // The SDK reported success, but the spot cannot show, so a fixed "SPOT_NOT_READY"
                // name marks this case.
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "SPOT_NOT_READY"))
            }
        }
    }
}

/**
 * These file-private helpers format the log lines for the listeners above, mostly from the spot's
 * requestedSpotId.
 */
private fun getClickedLogMessage(spot: InneractiveAdSpot) = "onAdClicked: id ->  ${spot.requestedSpotId}"
private fun getCollapsedLogMessage(spot: InneractiveAdSpot) = "onAdCollapsed: id ->  ${spot.requestedSpotId}"
private fun getErrorLogMessage(e: InneractiveUnitController.AdDisplayError) = "onAdEnteredErrorState: error ${e.message}"
private fun getExpandedLogMessage(spot: InneractiveAdSpot) = "onAdExpanded: id ->  ${spot.requestedSpotId}"
private fun getImpressionLogMessage(spot: InneractiveAdSpot, data: ImpressionData) = "onAdImpression: id ->  ${spot.requestedSpotId} | ImpressionData ->  $data"
private fun getResizedLogMessage(spot: InneractiveAdSpot) = "onAdResized: id ->  ${spot.requestedSpotId}"
private fun getCloseBrowserLogMessage(spot: InneractiveAdSpot) = "onAdWillCloseInternalBrowser: id ->  ${spot.requestedSpotId}"
private fun getOpenExternalAppLogMessage(spot: InneractiveAdSpot) = "onAdWillOpenExternalApp: id ->  ${spot.requestedSpotId}"
/**
 * Logs both the error code's name and the name of its metricable value.
 */
private fun getFailedRequestLogMessage(spot: InneractiveAdSpot, code: InneractiveErrorCode) = "onInneractiveFailedAdRequest: requestId ->  ${spot.requestedSpotId} | error ->  ${code.name}/${code.metricable.name}"
private fun getSuccessLogMessage(spot: InneractiveAdSpot) = "onInneractiveSuccessfulAdRequest: spot ready | requestId ->  ${spot.requestedSpotId} | localId ->  ${spot.localUniqueId}"
private fun getSpotNotReadyLogMessage() = "onInneractiveSuccessfulAdRequest: spot not ready"
