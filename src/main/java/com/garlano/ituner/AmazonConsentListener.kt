/*
 * Passes consent events to the Amazon ad network, with each call wrapped in runSafely. A
 * do-not-sell change sends the inverted opt-out flag to checkInitialized, and any consent update
 * calls reset.
 */
package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.amazon.AmazonAdNetwork
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentDetails

class AmazonConsentListener : ConsentListener {
    override fun onDoNotSellChanged(optOut: Boolean) {
        // An optOut of true becomes enabled false.
        val enabled = !optOut
        runSafely {
            setAmazonConsent(enabled)
        }
    }

    private fun setAmazonConsent(enabled: Boolean) {
        AmazonAdNetwork.checkInitialized(enabled)
    }

    override fun onConsentUpdated(isCached: Boolean, result: ConsentDetails) {
        runSafely {
            resetAmazonConsent()
        }
    }

    private fun resetAmazonConsent() {
        AmazonAdNetwork.reset()
    }
}
