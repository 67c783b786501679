/*
 * Turns a tilde-separated consent string into an AdditionalConsent whose format is chosen by its
 * first field. Any exception while parsing is logged, recorded in Crashlytics and replaced by
 * NoOpConsent, which denies every provider.
 */
package com.garlano.coreprovider.consent.tcfextensions

import com.garlano.coreprovider.consent.tcfextensions.googleac.AdditionalConsent
import com.garlano.coreprovider.consent.tcfextensions.googleac.DisclosedVendorsConsent
import com.garlano.coreprovider.consent.tcfextensions.googleac.NoOpConsent
import com.garlano.coreprovider.consent.tcfextensions.googleac.ProviderListConsent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

object AdditionalConsentParser {
    internal fun parse(value: String): AdditionalConsent {
        return runCatching {
            val elements = value.split("~")

            // Example: "2~1.35~dv.9" gives consented [1, 35] and disclosed [9], while "1" with no
            // second field throws an index error and falls back.
            when (val version = elements[0]) {
                "1" -> ProviderListConsent.parse(elements[1])
                "2" -> DisclosedVendorsConsent.parse(elements[1], elements[2])
                else -> {
                    throw RuntimeException("Unrecognized version $version for Google Additional Consent Mode")
                }
            }
        }.onFailure {
            Timber.e(it)
            FirebaseCrashlytics.getInstance().recordException(it)
        }.getOrDefault(NoOpConsent)
    }
}
