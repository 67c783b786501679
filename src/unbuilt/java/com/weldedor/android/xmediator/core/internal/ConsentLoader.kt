/*
 * Copies IAB consent strings and the GDPR flag from stored preferences into the consent reader,
 * then pushes the gathered values to the data binder in a single call.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles

private class ConsentLoader(
    private val store: DefaultConsentReader,
    private val callback: DataBinder
) {
    suspend fun load() {
        // Preferences must already hold a value when load runs, or !! throws.
        val preferences = store.preferences.value!!

        store.tcString.set(preferences.getString("IABTCF_TCString", null))
        store.acString.set(preferences.getString("IABTCF_AddtlConsent", null))
        store.uspPrivacy.set(preferences.getString("IABUSPrivacy_String", null))
        // A value of -1 means the flag is absent.
        store.gdprApplies.set(preferences.getInt("IABTCF_gdprApplies", -1))

        // With the toggle off, the GPP fields keep whatever they held before.
        if (XMediatorToggles.isConsentGppStringEnabled) {
            store.gppString.set(preferences.getString("IABGPP_HDR_GppString", null))
            store.gppSectionId.set(preferences.getString("IABGPP_GppSID", null))
        }

        store.applyTo(callback)
    }
}
