package com.garlano.coreprovider.ads.networks.tappx

import android.app.Application

object TappxConsentManager {
    fun disableAutoPrivacyDisclaimer(application: Application) {}
    fun setDoNotSell(application: Application, optOut: Boolean) {}
    fun setConsent(application: Application, hasConsent: Boolean, gdprApplies: Boolean, tcString: String?) {}
}
