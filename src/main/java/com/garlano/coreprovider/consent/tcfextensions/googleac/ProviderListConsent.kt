/*
 * Version 1 consent allows a provider only if its id appears in the list.
 */
package com.garlano.coreprovider.consent.tcfextensions.googleac

data class ProviderListConsent internal constructor(
    val providers: List<String>
) : AdditionalConsent {

    companion object {
        fun parse(payload: String): ProviderListConsent {
            // "1.35" gives [1, 35], and an empty payload gives a single empty id.
            val providerIds = payload.split(".")
            return ProviderListConsent(providerIds)
        }
    }

    override fun allowsProvider(providerId: String): Boolean {
        return providerId in providers
    }
}
