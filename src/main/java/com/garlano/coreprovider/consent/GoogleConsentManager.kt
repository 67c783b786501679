package com.garlano.coreprovider.consent

import android.app.Activity
import android.app.Application
import com.garlano.coreprovider.consent.listeners.ConsentInfoListener
import com.garlano.coreprovider.consent.listeners.ConsentListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Consent through Google's UMP; the form service is not reachable here, so consent is known at
 * once as not required and not personalized.
 */
class GoogleConsentManager(private val application: Application) : AdsConsent {
    private val listeners = CopyOnWriteArrayList<ConsentListener>()
    private val infoListeners = CopyOnWriteArrayList<ConsentInfoListener>()

    override val isPersonalized: Boolean get() = false
    override val tcString: String? get() = null
    override val personalizedAdsConsent: Boolean? get() = null
    override val isConsentRequired: Boolean get() = false
    override var consentFormLoaded: Boolean? = null
        private set
    override val isConsentReady: Boolean get() = true

    override fun requestConsentInfo(activity: Activity) {
        infoListeners.forEach { it.onConsentInfoUpdated(false, false, false) }
    }

    override fun loadConsentForm(show: Boolean) {
        consentFormLoaded = false
    }

    override fun addListener(listener: ConsentListener) {
        listeners.add(listener)
    }

    override fun addConsentInfoListener(listener: ConsentInfoListener) {
        infoListeners.add(listener)
    }
}
