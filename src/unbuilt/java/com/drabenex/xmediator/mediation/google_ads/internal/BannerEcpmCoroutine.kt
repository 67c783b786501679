/*
 * Estimates the eCPM of a banner on the default dispatcher and logs the elapsed time. A null
 * banner, a null response info or any thrown exception gives a null result, and exceptions are
 * also logged as a warning.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.AdView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun bannerEcpmCoroutine(estimator: EcpmEstimator, bannerView: AdView?) =
    withContext(Dispatchers.Default) {
        try {
            val start = System.currentTimeMillis()
            estimator.options.logDebug { startingMessage() }

            // Each step re-reads the response info through safe calls, so a missing view or
            // response info yields null without calling any strategy; otherwise the first non-null
            // strategy result is used.
            val estimate =
                bannerView?.responseInfo?.let { estimator.estimateStrategyOne(it) }
                    ?: bannerView?.responseInfo?.let { estimator.estimateStrategyTwo(it) }
                    ?: bannerView?.responseInfo?.let { estimator.estimateExhaustive(it) }

            val end = System.currentTimeMillis()
            estimator.options.logDebug { resultMessage(estimate, end - start) }

            estimate
        } catch (e: Exception) {
            estimator.options.logWarning { failureMessage(bannerView, e) }
            null
        }
    }

private fun startingMessage() = "Starting calculation of ecpm:"

private fun failureMessage(bassBannerEcpmExtractor: AdView?, e: Exception) =
    "Could not estimate ecpm. Banner class is: ${bassBannerEcpmExtractor?.javaClass?.name}. Error: ${e.message}"

private fun resultMessage(estimate: EcpmEstimate?, time: Long) = "Ecpm is: $estimate. Operation took $time ms."
