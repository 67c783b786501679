package com.ixdatra.partners

import android.content.Context
import com.ixdatra.consent.ConsentManager
import com.ixdatra.consent.models.ConsentData

/**
 * A partner adapter that runs only with consent: start does nothing without it, and a consent
 * change stops the partner or starts it again when Ixdatra had started it.
 */
abstract class ConsentPartnerAdapter(id: String, name: String, version: String?) :
    PartnerAdapter(id, name, version) {

    abstract val consentConfig: PartnerConsent

    override fun canStart(context: Context): Boolean {
        return consentConfig.isAllowed(context, ConsentManager.get(context))
    }

    override suspend fun onConsentChange(context: Context, consentData: ConsentData) {
        applyConsent(context, consentConfig.isAllowed(context, consentData))
    }
}
