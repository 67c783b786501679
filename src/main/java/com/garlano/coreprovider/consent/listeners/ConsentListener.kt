package com.garlano.coreprovider.consent.listeners

import com.garlano.coreprovider.consent.model.ConsentDetails

/**
 * Receives the user's ads consent: the GDPR/TCF answer and the do-not-sell (CCPA) choice.
 */
interface ConsentListener {
    fun onDoNotSellChanged(optOut: Boolean)

    /**
     * @param isCached true when the details are the stored answer rather than one just given
     */
    fun onConsentUpdated(isCached: Boolean, result: ConsentDetails)

    fun onConsentCompleted(granted: Boolean) {}

    /**
     * A form was answered: the new details, then the end of the flow.
     */
    fun onConsentResult(consentGiven: Boolean, consentDetails: ConsentDetails) {
        onConsentUpdated(false, consentDetails)
        onConsentCompleted(consentGiven)
    }
}
