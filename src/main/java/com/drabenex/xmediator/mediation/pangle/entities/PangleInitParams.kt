/*
 * Validates the map used for Pangle SDK setup: app_id must be a non-blank String, and the test
 * flag and consent are read alongside it. A bad app id is logged together with the whole map and
 * returned as InvalidConfiguration.
 */
package com.drabenex.xmediator.mediation.pangle.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleCategory

internal data class PangleInitParams(
    val appId: String,
    val debug: Boolean,
    val consent: Consent
) {
    companion object {
        @Suppress("UNCHECKED_CAST")
        fun parse(map: Map<String, Any?>): Either<AdapterLoadError, PangleInitParams> {
            val appId = map["app_id"] as? String
            // toString keeps this lenient: Boolean true or the String "TRUE" give true, while a
            // missing key prints "null" and gives false.
            val debug = map["test"].toString().toBoolean()
            // Runs before the app id check, so the vendor id cache fills even when parsing fails.
            val consent = Consent.parse(map)

            return if (appId.isNullOrBlank()) {
                XMediatorLogger.error(Category.pangleCategory) { errorMessage(map) }
                AdapterLoadError.InvalidConfiguration.error()
            } else {
                PangleInitParams(appId, debug, consent).success()
            }
        }

        private fun errorMessage(params: Map<String, Any?>) = "PangleInitParams: error on $params"
    }
}
