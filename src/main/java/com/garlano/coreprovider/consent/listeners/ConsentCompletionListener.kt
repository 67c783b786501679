package com.garlano.coreprovider.consent.listeners

/**
 * Told when the consent flow is done, and when a consent form has been answered.
 */
interface ConsentCompletionListener {
    fun onDone()
    fun onAnswered(limitedAds: Boolean, personalized: Boolean, childrenTreatment: Boolean)
}
