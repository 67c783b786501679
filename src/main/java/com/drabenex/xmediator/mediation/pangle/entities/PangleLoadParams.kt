/*
 * Validates the map used to load a Pangle ad: placement_id must be a non-blank String, and consent
 * is read from the same map. Otherwise the map is logged and InvalidConfiguration is returned.
 */
package com.drabenex.xmediator.mediation.pangle.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleCategory

internal data class PangleLoadParams(
    val placementId: String,
    val consent: Consent
) {
    companion object {
        @Suppress("UNCHECKED_CAST")
        fun parse(map: Map<String, Any?>): Either<AdapterLoadError, PangleLoadParams> {
            val slotId = map["placement_id"] as? String
            // Parsed even when the id is invalid, so it can still fill Consent.vendorId.
            val consent = Consent.parse(map)

            // isNullOrBlank rejects a missing key, a value that is not a String and a
            // whitespace-only id such as "  " alike.
            return if (slotId.isNullOrBlank()) {
                XMediatorLogger.error(Category.pangleCategory) { errorMessage(map) }
                AdapterLoadError.InvalidConfiguration.error()
            } else {
                PangleLoadParams( slotId, consent ).success()
            }
        }

        private fun errorMessage(params: Map<String, Any?>) = "PangleLoadParams: error on $params"
    }
}
