/*
 * Loads one Google native ad for a waterfall. load builds an AdLoader through buildFn, which by
 * default starts the request at once. Load, failure, impression and click events pass from the
 * AdListener through NativeLoadCallbacks to the caller's AdLoadCallbacks or the held wrapper.
 * destroy clears all held state.
 */
package io.cloudx.adapter.googlewaterfall.prefetch

import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.nativead.NativeAd

import io.cloudx.adapter.googlecommon.AdLoadCallbacks
import io.cloudx.adapter.googlecommon.WaterfallAdLoader
import io.cloudx.sdk.CloudXLogger

/**
 * Loads a Google native ad through AdLoader and holds it until it is destroyed.
 */
internal class NativeLoader(
    private val context: Context,
    private val adUnitId: String,
    private val logger: CloudXLogger,
    private val requestFactory: () -> AdRequest = { AdRequest.Builder().setRequestAgent("cloudx").build() },
    private val buildFn: (Context, String, AdRequest, NativeLoadCallbacks) -> AdLoader = ::realBuild,
) : WaterfallAdLoader<GwNativeAd> {

    // Replaced on every load and cleared by destroy.
    private var gmaLoader: AdLoader? = null
    // Null until a load succeeds and again after destroy. Impression and click events reach the ad
    // only through this field.
    private var held: GwNativeAd? = null

    override fun load(callbacks: AdLoadCallbacks<GwNativeAd>) {
        // requestFactory runs once per load, so each load gets a fresh AdRequest.
        gmaLoader = buildFn(context, adUnitId, requestFactory(), object : NativeLoadCallbacks {
            override fun onNativeLoaded(ad: NativeAd) {
                // owner and held are set before onLoaded, so the callee already gets a linked
                // wrapper and later events have a target.
                val w = GwNativeAd(ad); w.owner = this@NativeLoader; held = w
                callbacks.onLoaded(this@NativeLoader, w, AdapterResponseReader.extract(ad.responseInfo))
            }
            override fun onFailed(code: Int, responseInfo: ResponseInfo?) {
                // A failure leaves held as it was, so an ad from an earlier load stays attached.
                callbacks.onFailed(this@NativeLoader, toLoadErrorKind(code), AdapterResponseReader.extract(responseInfo))
            }
            // If no ad is held, for example after destroy, these events are dropped.
            override fun onImpression() { held?.onImpression?.invoke() }
            override fun onClick() { held?.onClick?.invoke() }
        })
    }

    // Native ads need no pause, resume or serve-detach handling here.
    override fun detachForServe() {}
    override fun pause() {}
    override fun resume() {}
    /** Detaches and destroys the held NativeAd. */
    override fun destroy() { held?.owner = null; held?.ad?.destroy(); held = null; gmaLoader = null; logger.d("[$adUnitId] NativeLoader destroy (NativeAd destroyed)") }

    private companion object {
        /**
         * Default buildFn. It calls loadAd before returning, so the load has already started when
         * gmaLoader is assigned.
         */
        fun realBuild(
            context: Context, adUnitId: String, request: AdRequest, cb: NativeLoadCallbacks,
        ): AdLoader {
            val adLoader = AdLoader.Builder(context, adUnitId)
                .forNativeAd { ad -> cb.onNativeLoaded(ad) }
                .withAdListener(object : AdListener() {
                    // Only the error code and response info go forward, and toLoadErrorKind later
                    // maps the code.
                    override fun onAdFailedToLoad(error: LoadAdError) = cb.onFailed(error.code, error.responseInfo)
                    override fun onAdImpression() = cb.onImpression()
                    override fun onAdClicked() = cb.onClick()
                })
                .build()
            adLoader.loadAd(request)
            return adLoader
        }
    }
}
