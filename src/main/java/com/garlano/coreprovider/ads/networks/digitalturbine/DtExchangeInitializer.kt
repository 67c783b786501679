/*
 * Forwards GDPR consent to the InneractiveAdManager SDK and tears that SDK down, both as static
 * calls.
 */
package com.garlano.coreprovider.ads.networks.digitalturbine

import com.fyber.inneractive.sdk.external.InneractiveAdManager

object DtExchangeInitializer {
    private var appId: String? = null

    @JvmStatic
    fun updateGdprConsent(gdprConsent: Boolean) {
        // Any Throwable from the SDK is swallowed here, so the caller never sees a failure.
        try {
            InneractiveAdManager.setGdprConsent(gdprConsent)
        } catch (ignore: Throwable) {
            // do nothing
        }
    }


    @JvmStatic
    fun destroy() {
        try {
            InneractiveAdManager.destroy()
        } catch (ignore: Throwable) {
            // do nothing
        }
    }


}
