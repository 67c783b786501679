/*
 * Wraps an InMobi banner behind the mediation BannerAdapter contract. load builds a new SDK banner
 * at the requested size, attaches the shared event listener, exposes the banner as view and then
 * starts the request, either with a bid payload or as a plain load. SDK callbacks are logged, and
 * a few are forwarded: load success or failure goes to loadListener, and display, click and
 * impression go to showListener. Both listeners should be assigned before load, because a null
 * listener drops the event. destroy releases the SDK banner and clears view.
 */
package com.drabenex.xmediator.mediation.inmobi

import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.inmobi.utils.getLoggerCategory
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener

internal class InMobiBannerAdapter(
    private val applicationContext: Context,
    private val inMobiLoadParams: InMobiLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {

    /**
     * Receives exactly one of onLoaded or onFailedToLoad per SDK load outcome; null drops the
     * outcome.
     */
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    /**
     * True because onAdImpression forwards the SDK's own impression to
     * showListener.onNetworkImpression.
     */
    override var networkImpressionAware: Boolean = true

    /**
     * Same object as view after load; it is kept separately so destroy can still release the SDK
     * banner.
     */
    private var bannerView: InMobiBanner? = null

    /**
     * One listener instance is reused for every banner this adapter creates. Only load results,
     * display, click and impression reach the mediation listeners; every other callback only logs.
     */
    private val bannerListener = object : BannerAdEventListener() {

        override fun onAdClicked(
            banner: InMobiBanner,
            rewards: MutableMap<Any?, Any?>?
        ) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { describeAdClicked() }
            showListener?.onClicked()
        }

        override fun onAdDismissed(banner: InMobiBanner) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { describeAdDismissed() }
        }

        override fun onAdDisplayed(banner: InMobiBanner) {
            showListener?.onShowed()
        }

        // Only logged; the load listener learns of a failure solely through onAdLoadFailed.
        override fun onAdFetchFailed(
            banner: InMobiBanner,
            status: InMobiAdRequestStatus
        ) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { describeAdFetchFailed() }
        }

        override fun onAdFetchSuccessful(
            banner: InMobiBanner,
            info: AdMetaInfo
        ) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { describeAdFetchSuccessful() }
        }

        override fun onAdImpression(banner: InMobiBanner) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { describeImpressionRecorded() }
            showListener?.onNetworkImpression()
        }

        override fun onAdLoadFailed(
            banner: InMobiBanner,
            status: InMobiAdRequestStatus
        ) {
            XMediatorLogger.warning(Category.getLoggerCategory()) { describeFailedToLoad(status) }
            // The status code's string form becomes errorName and the SDK message becomes the
            // reason.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorName = status.statusCode.toString(),
                    reason = status.message
                )
            )
        }

        override fun onAdLoadSucceeded(
            banner: InMobiBanner,
            info: AdMetaInfo
        ) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { describeAdLoaded() }
            // The creative id from the SDK's meta info is the only detail passed on with a
            // successful load.
            loadListener?.onLoaded(AdapterLoadInfo(info.creativeID))
        }

        override fun onRequestPayloadCreated(payload: ByteArray?) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { describeRequestPayloadCreated() }
        }

        override fun onRequestPayloadCreationFailed(status: InMobiAdRequestStatus) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { describeRequestPayloadCreationFailed() }
        }

        override fun onRewardsUnlocked(
            banner: InMobiBanner,
            rewards: MutableMap<Any?, Any?>?
        ) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { describeRewardsUnlocked() }
        }

        override fun onUserLeftApplication(banner: InMobiBanner) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { describeUserLeftApplication() }
        }
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.getLoggerCategory()) { describeDestroy() }
        // view is cleared, but bannerView keeps its reference until the next load replaces it.
        bannerView?.destroy()
        view = null
    }

    override fun load() {
        XMediatorLogger.debug(Category.getLoggerCategory()) { describeLoad() }
        // A fresh banner on each load, built on the application context for the configured
        // placement.
        bannerView = InMobiBanner(applicationContext, inMobiLoadParams.placementId)
        // Sized before the request starts, so the ad is fetched for the slot's width and height.
        bannerView?.setBannerSize(
            bannerSize.width,
            bannerSize.height
        )
        // Attached before load so that the load callbacks reach this adapter.
        bannerView?.setListener(bannerListener)
        // view is exposed before any ad arrives. When bidResponse is null, the plain load() is
        // used; otherwise the string's UTF-8 bytes are the payload.
        view = bannerView
        // A bid response, when present, is passed to the SDK as the ad payload
        inMobiLoadParams.bidResponse?.let { bidResponse ->
            bannerView?.load(bidResponse.toByteArray())
        } ?: bannerView?.load()
    }

    /**
     * Log message builders, passed inside the logger lambdas; all but destroy and load tag the
     * event with the placement id.
     */
    private fun describeAdClicked() = "onAdClicked placementId:${inMobiLoadParams.placementId}"
    private fun describeAdDismissed() = "onAdDismissed placementId:${inMobiLoadParams.placementId}"
    private fun describeAdFetchFailed() = "onAdFetchFailed placementId:${inMobiLoadParams.placementId}"
    private fun describeAdFetchSuccessful() = "onAdFetchSuccessful placementId:${inMobiLoadParams.placementId}"
    private fun describeImpressionRecorded() = "onImpressionRecorded placementId:${inMobiLoadParams.placementId}"
    /**
     * Unlike the other builders, this one also records the failing status code and message for the
     * warning log.
     */
    private fun describeFailedToLoad(status: InMobiAdRequestStatus) = "onFailedToLoad placementId ${inMobiLoadParams.placementId}: with code ${status.statusCode} -> ${status.message}"
    private fun describeAdLoaded() = "onAdLoaded placementId:${inMobiLoadParams.placementId}"
    private fun describeRequestPayloadCreated() = "onRequestPayloadCreated placementId:${inMobiLoadParams.placementId}"
    private fun describeRequestPayloadCreationFailed() = "onRequestPayloadCreationFailed placementId:${inMobiLoadParams.placementId}"
    private fun describeRewardsUnlocked() = "onRewardsUnlocked placementId:${inMobiLoadParams.placementId}"
    private fun describeUserLeftApplication() = "onUserLeftApplication placementId:${inMobiLoadParams.placementId}"
    private fun describeDestroy() = "onDestroy"
    private fun describeLoad() = "onLoad"
}
