/*
 * Parses Moloco initialization settings from a parameter map into an Either instead of throwing. A
 * missing app key, mediation name or version, or one that is not a String, yields
 * AdapterLoadError.Initialization. The test and verbose flags default to false. Consent parsing
 * never fails, and it only runs once the required strings are present.
 */
package com.drabenex.xmediator.mediation.moloco.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class MolocoInitParams(
    val appKey: String,
    val name: String,
    val version: String,
    val consent: Consent,
    val test: Boolean,
    val verbose: Boolean
) {
    companion object {
        fun fromParams(params: Map<String, Any>): Either<AdapterLoadError, MolocoInitParams>  {
            // Each check returns early, so the first missing key decides the result and later keys
            // are not examined.
            val appKey = params["app_key"] as? String ?: return error(AdapterLoadError.Initialization)
            val name = params["bid_mediation_name"] as? String ?: return error(AdapterLoadError.Initialization)
            val version = params["bid_mediation_version"] as? String ?: return error(AdapterLoadError.Initialization)
            // The value is read through toString, so both true and the text "TRUE" in any case
            // give true, while "yes" or 1 give false.
            val test = (params["test"]?:false).toString().toBoolean()
            val verbose = (params["verbose"]?:false).toString().toBoolean()
            val consent = Consent.fromParams(params)

            return success(MolocoInitParams(appKey, name, version, consent, test, verbose))
        }
    }
}
