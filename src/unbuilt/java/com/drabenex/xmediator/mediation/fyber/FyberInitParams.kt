/*
 * Turns a raw configuration map into validated SDK init settings, and fails with
 * InvalidConfiguration when app_id is missing or blank.
 */
package com.drabenex.xmediator.mediation.fyber

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class FyberInitParams(val appId: String, val resetConsent: Boolean, val consent: Consent) {

    companion object {

        fun parse(params: Map<String, Any?>): Either<AdapterLoadError, FyberInitParams> {
            val appId = params["app_id"]?.toString()
            // An absent key, or any text other than "true" in any letter case, gives false; for
            // example "TRUE" gives true and "yes" gives false.
            val resetConsent = params["reset_consent"]?.toString()?.toBoolean() ?: false
            val consent = Consent.fromParams(params)
            return when {

                appId.isNullOrBlank() -> error(AdapterLoadError.InvalidConfiguration)

                else -> success(
                    FyberInitParams(
                        appId,
                        resetConsent,
                        consent
                    )
                )
            }
        }
    }
}
