/*
 * Answers whether parsed additional consent permits a given provider id.
 */
package com.garlano.coreprovider.consent.tcfextensions.googleac

interface AdditionalConsent {
    fun allowsProvider(providerId: String): Boolean
}
