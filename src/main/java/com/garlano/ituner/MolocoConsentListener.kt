/*
 * Passes consent events to MolocoConsentManager, with each call wrapped in runSafely. A
 * do-not-sell change applies CCPA consent as the inverted opt-out flag, and a consent update sets
 * privacy consent from the result's isPersonalized flag.
 */
package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.moloco.MolocoConsentManager
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentDetails

class MolocoConsentListener : ConsentListener {
    override fun onDoNotSellChanged(optOut: Boolean) {
        val enabled = !optOut
        runSafely {
            setMolocoConsent(enabled)
        }
    }

    private fun setMolocoConsent(enabled: Boolean) {
        MolocoConsentManager.applyCcpaConsent(enabled)
    }

    override fun onConsentUpdated(isCached: Boolean, result: ConsentDetails) {
        runSafely {
            applyMolocoConsent(result)
        }
    }

    private fun applyMolocoConsent(result: ConsentDetails) {
        MolocoConsentManager.setPrivacyConsent(result.isPersonalized)
    }
}
