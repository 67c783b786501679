/*
 * Loads a HyBid native ad from a bid payload and hands it to the CloudX SDK wrapped in
 * HyBidNativeAd. load runs the same two gate checks as the other adapters, then builds a
 * HyBidNativeAdRequest with mediation settings and media preloading and passes it a request
 * listener. On success the ad is kept in nativeAd and checked by isAdValid before onNativeAdLoaded
 * is called; otherwise an error goes to the listener. destroy stops tracking on the stored ad and
 * drops the request and listener.
 */
package io.cloudx.adapter.verve

import android.content.Context

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXNativeAdAdapter
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterListener
import io.cloudx.sdk.toCloudXError

import net.pubnative.lite.sdk.models.NativeAd
import net.pubnative.lite.sdk.request.HyBidNativeAdRequest

internal class VerveNativeAdapter(
    private val context: Context,
    private val bidPayload: String,
    private var listener: CloudXNativeAdAdapterListener?,
    private val logger: CloudXLogger,
) : CloudXNativeAdAdapter() {

    /**
     * Set on every successful request, even when validation fails, so destroy can still stop its
     * tracking.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Written in load and cleared in destroy; no other code here reads it.
     */
    private var adRequest: HyBidNativeAdRequest? = null

    override fun destroy() {
        nativeAd?.stopTracking()
        nativeAd = null
        adRequest = null
        listener = null
    }

    override fun load(params: CloudXAdapterLoadParams) {
        if (!Initializer.isInitialized()) {
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError("SDK is not initialized"))
        } else if (bidPayload.isBlank()) {
            listener?.onAdError(CloudXErrorCode.ADAPTER_BAD_REQUEST.toCloudXError("Bid payload is empty"))
        } else {
            val request = HyBidNativeAdRequest().apply {
                setMediation(true)
                setMediationVendor("cloudx")
                setPreLoadMediaAssets(true)
            }
            adRequest = request
            // The outcome arrives through the listener built per request, either onRequestFail or
            // onRequestSuccess.
            request.prepareAd(bidPayload, createRequestListener())
        }
    }

    private fun createRequestListener(): HyBidNativeAdRequest.RequestListener {
        return object : HyBidNativeAdRequest.RequestListener {

            override fun onRequestFail(throwable: Throwable) {
                logger.e("Native ad failed to load: ${throwable.message}")
                listener?.onAdError(throwable.toCloudXAdapterError())
            }

            override fun onRequestSuccess(ad: NativeAd) {
                nativeAd = ad
                // Example: an ad with a title and call-to-action but a blank bannerUrl and null
                // bannerBitmap fails here and is reported as missing assets.
                if (!isAdValid(ad)) {
                    listener?.onAdError(
                        CloudXErrorCode.ADAPTER_MISSING_NATIVE_AD_ASSETS.toCloudXError(
                            "Native ad response is missing required assets"
                        )
                    )
                } else {
                    logger.d("Native ad loaded")
                    listener?.onNativeAdLoaded(
                        HyBidNativeAd(context, ad, listener, logger)
                    )
                }
            }
        }
    }

    // A title, a call-to-action text and a banner (URL or bitmap) are required.
    private fun isAdValid(nativeAd: NativeAd): Boolean {
        // A null field fails because isNotBlank on null yields null, which is not true;
        // whitespace-only text fails as well.
        return nativeAd.title?.isNotBlank() == true &&
                nativeAd.callToActionText?.isNotBlank() == true &&
                (nativeAd.bannerUrl?.isNotBlank() == true || nativeAd.bannerBitmap != null)
    }
}
