/*
 * Loads a banner through the Mintegral SDK's MBBannerView and relays the SDK's callbacks to the
 * mediation layer's load and show listeners. load() takes the weakly held activity, creates the
 * view, publishes it through view, sets size and ids, attaches adListener and then starts a
 * bid-based or a plain request. The callbacks read loadListener and showListener only when they
 * fire, so a listener that is still null at that point is skipped. destroy() releases the view
 * made by the most recent load().
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.utils.getMintegralCategory
import com.mbridge.msdk.out.BannerAdWithCodeListener
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import java.lang.ref.WeakReference

internal class MintegralBannerAdapter(
    private val loadParams: MintegralLoadParams,
    private val activityReference: WeakReference<Activity>,
    private val bannerSize: BannerSize
) : BannerAdapter {

    override var view: View? = null

    override var loadListener: LoadableListener? = null

    private var bannerView: MBBannerView? = null

    override var showListener: AdapterShowListener? = null

    /**
     * Set to true; adListener.onLogImpression forwards the SDK impression through
     * showListener.onNetworkImpression.
     */
    override var networkImpressionAware: Boolean = true

    /**
     * One listener object is shared by every view this adapter creates; closeFullScreen,
     * onCloseBanner and onLeaveApp only log.
     */
    private val adListener = object : BannerAdWithCodeListener {
        override fun closeFullScreen(info: MBridgeIds?) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { "closeFullScreen for $info" }
        }

        override fun onClick(info: MBridgeIds?) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { "onClick for $info" }
            showListener?.onClicked()
        }

        override fun onCloseBanner(info: MBridgeIds?) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { "onCloseBanner for $info" }
        }

        override fun onLeaveApp(info: MBridgeIds?) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { "onLeaveApp for $info" }
        }

        override fun onLoadFailedWithCode(info: MBridgeIds?, errorCode: Int, errMessage: String?) {
            XMediatorLogger.error(Category.getMintegralCategory()) { "onLoadFailedWithCode for $info errorCode: $errorCode errorMessage: $errMessage" }
            // The SDK's error code and message pass unchanged into RequestFailed.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    code = errorCode,
                    description = errMessage
                )
            )
        }

        override fun onLoadSuccessed(info: MBridgeIds?) {
            XMediatorLogger.info(Category.getMintegralCategory()) { "onLoadSuccessed creativeId ${bannerView?.creativeIdWithUnitId} requestId: ${bannerView?.requestId} for $info" }
            // The creative id is read from the bannerView field, not from info, and is passed as
            // null when that field is still null.
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    creativeId = bannerView?.creativeIdWithUnitId
                )
            )
        }

        override fun onLogImpression(info: MBridgeIds?) {
            XMediatorLogger.info(Category.getMintegralCategory()) { "onLogImpression for $info" }
            showListener?.onNetworkImpression()
        }

        override fun showFullScreen(info: MBridgeIds?) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { "showFullScreen for $info" }
            // The SDK's showFullScreen callback is what reports onShowed for this banner.
            showListener?.onShowed()
        }
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.getMintegralCategory()) { "destroy" }
        // Before any view has been created, for example after a MISSING_ACTIVITY failure,
        // bannerView is null and nothing is released.
        bannerView?.release()
    }

    override fun load() {
        XMediatorLogger.debug(Category.getMintegralCategory()) { "onLoad" }

        val activity = activityReference.get()
        // The activity is held weakly; if it has been collected, the load fails at once with the
        // MISSING_ACTIVITY marker and no view is created.
        if (activity == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(networkName = "MISSING_ACTIVITY")
            )
            return
        }
        // Inside also, the view is published through view and wired up before the request starts;
        // bannerView itself is assigned only after the block returns.
        bannerView = MBBannerView(activity)
            .also {
                view = it
                it.init(bannerSize.toMintegralBannerSize(), loadParams.placementId, loadParams.unitId)
                it.setBannerAdListener(adListener)
                // With a bid token the view loads from that bid; without one a regular load runs.
                if (loadParams.bidToken != null) {
                    XMediatorLogger.debug(Category.getMintegralCategory()) { "to load from bid" }
                    it.loadFromBid(loadParams.bidToken)
                } else {
                    XMediatorLogger.debug(Category.getMintegralCategory()) { "to load" }
                    it.load()
                }
            }
    }
}
