/*
 * Passes consent events to PubmaticConsentManager. A do-not-sell change applies CCPA consent as
 * the inverted opt-out flag, and a consent update applies GDPR consent with the result's TC
 * string, marked as applying. Errors go to Crashlytics.
 */
package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.pubmatic.PubmaticConsentManager
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentDetails
import com.google.firebase.crashlytics.FirebaseCrashlytics

class PubMaticConsentListener : ConsentListener {
    override fun onDoNotSellChanged(optOut: Boolean) {
        val enabled = !optOut
        try {
            PubmaticConsentManager.applyCcpaConsent(enabled)
        } catch (t: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(t)
        }
    }

    override fun onConsentUpdated(isCached: Boolean, result: ConsentDetails) {
        runSafely {
            applyPubMaticConsent(result)
        }
    }

    private fun applyPubMaticConsent(result: ConsentDetails) {
        PubmaticConsentManager.applyGdprConsent(true, result.tcString)
    }
}
