/*
 * Converts a core ConsentConfiguration into a Consent, copying the three flags and unwrapping
 * economicArea to its value, with null kept as null.
 */
package com.drabenex.xmediator.mediation.stack.utils

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.mediation.stack.entities.Consent

internal fun mapToConsent(configuration: ConsentConfiguration) = configuration.toConsent()

internal fun ConsentConfiguration.toConsent() = Consent(
    hasUserConsent = hasUserConsent,
    doNotSell = doNotSell,
    isChildDirected = isChildDirected,
    economicArea = economicArea?.value,
)
