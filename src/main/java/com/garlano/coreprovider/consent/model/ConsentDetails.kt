package com.garlano.coreprovider.consent.model

import com.garlano.coreprovider.consent.tcfextensions.googleac.AdditionalConsent
import com.garlano.iabtcf.model.ConsentStatus

/**
 * @param adsMode user's current consent on ads
 * @param tcString consent string in the IAB TCF standard
 * @param additionalConsent extra consent info not covered by [tcString]
 * @param gdprApplies true when GDPR/TCF applies to the user (IABTCF_gdprApplies)
 */
class ConsentDetails(
        val adsMode: ConsentStatus,
        val tcString: String,
        val additionalConsent: AdditionalConsent,
        val gdprApplies: Boolean = false
) {
    /**
     * True when it is ok to serve personalized ads, false when only non-personalized ads are okay.
     * If user declined completely, returns false.
     */
    val isPersonalized: Boolean get() {
        // The when has no else, so a new ConsentStatus value stops compilation until it is mapped
        // here. Only PERSONALIZED gives true.
        return when (adsMode) {
            ConsentStatus.PERSONALIZED -> true
            ConsentStatus.LIMITED_ADS,
            ConsentStatus.NON_PERSONALIZED,
            ConsentStatus.NONE,
            -> false
        }
    }
}
