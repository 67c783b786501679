package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.moloco.MolocoConsentManager
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentDetails

class MolocoConsentListener : ConsentListener {
    override fun onStatusChanged(enabled: Boolean) {
        super.onStatusChanged(enabled)
    }

    /**
     * CCPA consent follows the enabled flag. Failures are recorded, not thrown.
     */
    override fun onConsentChanged(enabled: Boolean) {
        runSafely {
            setMolocoConsent(enabled)
        }
    }

    private fun setMolocoConsent(enabled: Boolean) {
        MolocoConsentManager.applyCcpaConsent(enabled)
    }

    override fun onConsentResult(enabled: Boolean, result: ConsentDetails) {
        runSafely {
            applyMolocoConsent(result)
        }
    }

    /**
     * Privacy consent is taken from isPersonalized, and the enabled argument is unused.
     */
    private fun applyMolocoConsent(result: ConsentDetails) {
        MolocoConsentManager.setPrivacyConsent(result.isPersonalized)
    }
}
