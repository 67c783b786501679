/*
 * Writes a GDPR consent flag into Unity Ads metadata from the additional-consent list.
 */
package com.garlano.coreprovider.ads.networks.unityads

import android.content.Context
import com.garlano.coreprovider.consent.tcfextensions.googleac.AdditionalConsent
import com.unity3d.ads.metadata.MetaData

internal object UnityConsentManager {

    fun initConsent(context: Context, hasConsent: Boolean) {
    }

    /**
     * The flag is allowsProvider's Boolean for one provider ID; commit() is what stores it with
     * Unity Ads.
     */
    fun applyGdprConsent(context: Context, additionalConsent: AdditionalConsent) {
        // Set the gdpr consent from the additional consent vendor list
        MetaData(context)
            .apply {
                set("gdpr.consent", additionalConsent.allowsProvider("3234"))
            }
            .commit()
    }
}
