/*
 * Estimates the eCPM of a loaded rewarded ad on the default dispatcher and logs the elapsed time.
 * It tries the two shared strategies, then one that takes the rewarded ad itself, then the
 * exhaustive search. Any exception is logged as a warning and returns null, the same value as
 * finding no estimate.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.rewarded.RewardedAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun rewardedEcpmCoroutine(estimator: EcpmEstimator, ad: RewardedAd) =
    withContext(Dispatchers.Default) {
        try {
            val start = System.currentTimeMillis()
            estimator.options.logDebug { startingMessage() }

            // The first non-null result wins, so the exhaustive search runs only when the
            // rewarded-specific estimate also returns null.
            val estimate =
                estimator.estimateStrategyOne(ad.responseInfo) ?: estimator.estimateStrategyTwo(ad.responseInfo)
                ?: estimator.estimateRewarded(ad) ?: estimator.estimateExhaustive(ad.responseInfo)

            val end = System.currentTimeMillis()

            estimator.options.logDebug { resultMessage(estimate, end - start) }

            estimate
        } catch (e: Exception) {
            estimator.options.logWarning { failureMessage(ad, e) }
            null
        }
    }

private fun startingMessage() = "Starting calculation of ecpm:"

private fun failureMessage(ad: RewardedAd, e: Exception) =
    "Could not estimate ecpm. Rewarded class is: ${ad::class.java.name}. Error: ${e.message}"

private fun resultMessage(estimate: EcpmEstimate?, time: Long) = "Ecpm is: $estimate. Operation took $time ms."
