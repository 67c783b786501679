/*
 * Builds Vungle start-up settings from a raw params map, and rejects any configuration whose app
 * id is missing or blank.
 */
package com.drabenex.xmediator.mediation.vungle.entities

internal class VungleInitParams(
    val appId: String,
    val test: Boolean,
    val verbose: Boolean,
    val consent: Consent,
) {
    companion object {

        fun fromParams(params: Map<String, Any>?): VungleInitParams? {
            params ?: return null
            val appId = params["app_id"] as? String
            // Only a String value counts, and it is read case-insensitively, so "TRUE" gives true,
            // while a Boolean true or a missing key gives false.
            val test = (params["test"] as? String)?.toBoolean() ?: false
            val verbose = (params["verbose"] as? String)?.toBoolean() ?: false
            // This runs before the app id check, so Consent.vendorId can be set even when null is
            // returned.
            val consent = Consent.fromParams(params)

            return if (!appId.isNullOrBlank()) {
                VungleInitParams(
                    appId = appId,
                    test = test,
                    verbose = verbose,
                    consent = consent,
                )
            } else null
        }
    }
}
