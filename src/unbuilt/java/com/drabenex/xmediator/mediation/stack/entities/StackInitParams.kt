/*
 * Parses the Stack network's initialization settings from a raw parameter map, returning either
 * the parsed settings or an initialization error.
 */
package com.drabenex.xmediator.mediation.stack.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class StackInitParams(
    val sellerId: String,
    val storeUrl: String?,
    val storeId: String?,
    val consent: Consent,
    val test: Boolean,
    val verbose: Boolean,
) {
    companion object {
        fun fromParams(params: Map<String, Any?>): Either<AdapterLoadError, StackInitParams> {
            val sellerId = params["seller_id"] as? String
            val storeUrl = params["store_url"] as? String
            val storeId = params["store_id"] as? String
            val consent = Consent.fromParams(params)
            // A missing key gives "null", which parses as false; the Boolean true or the string
            // "true" in any case gives true, so "TRUE" turns test mode on.
            val test = params["test"].toString().toBoolean()
            val verbose = params["verbose"].toString().toBoolean()

            // Only a missing or non-String seller_id fails; absent store fields and consent values
            // are accepted as null.
            if (sellerId == null) {
                return error(AdapterLoadError.Initialization)
            }
            return success(
                StackInitParams(
                    sellerId = sellerId,
                    storeUrl = storeUrl,
                    storeId = storeId,
                    consent = consent,
                    test = test,
                    verbose = verbose,
                ),
            )
        }
    }
}
