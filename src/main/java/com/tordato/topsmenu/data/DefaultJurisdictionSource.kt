package com.tordato.topsmenu.data

/**
 * Default [JurisdictionSource] that always resolves to [Jurisdiction.GENERAL].
 */
object DefaultJurisdictionSource : JurisdictionSource {

    /**
     * The codes are ignored, so an empty or unknown array also gives GENERAL.
     */
    override fun resolveJurisdiction(geolocationCodes: Array<String>): Jurisdiction =
        Jurisdiction.GENERAL

    override fun applyJurisdiction(consentGiven: Boolean, isDebug: Boolean, jurisdiction: Jurisdiction) {
        // Nothing to apply.
    }
}
