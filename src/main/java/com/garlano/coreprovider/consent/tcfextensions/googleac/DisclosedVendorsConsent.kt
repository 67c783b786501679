/*
 * Version 2 consent holds dot-separated consented ids and disclosed vendor ids, and only the
 * consented ids permit a provider.
 */
package com.garlano.coreprovider.consent.tcfextensions.googleac

data class DisclosedVendorsConsent internal constructor(
    val consented: List<String>,
    val disclosed: List<String>
) : AdditionalConsent {

    companion object {
        fun parse(consented: String, disclosed: String): DisclosedVendorsConsent {
            val consentedIds = consented.split(".")
            // Text after the first "dv." is split on dots. If "dv." is absent the whole string is
            // used, and an empty remainder such as "dv." gives an empty list.
            val disclosedIds = disclosed.substringAfter("dv.").takeIf { it.isNotEmpty() }
                ?.run { split(".") }
                ?: emptyList()

            return DisclosedVendorsConsent(consentedIds, disclosedIds)
        }
    }

    override fun allowsProvider(providerId: String): Boolean {
        // Only the consented list is checked; disclosed vendors are not consulted
        return providerId in consented
    }
}
