/*
 * Passes the user's personalized-ads consent to Pangle through the Google mediation adapter; only
 * setPaConsent does any work.
 */
package com.garlano.coreprovider.ads.networks.pangle

import android.app.Application
import com.garlano.coreprovider.consent.tcfextensions.googleac.AdditionalConsent
import com.google.ads.mediation.pangle.PangleMediationAdapter

internal object PangleConsentManager {

    @JvmStatic
    fun initSdk(application: Application) {
    }

    /**
     * The application argument is not read; the consent flag alone decides the value handed to the
     * adapter.
     */
    @JvmStatic
    fun setPaConsent(application: Application, hasConsent: Boolean) {
        // 1: consent given, 0: consent denied
        PangleMediationAdapter
            .setPAConsent(if (hasConsent) 1 else 0)
    }

    @JvmStatic
    fun applyAdditionalConsent(
        application: Application,
        @Suppress("UNUSED_PARAMETER") hasConsent: Boolean,
        additionalConsent: AdditionalConsent
    ) {
    }
}
