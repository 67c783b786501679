package com.garlano.coreprovider.ads.networks.pubmatic

object PubmaticConsentManager {
    fun setAppStoreUrl(appStoreURL: String) {}
}
