package com.tordato.topsmenu.data

/**
 * Where the consent rules of a region come from (written from DefaultJurisdictionSource, which implements it).
 */
interface JurisdictionSource {
    fun resolveJurisdiction(geolocationCodes: Array<String>): Jurisdiction

    fun applyJurisdiction(consentGiven: Boolean, isDebug: Boolean, jurisdiction: Jurisdiction)
}

enum class Jurisdiction {
    GENERAL,
}
