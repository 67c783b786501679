/*
 * Loads and shows a Mintegral interstitial from a bid token and relays the SDK's callbacks to the
 * mediation layer's listeners. load builds an MBBidNewInterstitialHandler, attaches the single
 * callback object held in listener and starts loadFromBid. The handler is then kept for isReady,
 * show and destroy. The callback object reads loadListener, showListener and bidHandler at the
 * moment each event fires, so a listener set after load still receives later events. Events that
 * arrive while no listener is set are only logged.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.bidder

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.getMintegralCategory
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialWithCodeListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class InterstitialBidderCustomAdapter : FullScreenCustomAdapter {

    private var loadListener: LoadableListener? = null
    private var showListener: AdapterShowListener? = null
    /**
     * Null until load runs, so before the first load isReady returns false and show and destroy do
     * nothing.
     */
    private var bidHandler: MBBidNewInterstitialHandler? = null

    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        XMediatorLogger.debug(Category.getMintegralCategory()) { loadLogMessage(loadParams) }
        // Each call builds a fresh handler, which replaces any earlier one in bidHandler once
        // loading has started.
        val bidHandler = MBBidNewInterstitialHandler(activity, loadParams.placementId, loadParams.unitId)
        bidHandler.setInterstitialVideoListener(listener)
        bidHandler.loadFromBid(loadParams.bidToken)

        // Assigned only after loadFromBid returns. A callback that fires before then reads the
        // previous handler, or null, when it asks for the creative id.
        this.bidHandler = bidHandler
    }

    override fun setLoadListener(loadListener: LoadableListener?) {
        this.loadListener = loadListener
    }

    /**
     * Gives the SDK's bid-ready state, or false when no handler exists yet.
     */
    override fun isReady(): Boolean = bidHandler?.isBidReady() ?: false

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }

    override fun show() {
        XMediatorLogger.debug(Category.getMintegralCategory()) { showLogMessage() }
        // Does nothing if load was never called. The outcome arrives later through onAdShow or
        // onShowFailWithCode.
        bidHandler?.showFromBid()
    }

    override fun destroy() {
        // Detaches the callback object, so later SDK events reach none of the listeners. The
        // handler itself stays referenced, so isReady can still be queried.
        bidHandler?.setInterstitialVideoListener(null)
    }

    /**
     * Declared below load but initialised at construction, before any method can run, so load
     * always attaches a non-null object.
     */
    private val listener: NewInterstitialWithCodeListener =
        object : NewInterstitialWithCodeListener {
            override fun onLoadCampaignSuccess(mbridgeIds: MBridgeIds) {
                // Campaign data alone does not count as loaded. The load listener is told only
                // once resources are ready.
                XMediatorLogger.debug(Category.getMintegralCategory()) { campaignLoadSuccessLogMessage(mbridgeIds) }
            }

            override fun onResourceLoadSuccess(mbridgeIds: MBridgeIds) {
                XMediatorLogger.info(Category.getMintegralCategory()) { resourceLoadSuccessLogMessage(mbridgeIds) }
                // Passes the creative id from the handler stored at this moment. The id is null
                // while bidHandler is unset.
                loadListener?.onLoaded(AdapterLoadInfo(bidHandler?.getCreativeIdWithUnitId()))
            }

            override fun onResourceLoadFailWithCode(mbridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
                XMediatorLogger.error(Category.getMintegralCategory()) { videoLoadFailLogMessage(errorCode, errorMessage, mbridgeIds) }
                // Forwards the SDK's code and message to the load listener, leaving the middle
                // argument null.
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode, null, errorMessage))
            }

            override fun onAdShow(mbridgeIds: MBridgeIds) {
                XMediatorLogger.debug(Category.getMintegralCategory()) { showLogMessage(mbridgeIds) }
                showListener?.onShowed()
            }

            override fun onShowFailWithCode(mbridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
                XMediatorLogger.error(Category.getMintegralCategory()) { showFailLogMessage(errorCode, errorMessage, mbridgeIds) }
                // Only the code reaches the show listener; the message appears only in the log.
                showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorCode))
            }

            override fun onAdClose(mbridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {
                XMediatorLogger.debug(Category.getMintegralCategory()) { closeLogMessage(mbridgeIds, rewardInfo) }
                // Any close counts as a dismissal, whatever rewardInfo holds. This adapter reports
                // no reward.
                showListener?.onDismissed()
            }

            override fun onAdCloseWithNIReward(mbridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {
                // Logged only; no listener is notified here.
                XMediatorLogger.debug(Category.getMintegralCategory()) { closeWithNIRewardLogMessage(mbridgeIds) }
            }

            override fun onAdClicked(mbridgeIds: MBridgeIds) {
                XMediatorLogger.debug(Category.getMintegralCategory()) { clickedLogMessage(mbridgeIds) }
                showListener?.onClicked()
            }

            override fun onVideoComplete(mbridgeIds: MBridgeIds?) {
                // Video completion and end-card display are only logged.
                XMediatorLogger.debug(Category.getMintegralCategory()) { videoCompleteLogMessage(mbridgeIds) }
            }

            override fun onEndcardShow(mbridgeIds: MBridgeIds?) {
                XMediatorLogger.debug(Category.getMintegralCategory()) { endcardShowLogMessage(mbridgeIds) }
            }
        }

    private fun clickedLogMessage(mbridgeIds: MBridgeIds) =
        "onAdClicked $mbridgeIds"

    private fun closeLogMessage(mbridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) =
        "onAdClose $mbridgeIds | rewardInfo: $rewardInfo"

    private fun closeWithNIRewardLogMessage(mbridgeIds: MBridgeIds?) =
        "onAdCloseWithNIReward $mbridgeIds"

    private fun showLogMessage(mbridgeIds: MBridgeIds) =
        "onAdShow $mbridgeIds"

    private fun endcardShowLogMessage(mbridgeIds: MBridgeIds?) =
        "onEndcardShow $mbridgeIds"

    private fun campaignLoadSuccessLogMessage(mbridgeIds: MBridgeIds) =
        "onLoadCampaignSuccess $mbridgeIds"

    private fun videoLoadFailLogMessage(errorCode: Int, errorMessage: String?, mbridgeIds: MBridgeIds?) =
        "onVideoLoadFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds"

    private fun resourceLoadSuccessLogMessage(mbridgeIds: MBridgeIds) =
        "onResourceLoadSuccess creativeId ${bidHandler?.creativeIdWithUnitId} requestId: ${bidHandler?.requestId} for $mbridgeIds"

    private fun showFailLogMessage(errorCode: Int, errorMessage: String?, mbridgeIds: MBridgeIds?) =
        "onShowFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds"

    private fun videoCompleteLogMessage(mbridgeIds: MBridgeIds?) =
        "onVideoComplete $mbridgeIds"

    private fun loadLogMessage(params: MintegralLoadParams) =
        "InterstitialBidderCustomAdapter#load unitId: ${params.unitId}"

    private fun showLogMessage() =
        "InterstitialBidderCustomAdapter#show (fromBid)"

}
