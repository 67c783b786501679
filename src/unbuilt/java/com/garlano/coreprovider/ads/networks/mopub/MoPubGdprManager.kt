/*
 * Forwards the user's ad-consent choice to MoPub's personal information manager. It acts only for
 * users that AdsConsentModule reports as inside the EEA; for other users both calls do nothing.
 */
package com.garlano.coreprovider.ads.networks.mopub

import com.garlano.coreprovider.consent.AdsConsentModule
import com.mopub.common.MoPub
import com.mopub.common.privacy.PersonalInfoManager

class MoPubGdprManager(private val adsConsent: AdsConsentModule) {

    /**
     * Fetched on first use and then kept. A null result is also kept, so every later consent
     * update is skipped.
     */
    private val personalInfoManager: PersonalInfoManager? by lazy {
        MoPub.getPersonalInformationManager()
    }

    fun updateConsentAccepted() {
        if (adsConsent.isUserInsideEea()) {
            personalInfoManager?.grantConsent()
        }
    }

    fun updateConsentRejected() {
        if (adsConsent.isUserInsideEea()) {
            personalInfoManager?.revokeConsent()
        }
    }
}
