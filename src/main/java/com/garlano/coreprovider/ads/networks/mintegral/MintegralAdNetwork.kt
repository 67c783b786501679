/*
 * Passes the user's consent choice to the Mintegral SDK as a numeric status. setGdprConsent and
 * setUserConsent make the identical setConsentStatus call with the same Application, so the SDK
 * holds whichever value was sent last.
 */
package com.garlano.coreprovider.ads.networks.mintegral

import android.app.Application
import com.mbridge.msdk.out.MBridgeSDKFactory

object MintegralAdNetwork {

    fun init() {
    }

    fun setGdprConsent(application: Application, hasConsent: Boolean) {
        // 1 = consent given, 0 = consent denied
        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(
            application, if (hasConsent) {
                1
            } else {
                0
            }
        )
    }

    fun setUserConsent(application: Application, hasConsent: Boolean) {
        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(
            application, if (hasConsent) {
                1
            } else {
                0
            }
        )
    }
}
