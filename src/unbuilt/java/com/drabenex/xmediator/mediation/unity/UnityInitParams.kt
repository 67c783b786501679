/*
 * Parses an initialisation map into UnityInitParams, yielding InvalidConfiguration when the map is
 * null or when game_id is missing or blank.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class UnityInitParams(
    val gameId: String,
    val isTest: Boolean,
    val isVerbose: Boolean,
) {
    companion object {
        fun fromParams(params: Map<String, Any?>?): Either<AdapterLoadError, UnityInitParams> =
            params?.run {
                // Any value type is accepted through toString, so a numeric 123 becomes "123".
                val gameId = this["game_id"]?.toString()
                // String?.toBoolean() is true only for "true" in any letter case: "TRUE" gives
                // true, while "1" and an absent key both give false.
                val isTest = this["test"]?.toString().toBoolean()
                val isVerbose = this["verbose"]?.toString().toBoolean()
                when {
                    gameId != null && !gameId.isBlank() -> success(
                        UnityInitParams(
                            gameId = gameId,
                            isTest = isTest,
                            isVerbose = isVerbose,
                        )
                    )

                    else -> error(AdapterLoadError.InvalidConfiguration)
                }
            } ?: error(AdapterLoadError.InvalidConfiguration)
    }
}
