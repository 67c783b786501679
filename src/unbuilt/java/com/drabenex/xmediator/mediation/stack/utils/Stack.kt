/*
 * Pushes consent choices to the BidMachine SDK, either from a core ConsentConfiguration or
 * directly from a Consent.
 */
package com.drabenex.xmediator.mediation.stack.utils

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.mediation.stack.entities.Consent
import io.bidmachine.BidMachine

object Stack {
    /**
     * Exact, case-sensitive match, so "EEA" is not treated as the economic area.
     */
    fun isEea(area: String) = area == "eea"

    fun applyConfiguration(consentConfiguration: ConsentConfiguration) {
        applyConsent(mapToConsent(consentConfiguration))
    }

    /**
     * Each null field skips its SDK call, leaving any earlier setting in place; the GDPR flag is
     * set only when both user consent and economic area are known.
     */
    fun applyConsent(consent: Consent) {
        consent.hasUserConsent?.let { hasUserConsent ->
            consent.economicArea?.let { economicArea ->
                BidMachine.setSubjectToGDPR(isEea(economicArea))
            }
            BidMachine.setConsentConfig(hasUserConsent, null)
        }
        // US privacy string with the opt-out-of-sale flag set from doNotSell
        consent.doNotSell?.let { doNotSell ->
            BidMachine.setUSPrivacyString(
                if (doNotSell) {
                    "1-Y-"
                } else {
                    "1-N-"
                },
            )
        }

        consent.isChildDirected?.let { isChildDirected ->
            BidMachine.setCoppa(isChildDirected)
        }
    }
}
