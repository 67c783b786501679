/*
 * Holds the validated settings for one Facebook ad load, read from the mediation's string map.
 */
package com.drabenex.xmediator.mediation.facebook

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class FacebookLoadParams(
    val placementId: String,
    val payload: String?,
    val isTest: Boolean,
) {
    companion object {
        /**
         * Fails with InvalidConfiguration only when placement_id is missing or blank. The payload
         * passes through unchecked. test becomes true only for the text "true" in any letter case,
         * so a missing value or "1" gives false.
         */
        fun parse(params: Map<String, String>): Either<AdapterLoadError, FacebookLoadParams> {
            val placementId = params["placement_id"]
            val payload = params["payload"]
            val testMode = params["test"]?.toBoolean()
            return when {
                placementId != null && placementId.isNotBlank() ->
                    success(FacebookLoadParams(placementId, payload, testMode ?: false))
                else -> error(AdapterLoadError.InvalidConfiguration)
            }
        }
    }
}
