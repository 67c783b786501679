/*
 * Passes consent events to the AppLovin ad network. A do-not-sell change sets user consent to the
 * inverted opt-out flag, and a consent update forwards the result's additionalConsent value. A
 * failure in either call is recorded to Crashlytics instead of thrown.
 */
package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.applovin.AppLovinAdNetwork
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentDetails
import com.google.firebase.crashlytics.FirebaseCrashlytics

class AppLovinConsentListener : ConsentListener {
    override fun onDoNotSellChanged(optOut: Boolean) {
        val enabled = !optOut
        // This is the same capture as runSafely, written inline.
        try {
            AppLovinAdNetwork.setUserConsent(enabled)
        } catch (t: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(t)
        }
    }

    override fun onConsentUpdated(isCached: Boolean, result: ConsentDetails) {
        runSafely {
            applyAppLovinConsent(result)
        }
    }

    private fun applyAppLovinConsent(result: ConsentDetails) {
        AppLovinAdNetwork.setAdditionalConsent(result.additionalConsent)
    }
}
