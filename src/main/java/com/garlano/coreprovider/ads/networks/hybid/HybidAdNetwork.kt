/*
 * Starts HyBid with an app token and passes user consent to its user data manager. initialize must
 * run first, because appToken is lateinit and any other call made before it throws. A blank token
 * is still stored, and after that every method returns without touching HyBid.
 */
package com.garlano.coreprovider.ads.networks.hybid

import android.app.Application
import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.vpaid.enums.AudioState

object HybidAdNetwork {

    lateinit var appToken: String

    fun initialize(application: Application, appToken: String) {
        this.appToken = appToken

        if (!hasAppToken()) return

        HyBid.initialize(appToken, application)
        HyBid.setLocationUpdatesEnabled(false)
        HyBid.setVideoAudioStatus(AudioState.MUTED)
    }

    fun hasAppToken() = appToken.isNotBlank()

    fun updateGdprConsentString(hasConsent: Boolean, tcString: String) {
        if (!hasAppToken()) return

        if (!hasConsent) {
            HyBid.getUserDataManager().removeIABGDPRConsentString()
        }
    }

    fun setUserConsent(hasConsent: Boolean) {
        if (!hasAppToken()) return

        HyBid.getUserDataManager().apply {
            if (hasConsent) this.grantConsent() else this.denyConsent()
        }
    }
}
