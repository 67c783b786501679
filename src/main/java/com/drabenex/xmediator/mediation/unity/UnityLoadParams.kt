/*
 * Turns a raw placement map into load parameters for the Unity adapters, failing with
 * InvalidConfiguration when no usable placement id is present.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class UnityLoadParams(val placementId: String, val adString: String?, val adStringUrl: String?) {
    companion object {
        fun fromParams(params: Map<String, Any>): Either<AdapterLoadError, UnityLoadParams> {
            val adParams = params["placement_id"] as String?
            val adString = params["adm"] as String?
            val adUrl = params["adm_url"] as String?
            return if (adParams.isNullOrBlank())
                AdapterLoadError.InvalidConfiguration.error()
            else UnityLoadParams(
                placementId = adParams,
                adString = adString, adStringUrl = adUrl
            ).success()
        }
    }
}
