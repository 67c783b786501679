package com.ixdatra.consent.iab.models

import com.iabtcf.decoder.TCString
import java.util.Date

/** A decoded IAB TC string. @throws on a string that cannot be decoded. */
class TcfString(val iabString: String) {
    private val decoded: TCString = TCString.decode(iabString)

    val lastUpdated: Date get() = Date(decoded.lastUpdated.toEpochMilli())

    /** True when every given purpose has consent. */
    fun isPurposesAccepted(vararg purposes: TcfPurpose): Boolean {
        val consented = decoded.purposesConsent
        return purposes.all { consented.contains(it.id) }
    }
}
