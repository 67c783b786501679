package com.garlano.coreprovider.consent

import android.app.Activity
import com.garlano.coreprovider.consent.listeners.ConsentInfoListener
import com.garlano.coreprovider.consent.listeners.ConsentListener

interface AdsConsent {
    val isPersonalized: Boolean
    val tcString: String?
    val personalizedAdsConsent: Boolean?
    val isConsentRequired: Boolean
    val consentFormLoaded: Boolean?
    val isConsentReady: Boolean

    fun requestConsentInfo(activity: Activity)
    fun loadConsentForm(show: Boolean)
    fun addListener(listener: ConsentListener)
    fun addConsentInfoListener(listener: ConsentInfoListener)
}

/**
 * Suspends until consent is known.
 */
suspend fun awaitConsent(adsConsent: AdsConsent) {
    while (!adsConsent.isConsentReady) {
        kotlinx.coroutines.delay(100)
    }
}
