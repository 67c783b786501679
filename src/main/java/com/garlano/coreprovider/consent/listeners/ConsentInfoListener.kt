package com.garlano.coreprovider.consent.listeners

/**
 * Told when the consent information (where the user is, whether a form must be shown) is updated.
 */
interface ConsentInfoListener {
    fun onConsentInfoUpdated(isGdprApplicable: Boolean, isConsentRequired: Boolean, isFormAvailable: Boolean)
}
