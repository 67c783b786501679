/*
 * Reads InMobi's start-up settings from a loosely typed map and returns either valid parameters or
 * an InvalidConfiguration error when the account id is null or blank.
 */
package com.drabenex.xmediator.mediation.inmobi

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class InMobiInitParams(
    val sdkKey: String,
    val verbose: Boolean,
) {
    companion object {
        fun fromMap(params: Map<String, Any?>?): Either<AdapterLoadError, InMobiInitParams> {
            val sdkKey = params?.get("account_id") as String?
            val verbose = (params?.get("verbose") as String?).toBoolean()

            return if (sdkKey.isNullOrBlank()) error(AdapterLoadError.InvalidConfiguration)
            else success(InMobiInitParams(sdkKey = sdkKey, verbose = verbose))
        }
    }
}
