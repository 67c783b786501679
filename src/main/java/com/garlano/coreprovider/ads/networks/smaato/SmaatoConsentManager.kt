package com.garlano.coreprovider.ads.networks.smaato

import android.app.Application

object SmaatoConsentManager {
    fun initSdk(application: Application, publisherID: String) {}
    fun setDoNotSell(application: Application, optOut: Boolean) {}
    fun setConsent(application: Application, gdprApplies: Boolean, hasConsent: Boolean) {}
}
