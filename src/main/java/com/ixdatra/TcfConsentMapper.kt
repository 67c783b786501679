/*
 * Converts a TCF string, or its raw text, into ConsentData tagged with the IAB source.
 */
package com.ixdatra

import com.ixdatra.consent.iab.models.TcfString
import com.ixdatra.consent.models.ConsentData
import com.ixdatra.consent.models.ConsentSource

internal object TcfConsentMapper {

    fun toConsentData(consent: TcfString): ConsentData {
        return ConsentData(
            consent.lastUpdated,
            consent.hasRequiredPurposes(),
            consent.iabString,
            ConsentSource.IAB
        )
    }

    fun toConsentData(value: String): ConsentData {
        // Wraps the text in TcfString and reuses the object overload.
        return toConsentData(TcfString(value))
    }
}
