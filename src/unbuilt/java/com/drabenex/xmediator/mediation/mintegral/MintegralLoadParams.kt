/*
 * Validates and holds the per-request values for loading a Mintegral ad: unit and placement ids,
 * reward id, optional bid token and consent flags. The companion's create reads them from a raw
 * parameter map and returns either the holder or an InvalidConfiguration error. Equality and
 * hashing are by value.
 */
package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class MintegralLoadParams(
    val unitId: String,
    val placementId: String?,
    val rewardId: String,
    val bidToken: String?,
    val consent: Consent
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MintegralLoadParams) return false
        if (unitId != other.unitId) return false
        if (placementId != other.placementId) return false
        if (rewardId != other.rewardId) return false
        if (bidToken != other.bidToken) return false
        if (consent != other.consent) return false

        return true
    }

    override fun hashCode(): Int {
        var result = unitId.hashCode()
        // For the nullable fields, hashCode uses Kotlin's Any?.hashCode extension, which gives 0
        // for null, so a missing placementId or bidToken still hashes.
        result = 31 * result + placementId.hashCode()
        result = 31 * result + rewardId.hashCode()
        result = 31 * result + bidToken.hashCode()
        result = 31 * result + consent.hashCode()
        return result
    }

    override fun toString(): String {
        return "MintegralLoadParams(unitId=$unitId, placementId=$placementId, rewardId=$rewardId, bidToken=$bidToken, consent=$consent)"
    }

    companion object {

        fun create(params: Map<String, Any?>): Either<AdapterLoadError, MintegralLoadParams> {
            val unitId = params["unit_id"] as? String
            val placementId = params["placement_id"] as? String
            // A missing or non-String reward_id becomes an empty string, so rewardId is never
            // null.
            val rewardId = params["reward_id"] as? String ?: ""
            val bidToken = params["bid_token"] as? String

            // Consent.create returns a Consent directly; calling it here also runs its one-time
            // TCF vendor id parse, even when unit_id turns out to be blank.
            val consentEither = Consent.create(params)
            // Only unit_id is checked: an absent or blank value such as "" fails, while a null
            // placementId or bidToken is accepted as it is.
            return if (!unitId.isNullOrBlank()) {
                success(
                    MintegralLoadParams(
                        unitId,
                        placementId,
                        rewardId,
                        bidToken,
                        consentEither
                    )
                )
            } else {
                error(AdapterLoadError.InvalidConfiguration)
            }
        }
    }
}
