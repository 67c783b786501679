/*
 * Renders a banner from a bid's ad markup in a HyBid view and forwards the view's load, error,
 * click and impression callbacks to the CloudX listener. load checks that the SDK is initialized
 * and the markup is not blank, then builds the view at the mapped size. It stores the view in
 * adView and then renders, because the HyBid listener reads adView back when loading succeeds.
 * destroy releases the view and drops the listener, so later callbacks reach no one.
 */
package io.cloudx.adapter.verve

import android.content.Context

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.toCloudXError

import net.pubnative.lite.sdk.models.ImpressionTrackingMethod
import net.pubnative.lite.sdk.views.HyBidAdView

class AdViewAdapter(
    private val context: Context,
    private val adMarkup: String,
    private val adViewSize: CloudXAdViewSize,
    private var listener: CloudXAdViewAdapterListener?,
    private val logger: CloudXLogger,
) : CloudXAdViewAdapter() {

    private var adView: HyBidAdView? = null

    private fun createListener(): HyBidAdView.Listener {
        return object : HyBidAdView.Listener {
            override fun onAdLoaded() {
                // If destroy ran before this callback, adView is null and no load event is
                // reported.
                adView?.let {
                    logger.d("Banner ad loaded")
                    listener?.onAdLoaded(it)
                }
            }

            override fun onAdLoadFailed(error: Throwable) {
                logger.e("Banner ad failed to load: ${error.message}")
                listener?.onAdError(AdapterUtils.toAdapterError(error))
            }

            override fun onAdClick() {
                logger.d("Banner ad clicked")
                listener?.onAdClicked()
            }

            override fun onAdImpression() {
                logger.d("Banner ad impression")
                // One HyBid impression produces both a displayed event and an impression event, in
                // that order.
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }
        }
    }

    override fun load(params: CloudXAdapterLoadParams) {
        // Both checks report through the listener and return before any view is created.
        if (!Initializer.isInitialized()) {
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError("SDK is not initialized"))
            return
        }

        if (adMarkup.isBlank()) {
            listener?.onAdError(CloudXErrorCode.ADAPTER_BAD_REQUEST.toCloudXError("Bid payload is empty"))
            return
        }

        // The view is stored before rendering so the load callback can find it.
        val view = HyBidAdView(context, AdSizeMapper.toAdSize(adViewSize))
        adView = view
        view.apply {
            setMediation(true)
            setMediationVendor("cloudx")
            setTrackingMethod(ImpressionTrackingMethod.AD_VIEWABLE)
            renderAd(adMarkup, createListener())
        }
    }

    override fun destroy() {
        adView?.destroy()
        adView = null
        listener = null
    }
}
