/*
 * Forwards the app's consent choice to the Moloco SDK as its privacy settings; only
 * setPrivacyConsent passes anything on.
 */
package com.garlano.coreprovider.ads.networks.moloco

import android.app.Application
import com.moloco.sdk.publisher.privacy.MolocoPrivacy

internal object MolocoConsentManager {

    fun init(application: Application) {
    }

    fun setPrivacyConsent(hasConsent: Boolean) {
        MolocoPrivacy.setPrivacy(
            MolocoPrivacy.PrivacySettings(hasConsent)
        )
    }

    fun applyCcpaConsent(hasConsent: Boolean) {
    }
}
