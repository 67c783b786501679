/*
 * Hands the app's store address to the OpenWrap SDK as application info.
 */
package com.garlano.coreprovider.ads.networks.pubmatic

import com.pubmatic.sdk.common.OpenWrapSDK
import com.pubmatic.sdk.common.models.POBApplicationInfo
import java.net.URL

internal object PubmaticConsentManager {

    fun setAppStoreUrl(appStoreURL: String) {
        val applicationInfo = POBApplicationInfo()
        // URL() throws MalformedURLException for a malformed string; it is not caught here, so it
        // reaches the caller.
        applicationInfo.storeURL = URL(appStoreURL)
        OpenWrapSDK.setApplicationInfo(applicationInfo)
    }

    fun applyGdprConsent(hasConsent: Boolean, tcString: String) {
    }

    fun applyCcpaConsent(hasConsent: Boolean) {
    }
}
