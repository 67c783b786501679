/*
 * Builds InMobi load parameters from a map, requiring a numeric placement id and keeping an
 * optional bid response.
 */
package com.drabenex.xmediator.mediation.inmobi

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class InMobiLoadParams(
    val placementId: Long,
    val bidResponse: String?
) {
    companion object {
        fun fromMap(
            params: Map<String, Any?>
        ): Either<AdapterLoadError, InMobiLoadParams> {
            val placementId = params["placement_id"] as String?
            val numberPlacementId = placementId?.toLongOrNull()
            // May be null, in which case the adapter performs a plain load.
            val bidResponse = params["bid_response"] as String?

            return numberPlacementId?.let {
                success(InMobiLoadParams(it, bidResponse))
            } ?: error(AdapterLoadError.InvalidConfiguration)
        }
    }
}
