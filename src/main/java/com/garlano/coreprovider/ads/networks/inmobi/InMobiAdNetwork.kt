/*
 * Groups InMobi initialization and the GDPR and CCPA consent entry points in one object.
 */
package com.garlano.coreprovider.ads.networks.inmobi

object InMobiAdNetwork {

    fun init() {
    }

    fun setGdprConsent(hasConsent: Boolean, tcString: String) {
    }

    fun setCcpaConsent(hasConsent: Boolean, isOptedOut: Boolean) {
    }
}
