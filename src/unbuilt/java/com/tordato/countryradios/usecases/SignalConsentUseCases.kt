/*
 * Turns app consent state into calls on SignalManager. syncWithConsent acts only when consent is
 * required, and then takes one of two branches depending on whether consent was given. The other
 * functions are thin wrappers that pick the enabled argument for SignalManager.applyState or start
 * the SDK.
 */
package com.tordato.countryradios.usecases

import android.app.Application
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.ConsentPreferences
import com.tordato.countryradios.screens.datacollection.TopsMenuDialogHelper
import com.tordato.external.signal.SignalManager

object SignalConsentUseCases {

    fun syncWithConsent(application: Application, adsConsent: AdsConsent) {
        // When consent is not required, nothing happens.
        if (adsConsent.isConsentRequired()) {
            if (adsConsent.isConsentGiven()) {
                // Only a false result leads to applyState; true and null leave the state as it is.
                when (SignalManager.resolveEnabled(application)) {
                    true -> Unit
                    // Passes the IAB consent check as the enabled argument, so missing vendor or
                    // purpose consent disables the SDK.
                    false -> SignalManager.applyState(
                        application = application,
                        enabled = SignalManager.hasRequiredConsent(application)
                    )
                    null -> Unit
                }
            } else if (TopsMenuDialogHelper.hasShownDialog(application)) {
                // Enabling also needs a known remote flag, which means resolveEnabled is not null,
                // and the stored personalized-ads consent.
                if (SignalManager.resolveEnabled(application) != null &&
                    ConsentPreferences(application).isPersonalizedAdsConsented()
                ) {
                    SignalManager.applyState(application, enabled = true)
                }
            }
        }
    }

    /**
     * Delegates to startSdk, which enables without any consent check when the flag is true.
     */
    fun startSignal(application: Application) {
        SignalManager.startSdk(application)
    }

    /**
     * Uses the current IAB consent result, so losing consent disables the SDK.
     */
    fun refreshSignal(application: Application) {
        SignalManager.applyState(application, SignalManager.hasRequiredConsent(application))
    }

    fun setSignalEnabled(application: Application, enabled: Boolean) {
        SignalManager.applyState(application, enabled)
    }

    /**
     * Uses the stored personalized-ads consent as the enabled state.
     */
    fun applyDefaultConsent(application: Application) {
        SignalManager.applyState(
            application = application,
            enabled = ConsentPreferences(application).isPersonalizedAdsConsented()
        )
    }
}
