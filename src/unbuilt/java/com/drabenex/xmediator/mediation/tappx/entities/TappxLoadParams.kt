/*
 * Turns the raw adapter parameters into TappxLoadParams, returning either the built value or an
 * InvalidConfiguration error when app_key is absent or blank. Consent is read on every call,
 * before the app key is checked, so the Consent vendor id cache is filled even when the parameters
 * are rejected.
 */
package com.drabenex.xmediator.mediation.tappx.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class TappxLoadParams(
    val appKey: String,
    val endpoint: String?,
    val test: Boolean,
    val consent: Consent,
) {
    companion object {
        fun fromParams(params: Map<String, Any?>): Either<AdapterLoadError, TappxLoadParams> {
            val appKey = params["app_key"] as String?
            val endpoint = params["endpoint"] as String?
            val test = params["test"] == "true"
            val consent = Consent.fromParams(params)

            return if (appKey != null && appKey.isNotBlank()) {
                success(
                    TappxLoadParams(
                        appKey = appKey,
                        endpoint = endpoint,
                        test = test,
                        consent = consent,
                    ),
                )
            } else {
                error(AdapterLoadError.InvalidConfiguration)
            }
        }
    }
}
