/*
 * Wraps a HyBid interstitial ad so the CloudX SDK can load and show it from a bid payload. load
 * checks that Initializer reports initialization and that the payload is non-blank, then builds
 * the ad with a listener that forwards each HyBid callback to the CloudX listener. show and
 * isAdReady read the same interstitialAd field, so show only succeeds after a load has created an
 * ad that reports ready. destroy clears the ad and the listener, after which forwarded callbacks
 * do nothing because of the safe calls.
 */
package io.cloudx.adapter.verve

import android.content.Context

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.toCloudXError

import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd

internal class VerveInterstitialAdapter(
    private val context: Context,
    private val bidPayload: String,
    private var listener: CloudXInterstitialAdapterListener?,
    private val logger: CloudXLogger,
) : CloudXInterstitialAdapter() {

    /**
     * Assigned only in load and cleared in destroy; null means there is nothing to show.
     */
    private var interstitialAd: HyBidInterstitialAd? = null

    private fun createListener(): HyBidInterstitialAd.Listener {
        return object : HyBidInterstitialAd.Listener {
            override fun onInterstitialClick() {
                logger.d("Interstitial ad clicked")
                listener?.onAdClicked()
            }

            override fun onInterstitialDismissed() {
                logger.d("Interstitial ad hidden")
                listener?.onAdHidden()
            }

            /**
             * One HyBid impression is reported to CloudX as two events, displayed first and then
             * impression.
             */
            override fun onInterstitialImpression() {
                logger.d("Interstitial ad impression")
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }

            override fun onInterstitialLoadFailed(error: Throwable) {
                logger.e("Interstitial ad failed to load: ${error.message}")
                listener?.onAdError(error.toCloudXAdapterError())
            }

            override fun onInterstitialLoaded() {
                logger.d("Interstitial ad loaded")
                listener?.onAdLoaded()
            }
        }
    }

    override fun destroy() {
        interstitialAd?.destroy()
        interstitialAd = null
        // With the listener gone, any callback the ad still delivers is dropped by the safe calls.
        listener = null
    }

    override fun isAdReady(): Boolean {
        // Comparing with true turns a missing ad into false instead of null.
        return interstitialAd?.isReady == true
    }

    override fun load(params: CloudXAdapterLoadParams) {
        // Checks run in order, so an uninitialized SDK is reported before a blank payload, and
        // either error returns without creating an ad.
        if (!Initializer.isInitialized()) {
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError("SDK is not initialized"))
        } else if (bidPayload.isBlank()) {
            listener?.onAdError(CloudXErrorCode.ADAPTER_BAD_REQUEST.toCloudXError("Bid payload is empty"))
        } else {
            val ad = HyBidInterstitialAd(context, null, "", createListener())
            // Stored before prepareAd so isAdReady and show can reach the ad while it loads.
            interstitialAd = ad
            ad.setMediation(true)
            ad.setMediationVendor("cloudx")
            // Success or failure comes back through the listener passed to the constructor, not as
            // a return value.
            ad.prepareAd(bidPayload)
        }
    }

    override fun show(params: CloudXAdapterShowParams) {
        val ad = interstitialAd
        // A skipped or destroyed load leaves ad null, and the error goes to the listener instead
        // of throwing.
        if (ad == null || !ad.isReady) {
            listener?.onAdError(CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError("Interstitial ad is not ready"))
        } else {
            ad.show()
        }
    }
}
