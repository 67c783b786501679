package com.garlano.coreprovider.consent.listeners

interface ConsentInfoListener {
    fun onConsentInfoUpdated(isGdprApplicable: Boolean, isConsentRequired: Boolean, isFormAvailable: Boolean)
}
