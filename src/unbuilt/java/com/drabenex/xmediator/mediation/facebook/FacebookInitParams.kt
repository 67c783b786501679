/*
 * Parses init settings from a string map into placement ids and a mediation name, always returning
 * success.
 */
package com.drabenex.xmediator.mediation.facebook

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success

data class FacebookInitParams(
    val placementIds: Set<String>,
    val mediationName: String,
) {
    companion object {
        fun parse(params: Map<String, String>?): Either<FacebookInitParams> {
            // Trims, then splits on commas with any surrounding whitespace, so " a , b " gives {a,
            // b}. Duplicates collapse, and an empty value gives a set holding one empty string.
            val placementIds = params?.get("placement_ids")?.trim()?.split(Regex("\\s*,\\s*"))?.toSet()
            // A missing map or key defaults the name to XMediator.
            val mediationName = params?.get("mediation_name") ?: "XMediator"
            val parsedParams = FacebookInitParams(
                placementIds = placementIds ?: emptySet(),
                mediationName = mediationName
            )
            return parsedParams.success()
        }
    }
}
