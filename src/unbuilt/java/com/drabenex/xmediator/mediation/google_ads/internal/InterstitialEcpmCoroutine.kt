/*
 * Estimates the eCPM of a loaded interstitial on the default dispatcher and logs the elapsed time.
 * It tries the shared strategies, then one that takes the interstitial ad itself, then the
 * exhaustive search. Any thrown exception is logged as a warning and becomes null, as does finding
 * no estimate.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.interstitial.InterstitialAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun interstitialEcpmCoroutine(estimator: EcpmEstimator, ad: InterstitialAd) =
    withContext(Dispatchers.Default) {
        try {
            val start = System.currentTimeMillis()
            estimator.options.logDebug { startingMessage() }

            // Stops at the first non-null result. The interstitial-specific estimate gets the
            // whole ad rather than its response info and runs only after both shared strategies
            // fail.
            val estimate =
                estimator.estimateStrategyOne(ad.responseInfo) ?: estimator.estimateStrategyTwo(ad.responseInfo)
                ?: estimator.estimateInterstitial(ad) ?: estimator.estimateExhaustive(ad.responseInfo)

            val end = System.currentTimeMillis()

            estimator.options.logDebug { resultMessage(estimate, end - start) }

            estimate
        } catch (e: Exception) {
            estimator.options.logWarning { failureMessage(ad, e) }
            null
        }
    }

private fun startingMessage() = "Starting calculation of ecpm:"

private fun failureMessage(ad: InterstitialAd, e: Exception) =
    "Could not estimate ecpm. Interstitial class is: ${ad::class.java.name}. Error: ${e.message}"

private fun resultMessage(estimate: EcpmEstimate?, time: Long) = "Ecpm is: $estimate. Operation took $time ms."
