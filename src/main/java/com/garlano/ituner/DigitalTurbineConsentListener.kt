/*
 * Passes consent events to the Digital Turbine ad network. A do-not-sell change sets CCPA consent
 * to the inverted opt-out flag, and a consent update sets GDPR consent from the result's TC
 * string. Errors in either call go to Crashlytics.
 */
package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.digitalturbine.DigitalTurbineAdNetwork
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentDetails
import com.google.firebase.crashlytics.FirebaseCrashlytics

class DigitalTurbineConsentListener : ConsentListener {
    override fun onDoNotSellChanged(optOut: Boolean) {
        val enabled = !optOut
        try {
            DigitalTurbineAdNetwork.setCcpaConsent(enabled)
        } catch (t: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(t)
        }
    }

    override fun onConsentUpdated(isCached: Boolean, result: ConsentDetails) {
        runSafely {
            applyDigitalTurbineConsent(result)
        }
    }

    private fun applyDigitalTurbineConsent(result: ConsentDetails) {
        // GDPR is marked as applying on every update, whether cached or not.
        DigitalTurbineAdNetwork.setGdprConsent(true, result.tcString)
    }
}
