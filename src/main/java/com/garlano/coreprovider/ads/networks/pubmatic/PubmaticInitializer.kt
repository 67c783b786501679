/*
 * Passes app settings to the OpenWrap SDK: init wraps the store URL in a POBApplicationInfo, and
 * updateConsent forwards the GDPR flag.
 */
package com.garlano.coreprovider.ads.networks.pubmatic

import com.pubmatic.sdk.common.OpenWrapSDK
import com.pubmatic.sdk.common.models.POBApplicationInfo

import java.net.MalformedURLException
import java.net.URL

object PubmaticInitializer {
    @JvmStatic
    @Throws(MalformedURLException::class)
    fun init(appStoreURL: String) {
        val applicationInfo = POBApplicationInfo()

        // URL() throws MalformedURLException on a bad string before setApplicationInfo runs, so
        // nothing is set.
        applicationInfo.storeURL = URL(appStoreURL)
        OpenWrapSDK.setApplicationInfo(applicationInfo)
    }


    @JvmStatic
    fun updateConsent(gdprConsent: Boolean) {
        OpenWrapSDK.setGDPREnabled(gdprConsent)
    }
}
