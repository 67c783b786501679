/*
 * Passes consent events to the Hybid ad network, with each call wrapped in runSafely. A
 * do-not-sell change sets user consent to the inverted opt-out flag, and a consent update sends
 * the result's TC string with GDPR marked as applying.
 */
package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.hybid.HybidAdNetwork
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentDetails

class HybidConsentListener : ConsentListener {
    override fun onDoNotSellChanged(optOut: Boolean) {
        val enabled = !optOut
        runSafely {
            setHybidConsent(enabled)
        }
    }

    override fun onConsentUpdated(isCached: Boolean, result: ConsentDetails) {
        runSafely {
            applyHybidConsent(result)
        }
    }

    private fun applyHybidConsent(result: ConsentDetails) {
        HybidAdNetwork.updateGdprConsentString(true, result.tcString)
    }

    private fun setHybidConsent(enabled: Boolean) {
        HybidAdNetwork.setUserConsent(enabled)
    }
}
