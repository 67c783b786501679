/*
 * Passes consent events to the MobileFuse ad network, with each call wrapped in runSafely. A
 * do-not-sell change sets user consent to the inverted opt-out flag, and a consent update sets
 * GDPR consent from the result's isPersonalized flag.
 */
package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.mobilefuse.MobileFuseAdNetwork
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentDetails

class MobileFuseConsentListener : ConsentListener {
    override fun onDoNotSellChanged(optOut: Boolean) {
        val enabled = !optOut
        runSafely {
            setMobileFuseConsent(enabled)
        }
    }

    override fun onConsentUpdated(isCached: Boolean, result: ConsentDetails) {
        runSafely {
            applyMobileFuseConsent(result)
        }
    }

    /**
     * The enabled flag goes to setUserConsent as is, which turns do-not-track on without consent.
     */
    private fun setMobileFuseConsent(enabled: Boolean) {
        MobileFuseAdNetwork.setUserConsent(enabled)
    }

    private fun applyMobileFuseConsent(result: ConsentDetails) {
        // Only the personalization flag is sent here, and the TC string is not.
        MobileFuseAdNetwork.setGdprConsent(result.isPersonalized)
    }
}
