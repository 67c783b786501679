/*
 * Relays consent changes to VungleNetwork, picking the setter by case. Outside GDPR the flag goes
 * straight through, and under a CMP the result's personalized-ads permission is sent. Both calls
 * are scheduled on BackgroundExecutor.
 */
package com.garlano.ituner

import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentResult
import com.garlano.coreprovider.ads.networks.vungle.VungleNetwork

class VungleConsentListener : ConsentListener {
    override fun onConsentChangedOutsideGdpr(consent: Boolean) {
        BackgroundExecutor.execute {
            applyConsentFlag(consent)
        }
    }

    override fun onCmpConsentChanged(consent: Boolean, model: ConsentResult) {
        // This is read on the calling thread, so the scheduled task captures only the boolean and
        // not the model.
        val personalized = model.allowsPersonalizedAds()
        BackgroundExecutor.execute {
            applyPersonalizedConsent(personalized)
        }
    }

    companion object {
        private fun applyPersonalizedConsent(consent: Boolean) {
            VungleNetwork.setCmpConsent(consent)
        }

        private fun applyConsentFlag(consent: Boolean) {
            VungleNetwork.setConsentOutsideGdpr(consent)
        }
    }
}
