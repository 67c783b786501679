/*
 * Validates and holds what the Mintegral SDK needs to start: an app id, an app key and consent
 * flags. The companion's create reads them from a raw parameter map and returns either the holder
 * or an InvalidConfiguration error. Equality and hashing are by value, so two holders built from
 * the same map compare equal.
 */
package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class MintegralInitParams(
    val appId: String,
    val appKey: String,
    val consent: Consent
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MintegralInitParams) return false
        if (appId != other.appId) return false
        if (appKey != other.appKey) return false
        if (consent != other.consent) return false

        return true
    }

    override fun hashCode(): Int {
        var result = appId.hashCode()
        result = 31 * result + appKey.hashCode()
        result = 31 * result + consent.hashCode()
        return result
    }

    override fun toString(): String {
        return "MintegralInitParams(appId=$appId, appKey=$appKey, consent=$consent)"
    }

    companion object {
        fun create(params: Map<String, Any?>): Either<AdapterLoadError, MintegralInitParams> {
            val appId = params["app_id"] as? String
            val appKey = params["app_key"] as? String
            // Consent is built before validation, so its shared TCF vendor id parse runs even when
            // this call ends in an error.
            val consent = Consent.create(params)
            // Both values must be non-blank Strings; for example an app_id of "  ", a missing
            // app_key or a numeric app_key all fail with InvalidConfiguration.
            return if (!appId.isNullOrBlank() && !appKey.isNullOrBlank()) {
                success(
                    MintegralInitParams(
                        appId,
                        appKey,
                        consent
                    )
                )
            } else {
                error(AdapterLoadError.InvalidConfiguration)
            }
        }
    }
}
