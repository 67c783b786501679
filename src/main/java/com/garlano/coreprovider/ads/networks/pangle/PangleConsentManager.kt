package com.garlano.coreprovider.ads.networks.pangle

import android.app.Application

object PangleConsentManager {
    fun initSdk(application: Application) {}
    fun setDoNotSell(application: Application, optOut: Boolean) {}
    fun setConsent(application: Application, gdprApplies: Boolean, hasConsent: Boolean) {}
}
