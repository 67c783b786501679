/*
 * Passes the personalized-ads choice for users outside GDPR to UnityAdsNetwork. The call is
 * scheduled through BackgroundExecutor with the values captured at construction.
 */
package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.unityads.UnityAdsNetwork

class UnityOutsideGdprAction(
    private val application: MyApplication,
    private val allowPersonalizedAds: Boolean,
) {
    fun run() {
        BackgroundExecutor.execute {
            applyOutsideGdprConsent(application, allowPersonalizedAds)
        }
    }

    companion object {
        private fun applyOutsideGdprConsent(
            application: MyApplication,
            allowPersonalizedAds: Boolean,
        ) {
            UnityAdsNetwork.setConsentOutsideGdpr(application, allowPersonalizedAds)
        }
    }
}
