package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.mobilefuse.MobileFuseAdNetwork
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentDetails

class MobileFuseConsentListener : ConsentListener {
    override fun onStatusChanged(enabled: Boolean) {
        super.onStatusChanged(enabled)
    }

    override fun onConsentChanged(enabled: Boolean) {
        runSafely {
            setMobileFuseConsent(enabled)
        }
    }

    override fun onConsentResult(enabled: Boolean, result: ConsentDetails) {
        runSafely {
            applyMobileFuseConsent(result)
        }
    }

    /**
     * The enabled flag goes to setDoNotTrack2 as is, with no inversion.
     */
    private fun setMobileFuseConsent(enabled: Boolean) {
        MobileFuseAdNetwork.setDoNotTrack2(enabled)
    }

    /**
     * GDPR consent here follows isPersonalized from the result, not the TC string.
     */
    private fun applyMobileFuseConsent(result: ConsentDetails) {
        MobileFuseAdNetwork.setGdprConsent(result.isPersonalized)
    }
}
