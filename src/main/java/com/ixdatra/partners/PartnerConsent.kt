package com.ixdatra.partners

import android.content.Context
import com.ixdatra.consent.models.ConsentData

/**
 * A partner's consent rule: by default, the partner runs only while personal data may be
 * collected (the required TCF purposes, else the consent the app set).
 */
interface PartnerConsent {
    fun isAllowed(context: Context, consent: ConsentData?): Boolean =
        consent?.canCollectPersonalData(context) == true
}
