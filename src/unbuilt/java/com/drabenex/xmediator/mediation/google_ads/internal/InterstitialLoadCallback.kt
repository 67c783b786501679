/*
 * Bridges the SDK's interstitial load callback to the continuation that
 * GoogleInterstitialBidAdapter.fetchBid waits on. Each outcome is reported as a pair in which
 * exactly one side is set, and both outcomes are logged at info level through the adapter's
 * logger.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * The first element is the loaded ad and the second is the error; fetchBid treats a null first
 * element as a failure.
 */
internal typealias InterstitialLoadContinuation = SafeContinuation<Pair<InterstitialAd?, AdapterLoadError?>>

internal class InterstitialLoadCallback(
    private val adapter: GoogleInterstitialBidAdapter,
    private val continuation: InterstitialLoadContinuation
) : InterstitialAdLoadCallback() {

    override fun onAdFailedToLoad(error: LoadAdError) {
        adapter.logger.logInfo { loadFailedMessage(error) }
        // The SDK's error code and message are carried over into RequestFailed.
        continuation.resume(null to AdapterLoadError.RequestFailed(error.code, message = error.message))
    }

    private fun loadFailedMessage(error: LoadAdError): String =
        "#onAdFailedToLoad. Error: ${error.message}"

    override fun onAdLoaded(ad: InterstitialAd) {
        adapter.logger.logInfo { loadedMessage(ad) }
        continuation.resume(ad to null)
    }

    private fun loadedMessage(ad: InterstitialAd): String =
        "#onAdLoaded ${responseInfoText(ad.responseInfo)}"
}
