/*
 * Holds Digital Turbine settings: muteVideo turns video muting on through InneractiveAdManager,
 * next to the GDPR and CCPA consent entry points.
 */
package com.garlano.coreprovider.ads.networks.digitalturbine

import com.fyber.inneractive.sdk.external.InneractiveAdManager

object DigitalTurbineAdNetwork {

    fun setGdprConsent(hasConsent: Boolean, tcString: String) {
    }
    fun setCcpaConsent(hasConsent: Boolean) {
    }
    fun muteVideo() {
        InneractiveAdManager.setMuteVideo(true);
    }
}
