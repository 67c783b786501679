/*
 * Loads and reports one MobileFuse banner for the mediation layer. load builds the banner view for
 * the stored activity and size, turns autorefresh off, and requests an ad either from the bid
 * token in the load parameters or without one. Results arrive on the inner listener, which
 * forwards them to whichever loadListener and showListener are set at that moment; a load succeeds
 * only when the SDK reports a winning CPM.
 */
package com.weldedor.xmediator.mediation.mobile_fuse.internal

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.mobilefuse.sdk.AdError
import com.mobilefuse.sdk.MobileFuseBannerAd
import com.weldedor.xmediator.mediation.mobile_fuse.MobileFuseLoadParams
import java.lang.ref.WeakReference

internal class MobileFuseBannerAdapter(
    private val loadParams: MobileFuseLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    private val bannerSize: BannerSize,
) : BannerAdapter {
    /**
     * Created anew on each load call and cleared by destroy; the listener reads its winning bid
     * info after loading.
     */
    private var bannerAd: MobileFuseBannerAd? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    override fun load() {
        XMediatorLogger.info(Category.config) {
            "Banner adapter load() called with placementId: ${loadParams.placementId} " +
                "(hasSignalData=${loadParams.signaldata != null})"
        }

        // Only a weak reference is kept, so a collected activity fails the load with
        // MISSING_ACTIVITY before any banner is created.
        val activity = activityWeakReference.get()
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adapterCode = "MISSING_ACTIVITY"))
            XMediatorLogger.error(Category.config) { "Banner adapter load() failed: MISSING_ACTIVITY" }
            return
        }

        // Any size other than Phone, Tablet or Mrec falls back to the 320x50 phone banner.
        val adSize =
            when (bannerSize) {
                BannerSize.Phone -> MobileFuseBannerAd.AdSize.BANNER_320x50
                BannerSize.Tablet -> MobileFuseBannerAd.AdSize.BANNER_728x90
                BannerSize.Mrec -> MobileFuseBannerAd.AdSize.BANNER_300x250
                else -> MobileFuseBannerAd.AdSize.BANNER_320x50
            }

        bannerAd = MobileFuseBannerAd(activity, loadParams.placementId, adSize)
        // The banner object itself is exposed as the adapter's view.
        view = bannerAd

        bannerAd?._setTestMode(loadParams.isTest)
        bannerAd?.setListener(BannerAdListener())

        // Autorefresh is turned off, so the SDK does not swap in new ads by itself; a non-null
        // signaldata then selects the bid-token load path, and null selects the plain loadAd.
        bannerAd?.setAutorefreshEnabled(false)
        bannerAd?.setMuted(true)

        // If we have signal data, we're using a bidding token
        // Otherwise, we're loading without a bid
        loadParams.signaldata?.let { bidToken ->
            bannerAd?.loadAdFromBiddingToken(bidToken)
        } ?: bannerAd?.loadAd()
    }

    override var view: View? = null

    /**
     * True tells the mediation layer that impressions come from the network, here from
     * onAdRendered.
     */
    override var networkImpressionAware: Boolean = true

    /**
     * Detaching the listener first stops any late SDK callback from reaching the mediation
     * listeners after destroy.
     */
    override fun destroy() {
        XMediatorLogger.info(Category.config) { "Banner adapter onDestroy() called" }
        bannerAd?.setListener(null)
        bannerAd = null
    }

    /**
     * Inner class so callbacks can read bannerAd and the adapter's current listeners.
     */
    private inner class BannerAdListener : MobileFuseBannerAd.Listener {
        override fun onAdLoaded() {
            val creativeId = bannerAd?.winningBidInfo?.creativeId
            val reportedPrice = bannerAd?.winningBidInfo?.let { bidInfo -> bidInfo.cpmPrice }

            // A fill without a CPM is reported as a failed load with MISSING_ECPM; with one, the
            // price travels as reported_ecpm in the load metadata, for example 1.25 from the
            // winning bid.
            if (reportedPrice != null) {
                val adapterLoadInfo =
                    AdapterLoadInfo(
                        creativeId = creativeId,
                        metadata = mapOf("reported_ecpm" to reportedPrice),
                    )
                XMediatorLogger.info(Category.config) {
                    "Banner adapter onAdLoaded() received (reportedEcpm=$reportedPrice, creativeId=$creativeId)"
                }
                loadListener?.onLoaded(adapterLoadInfo)
            } else {
                XMediatorLogger.error(Category.config) { "Banner adapter onAdLoaded() failed: MISSING_ECPM" }
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adapterCode = "MISSING_ECPM"))
            }
        }

        /**
         * No fill is a load failure rather than a separate outcome.
         */
        override fun onAdNotFilled() {
            XMediatorLogger.info(Category.config) { "Banner adapter onAdNotFilled() received" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adapterCode = "AD_NOT_FILLED"))
        }

        override fun onAdClicked() {
            XMediatorLogger.info(Category.config) { "Banner adapter onAdClicked() received" }
            showListener?.onClicked()
        }

        override fun onAdExpanded() {
            XMediatorLogger.info(Category.config) { "Banner adapter onAdExpanded() received" }
        }

        override fun onAdCollapsed() {
            XMediatorLogger.info(Category.config) { "Banner adapter onAdCollapsed() received" }
        }

        /**
         * Rendering, not loading or clicking, is what counts as the network impression.
         */
        override fun onAdRendered() {
            XMediatorLogger.info(Category.config) { "Banner adapter onAdRendered() received" }
            showListener?.onNetworkImpression()
        }

        override fun onAdExpired() {
            XMediatorLogger.warning(Category.config) { "Banner adapter onAdExpired() received" }
        }

        /**
         * The single error callback is reported to both listeners with the same code, so a failure
         * counts against load and show alike.
         */
        override fun onAdError(adError: AdError) {
            XMediatorLogger.error(Category.config) { "Banner adapter onAdError() received: $adError" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    error = adError.errorCode,
                    message = adError.errorMessage,
                ),
            )
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    error = adError.errorCode,
                ),
            )
        }
    }
}
