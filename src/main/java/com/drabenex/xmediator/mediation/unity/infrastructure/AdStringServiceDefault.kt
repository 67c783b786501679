/*
 * Adds logging around an AdStringRepository. Each request is logged at info, then the repository
 * result is logged at debug or warning and passed on to the caller's callback. cancel goes
 * straight to the repository.
 */
package com.drabenex.xmediator.mediation.unity.infrastructure

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.domain.AdStringRepository
import com.drabenex.xmediator.mediation.unity.domain.AdStringService
import com.drabenex.xmediator.mediation.unity.utils.toLoggerCategory

/**
 * The repository defaults to the HTTP implementation, and passing another one replaces the
 * transport.
 */
internal class AdStringServiceDefault(
    private val adStringRepository: AdStringRepository = AdStringRepositoryDefault()
) : AdStringService {

    override fun load(url: String, callback: (Result<String>) -> Unit) {
        XMediatorLogger.info(Category.toLoggerCategory()) { describeRequest(url) }
        adStringRepository.load(url) { result ->
            deliverResult(callback, url, result)
        }
    }

    override fun cancel() {
        adStringRepository.cancel()
    }

    private fun describeRequest(url: String): String = "get adString with url $url"

    private fun deliverResult(
        callback: (Result<String>) -> Unit,
        url: String,
        result: Result<String>
    ) {
        // Success and failure are re-wrapped with the same value or throwable, so the caller
        // receives exactly what the repository produced; only the log level differs.
        result.fold(
            onSuccess = {
                XMediatorLogger.debug(Category.toLoggerCategory()) { describeSuccess(it) }
                callback(Result.success(it))
            },
            onFailure = { throwable ->
                XMediatorLogger.warning(Category.toLoggerCategory()) { describeFailure(url, throwable) }
                callback(Result.failure(throwable))
            }
        )
    }

    /**
     * Logs at most the first 100 characters, so a 250-character ad string is cut to 100.
     */
    private fun describeSuccess(value: String) = "success retrieving adString ${value.take(100)}"

    private fun describeFailure(url: String, throwable: Throwable): String =
        "get adString with url $url fail with error ${throwable.message}"
}
