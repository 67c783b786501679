/*
 * Drives one offscreen banner view through a load and reports the result to the caller's
 * callbacks. load installs a listener that turns a GMA success or failure into onLoaded or
 * onFailed, each carrying fill details read by AdapterResponseReader, and then starts the request.
 * pause, resume and the listener swaps run inside runCatching, so a view that throws only logs a
 * warning.
 */
package io.cloudx.adapter.googlewaterfall.prefetch

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener

import io.cloudx.adapter.googlecommon.AdLoadCallbacks
import io.cloudx.adapter.googlecommon.WaterfallAdLoader
import io.cloudx.sdk.CloudXLogger

/**
 * Offscreen banner loader. Lifecycle: [load] → [pause]/[resume] → [destroy].
 *
 * The inert [AdListener] is attached before the view is destroyed so a late GMA callback
 * cannot reach a torn-down slot. [requestFactory] supplies every [AdRequest].
 */
internal class AdViewLoader(
    internal val adView: BaseAdView,
    private val logger: CloudXLogger,
    private val requestFactory: () -> AdRequest = {
        AdRequest.Builder()
            .setRequestAgent("cloudx")
            .build()
    },
) : WaterfallAdLoader<BaseAdView> {

    // Each call replaces any earlier listener, so only the latest load's callbacks reach the
    // caller. Listeners are set before loadAd so that an early callback is not lost.
    override fun load(callbacks: AdLoadCallbacks<in BaseAdView>) {
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Response info is read from the view when the callback fires, so it describes the
                // load that just finished.
                val info = AdapterResponseReader.extract(adView.responseInfo)
                callbacks.onLoaded(this@AdViewLoader, adView, info)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                val kind = toLoadErrorKind(error.code)
                val info = AdapterResponseReader.extract(error.responseInfo)
                callbacks.onFailed(this@AdViewLoader, kind, info)
            }
        }

        // Logs each paid event reported for this banner.
        adView.onPaidEventListener = OnPaidEventListener { adValue ->
            logger.d(
                "[${adView.adUnitId}] OnPaidEvent valueMicros=${adValue.valueMicros} currency=${adValue.currencyCode} precision=${adValue.precisionType}",
            )
        }

        // requestFactory is called on every load, so each load gets a new AdRequest.
        adView.loadAd(requestFactory())
    }

    override fun pause() {
        runCatching { adView.pause() }.onFailure {
            logger.w("[${adView.adUnitId}] pause failed: ${it.message}")
        }
    }

    override fun resume() {
        runCatching { adView.resume() }.onFailure {
            logger.w("[${adView.adUnitId}] resume failed: ${it.message}")
        }
    }

    override fun destroy() {
        runCatching { adView.adListener = NoOpAdListener }
            .onFailure { logger.w("[${adView.adUnitId}] destroy detach failed: ${it.message}") }
        // The view is destroyed even if the listener swap failed, because that error is caught and
        // only logged. destroy itself is not wrapped and can still throw.
        adView.destroy()
    }

    override fun detachForServe() {
        // Only detaches the listener; the view itself is not destroyed here.
        runCatching { adView.adListener = NoOpAdListener }
            .onFailure { logger.w("[${adView.adUnitId}] detachForServe failed: ${it.message}") }
    }

    private companion object {
        /**
         * One shared listener with no overrides, so any callback that arrives after a detach does
         * nothing.
         */
        val NoOpAdListener = object : AdListener() {}
    }
}
