package com.ixdatra

import android.content.Context
import com.ixdatra.consent.ConsentManager
import com.ixdatra.consent.models.ConsentData

/** @throws IllegalArgumentException if consent data is not available. */
fun ConsentManager.requireConsentData(
    context: Context,
    lazyMessage: () -> String = ::defaultConsentDataMessage
): ConsentData {
  // The message is only built when no consent data is available.
  return requireNotNull(get(context), lazyMessage)
}

/**
 * Requires data collection consent. Comparable to a preconditions check.
 *
 * @throws IllegalArgumentException if data collection was disabled.
 */
fun ConsentManager.requireCollectionConsent(
    context: Context,
    lazyMessage: () -> String = ::defaultCollectionMessage
): Unit {
  // Returns normally only when personal data may be collected.
  return require(canCollectPersonalData(context), lazyMessage)
}

private fun defaultConsentDataMessage(): String = "Consent data was required."

private fun defaultCollectionMessage(): String = "Data collection consent was required."
