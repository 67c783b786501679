/*
 * Fallback consent used when parsing fails, which permits no provider.
 */
package com.garlano.coreprovider.consent.tcfextensions.googleac

object NoOpConsent : AdditionalConsent {
    override fun allowsProvider(providerId: String): Boolean = false
}
