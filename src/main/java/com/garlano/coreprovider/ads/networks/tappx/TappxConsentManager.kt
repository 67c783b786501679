/*
 * Sends the user's privacy choices to the Tappx privacy manager: turns off its own disclaimer, and
 * grants or denies personal-info consent.
 */
package com.garlano.coreprovider.ads.networks.tappx

import android.app.Application
import com.tappx.sdk.android.Tappx
import com.tappx.sdk.android.TappxPrivacyManager

internal object TappxConsentManager {

    fun disableAutoPrivacyDisclaimer(application: Application) {
        // Disable the automatic privacy disclaimer
        Tappx.getPrivacyManager(application).setAutoPrivacyDisclaimerEnabled(false)
    }

    fun applyGdprConsent(application: Application, gdprApplies: Boolean, hasConsent: Boolean, tcString: String) {
        // Only applied when GDPR applies
        if (gdprApplies) {
            with(Tappx.getPrivacyManager(application)) {
                // Consent both grants personal info and passes the TC string; a denial only
                // revokes personal info and passes no string.
                if (hasConsent) {
                    grantPersonalInfoConsent()
                    setGDPRConsent(tcString)
                } else {
                    denyPersonalInfoConsent()
                }
            }
        }
    }

    fun applyPersonalInfoConsent(application: Application, hasConsent: Boolean) {
        // Unlike applyGdprConsent, this runs whether or not GDPR applies and passes no TC string.
        with(Tappx.getPrivacyManager(application)) {
            if (hasConsent) grantPersonalInfoConsent()
            else denyPersonalInfoConsent()
        }
    }


}
