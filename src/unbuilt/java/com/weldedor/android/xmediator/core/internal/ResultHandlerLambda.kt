/*
 * Reports a fill result to the filler service under the given key, as loaded on success or failed
 * with its error, then calls fillAvailable whatever the outcome.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either

class ResultHandlerLambda(
    private val result: Either<AdError2, Initializable>,
    private val handler: AdRepositoryFillerServiceDefault,
    private val key: String
) {
    suspend fun invoke() {
        val initializable = result
        when (initializable) {
            is Either.Success -> handler.onFillLoaded(key)
            is Either.Error -> handler.onFillFailed(key, (initializable as Either.Error).error)
        }
        handler.fillAvailable()
    }
}
