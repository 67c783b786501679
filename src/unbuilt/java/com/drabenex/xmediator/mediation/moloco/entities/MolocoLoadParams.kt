/*
 * Extracts the ad unit id and bid markup that a Moloco ad load needs, returning an error Either
 * rather than throwing when either is missing or not a String.
 */
package com.drabenex.xmediator.mediation.moloco.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class MolocoLoadParams(
    val placement: String,
    val bidResponse: String,
) {

    companion object {

        fun fromParams(params: Map<String, Any>): Either<AdapterLoadError, MolocoLoadParams> {
            // Checking stops at the first bad key, so a map lacking both keys still yields a
            // single InvalidConfiguration.
            val placement = params["adunit_id"] as? String ?: return invalidConfiguration()
            val bidResponse = params["bid_adm"] as? String ?: return invalidConfiguration()

            return success(
                MolocoLoadParams(
                    placement,
                    bidResponse,
                )
            )
        }

        /**
         * Shared by both checks so that every parse failure carries the same error value.
         */
        fun invalidConfiguration() =
            error(AdapterLoadError.InvalidConfiguration)
    }
}
