package com.ixdatra

import com.ixdatra.consent.iab.models.TcfString
import com.ixdatra.consent.models.ConsentData

internal object TcfStringExtractor {
    /** The TC string the consent carries, when it has one that can be decoded. */
    fun extract(consent: ConsentData): TcfString? =
        consent.iabString?.takeIf { it.isNotBlank() }?.let { runCatching { TcfString(it) }.getOrNull() }
}
