/*
 * Turns a raw configuration map into per-ad load settings; only spot_id is required, and a null or
 * blank value yields InvalidConfiguration instead of params.
 */
package com.drabenex.xmediator.mediation.fyber

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class FyberLoadParams(
    val spotId: String,
    val keywords: String?,
    val muteVideo: Boolean?,
    val consent: Consent
) {

    companion object {

        fun parse(params: Map<String, Any?>): Either<AdapterLoadError, FyberLoadParams> {
            val spotId = params["spot_id"]?.toString()
            val keywords = params["keywords"]?.toString()
            // Stays null when the key is absent, so the request keeps its default; otherwise
            // "true" in any case gives true, and anything else, such as "1", gives false.
            val muteVideo = params["mute_video"]?.toString()?.toBoolean()
            val consent = Consent.fromParams(params)
            return when {

                spotId.isNullOrBlank() -> error(AdapterLoadError.InvalidConfiguration)

                else -> success(
                    FyberLoadParams(
                        spotId,
                        keywords,
                        muteVideo,
                        consent
                    )
                )
            }
        }
    }
}
