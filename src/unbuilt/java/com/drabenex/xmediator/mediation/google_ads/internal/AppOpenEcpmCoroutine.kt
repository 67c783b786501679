/*
 * Estimates the eCPM of a loaded app-open ad on the default dispatcher and logs how long the
 * estimate took in milliseconds. Any exception thrown while estimating is logged as a warning and
 * turned into a null result, so callers get null both when every strategy finds nothing and when
 * estimation fails.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.appopen.AppOpenAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun appOpenEcpmCoroutine(estimator: EcpmEstimator, ad: AppOpenAd) =
    withContext(Dispatchers.Default) {
        try {
            val start = System.currentTimeMillis()
            estimator.options.logDebug { startingMessage() }

            // Strategies are tried in order and the first non-null estimate wins, so the
            // exhaustive one runs only after both earlier strategies return null.
            val estimate =
                estimator.estimateStrategyOne(ad.responseInfo) ?: estimator.estimateStrategyTwo(ad.responseInfo)
                ?: estimator.estimateExhaustive(ad.responseInfo)

            val end = System.currentTimeMillis()

            estimator.options.logDebug { resultMessage(estimate, end - start) }

            estimate
        } catch (e: Exception) {
            estimator.options.logWarning { failureMessage(ad, e) }
            null
        }
    }

private fun startingMessage() = "Starting calculation of ecpm:"

private fun failureMessage(ad: AppOpenAd, e: Exception) =
    "Could not estimate ecpm. AppOpen class is: ${ad::class.java.name}. Error: ${e.message}"

private fun resultMessage(estimate: EcpmEstimate?, time: Long) = "Ecpm is: $estimate. Operation took $time ms."
