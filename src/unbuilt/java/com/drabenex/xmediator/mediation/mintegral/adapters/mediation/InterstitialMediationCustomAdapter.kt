/*
 * Adapts a Mintegral new-interstitial handler to the mediation full-screen adapter contract. load
 * builds a handler from the placement and unit ids, attaches the one shared callback object,
 * starts loading and then stores the handler. The SDK callbacks send load success or failure to
 * the load listener, and shown, clicked, dismissed and show-failure events to the show listener.
 * Listeners are read when each callback fires, and a callback is skipped if its listener is null
 * then. show, isReady and destroy all act on the last stored handler and do nothing, or return
 * false, before load.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.mediation

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.getMintegralCategory
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialWithCodeListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class InterstitialMediationCustomAdapter : FullScreenCustomAdapter {

    /**
     * Null until load runs, and each load replaces it with a new handler; every other member reads
     * the handler through this field.
     */
    private var interstitialHandler: MBNewInterstitialHandler? = null
    private var loadListener: LoadableListener? = null
    private var showListener: AdapterShowListener? = null

    /**
     * A single instance is attached to every handler this adapter creates, so callbacks from any
     * of those handlers reach the same load and show listeners.
     */
    private val interstitialListener = object : NewInterstitialWithCodeListener {

        private fun onAdClickedLog(mBridgeIds: MBridgeIds?) = "onAdClicked mBridgeIds: $mBridgeIds"

        private fun onAdCloseLog(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) =
            "onAdClose mBridgeIds: $mBridgeIds | rewardInfo: $rewardInfo"

        private fun onAdCloseWithNIRewardLog(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) =
            "onAdCloseWithNIReward mBridgeIds: $mBridgeIds | rewardInfo: $rewardInfo"

        private fun onAdShowLog(mBridgeIds: MBridgeIds?) = "onAdShow mBridgeIds: $mBridgeIds"

        private fun onEndcardShowLog(mBridgeIds: MBridgeIds?) = "onEndcardShow mBridgeIds: $mBridgeIds"

        private fun onLoadCampaignSuccessLog(mBridgeIds: MBridgeIds?) = "onLoadCampaignSuccess mBridgeIds: $mBridgeIds"

        private fun onVideoLoadFailLog(errorCode: Int, errorMessage: String?, mBridgeIds: MBridgeIds?): String =
            "onVideoLoadFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mBridgeIds"

        // Reads the handler through the adapter at logging time; load assigns the field only after
        // handler.load() returns, so a callback that came in before that would log null ids.
        private fun onResourceLoadSuccessLog(
            mediationAdapter: InterstitialMediationCustomAdapter,
            mBridgeIds: MBridgeIds?
        ) = "onResourceLoadSuccess creativeId ${mediationAdapter.interstitialHandler?.creativeIdWithUnitId} requestId: ${mediationAdapter.interstitialHandler?.requestId} for $mBridgeIds"

        private fun onShowFailLog(errorCode: Int, errorMessage: String?, mBridgeIds: MBridgeIds?): String =
            "onShowFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mBridgeIds"

        private fun onVideoCompleteLog(mBridgeIds: MBridgeIds?) = "onVideoComplete mBridgeIds: $mBridgeIds"

        override fun onAdClicked(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { onAdClickedLog(mBridgeIds) }
            showListener?.onClicked()
        }

        override fun onAdClose(mBridgeIds: MBridgeIds, rewardInfo: RewardInfo) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { onAdCloseLog(mBridgeIds, rewardInfo) }
            showListener?.onDismissed()
        }

        // Only logged: no listener is notified. This class also stores no reward listener, so an
        // interstitial close never grants a reward.
        override fun onAdCloseWithNIReward(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { onAdCloseWithNIRewardLog(mBridgeIds, rewardInfo) }
        }

        override fun onAdShow(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { onAdShowLog(mBridgeIds) }
            showListener?.onShowed()
        }

        // Logged only; the end card has no matching event in the show listener.
        override fun onEndcardShow(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { onEndcardShowLog(mBridgeIds) }
        }

        // Logged only; the ad counts as loaded only once onResourceLoadSuccess fires.
        override fun onLoadCampaignSuccess(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { onLoadCampaignSuccessLog(mBridgeIds) }
        }

        override fun onResourceLoadFailWithCode(mbridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.getMintegralCategory()) { onVideoLoadFailLog(errorCode, errorMessage, mbridgeIds) }
            // The SDK code and message go into RequestFailed, with null passed as its second
            // argument.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode, null, errorMessage))
        }

        override fun onResourceLoadSuccess(mBridgeIds: MBridgeIds) {
            XMediatorLogger.info(Category.getMintegralCategory()) { onResourceLoadSuccessLog(this@InterstitialMediationCustomAdapter, mBridgeIds) }
            // The creative id comes from the stored handler, so it is null if the field has not
            // been assigned yet.
            loadListener?.onLoaded(AdapterLoadInfo(interstitialHandler?.creativeIdWithUnitId))
        }

        override fun onShowFailWithCode(mbridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.getMintegralCategory()) { onShowFailLog(errorCode, errorMessage, mbridgeIds) }
            // Only the error code reaches ShowFailed; the message appears only in the log.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorCode))
        }

        override fun onVideoComplete(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { onVideoCompleteLog(mBridgeIds) }
        }
    }

    private fun loadLog(loadParams: MintegralLoadParams) = "InterstitialMediationCustomAdapter#load unitId: ${loadParams.unitId}"

    private fun showLog() = "InterstitialMediationCustomAdapter#show"

    private fun destroyLog() = "InterstitialMediationCustomAdapter#destroy"

    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        XMediatorLogger.debug(Category.getMintegralCategory()) { loadLog(loadParams) }
        // The handler's ids come from loadParams.placementId and loadParams.unitId, and the
        // listener is set before load() so the load callbacks can reach it.
        val handler = MBNewInterstitialHandler(activity, loadParams.placementId, loadParams.unitId)
        handler.setInterstitialVideoListener(interstitialListener)
        handler.load()
        interstitialHandler = handler
    }

    override fun show() {
        XMediatorLogger.debug(Category.getMintegralCategory()) { showLog() }
        // Before any load the handler is null, so this call does nothing and no show listener
        // hears about it.
        interstitialHandler?.show()
    }

    override fun destroy() {
            XMediatorLogger.debug(Category.getMintegralCategory()) { destroyLog() }
            // Detaching the listener stops later handler callbacks from reaching this adapter's
            // listeners, but the handler field is kept, so isReady can still query it.
            interstitialHandler?.setInterstitialVideoListener(null)
    }

    /**
     * False when no handler exists yet; after that it reports whatever the handler's isReady says.
     */
    override fun isReady(): Boolean = interstitialHandler?.isReady ?: false

    override fun setShowListener(listener: AdapterShowListener) {
        showListener = listener
    }

    override fun setLoadListener(listener: LoadableListener) {
        loadListener = listener
    }

    override fun setRewardListener(listener: RewardListener) {
        // Hands the listener to the interface's own implementation; this class keeps no reference
        // to it.
        super.setRewardListener(listener)
    }
}
