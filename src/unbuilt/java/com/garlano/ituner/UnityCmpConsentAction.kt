/*
 * Converts a consent result to its Unity Ads value and hands it to UnityAdsNetwork. The call goes
 * through BackgroundExecutor, so run only schedules the work.
 */
package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.unityads.UnityAdsNetwork
import com.garlano.coreprovider.consent.model.ConsentResult

class UnityCmpConsentAction(
    private val application: MyApplication,
    private val result: ConsentResult,
) {
    fun run() {
        BackgroundExecutor.execute {
            applyCmpConsent(application, result)
        }
    }

    companion object {
        private fun applyCmpConsent(
            application: MyApplication,
            result: ConsentResult,
        ) {
            UnityAdsNetwork.setCmpConsent(application, result.unityAdsConsent())
        }
    }
}
