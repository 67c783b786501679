/*
 * Loads stored error reports, logs each one at a severity chosen by its type, uploads it to the
 * error endpoint with retries and growing delays, then deletes it from the store. filterItems
 * drives the flow: processItem logs through logByType, wraps the upload in handleRequest, and
 * answers true, so each report it finishes is passed on for deletion. retryWithBackoff holds the
 * retry loop and spaces the attempts.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.apiRequest
import com.drabenex.xmediator.core.utils.handleRequest
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class RetryingRequestHandler(
    private val scope: CoroutineScope,
    private val requestFactory: ErrorReportStore,
    private val sourceProvider: AdSourceProvider,
    private val configResolver: ConfigResolver,
    private val eventTracker: EventTracker2,
    private val responseMapper: AppDetails,
    private val analyticsSink: Scheduler,
    private val adLoader: Fetcher,
    private val telemetry: ConfigProvider,
    private val isEnabled: Boolean,
    private val isVerbose: Boolean,
    private val adTypeRegistry: AdTypeRegistry,
    private val waterfallStore: SessionStore,
    private val viewabilityConfigs: ContextReporter?,
) {
    /**
     * Logs and uploads every stored error report, then removes the processed ones from the store.
     */
    private suspend fun filterItems() {
        sourceProvider.loadErrors()
            .filter { item -> processItem(item = item, shouldUpload = true) }
            .forEach { item -> sourceProvider.deleteError(item) }
    }

    private suspend fun processItem(item: ErrorReport, shouldUpload: Boolean): Boolean {
        logByType(item = item)
        if (shouldUpload) {
            // The upload is reported under the endpoint name, and only sendErrorRequest is
            // retried, with up to 5 attempts.
            handleRequest(endpoint = "xmediator/error") { _ ->
                retryWithBackoff(
                    attempts = 5,
                    initialDelayMillis = 3000,
                    maxDelayMillis = 15000,
                    multiplier = 2.0
                ) {
                    sendErrorRequest(item)
                }
            }
        }
        // The result does not depend on whether the upload succeeded, so a report is deleted
        // whenever this method returns.
        return true
    }

    private suspend fun logByType(item: ErrorReport) {
        val config = configResolver.buildMessage(errorEntity = item)
        // The type is compared case-insensitively: "exit" logs as info, "init" as warning, and any
        // other value as error.
        when {
            item.type.equals("exit", true) -> {
                XMediatorLogger.info(category = ReportLogTag.reportTag) { config }
            }

            item.type.equals("init", true) -> {
                XMediatorLogger.warning(category = ReportLogTag.reportTag) { config }
            }

            else -> {
                XMediatorLogger.error(category = ReportLogTag.reportTag) { config }
            }
        }
    }

    /**
     * Runs [block] up to [attempts] times; after each failure but the last it waits, growing the
     * delay by [multiplier] up to [maxDelayMillis]. The last attempt's exception is not caught.
     */
    private suspend fun <T> retryWithBackoff(
        attempts: Int,
        initialDelayMillis: Long,
        maxDelayMillis: Long,
        multiplier: Double,
        block: suspend () -> T
    ): T {
        var currentDelay = initialDelayMillis
        // Because repeat is inline, return block() exits retryWithBackoff on the first success.
        // With 5 attempts, starting at 3000 ms, a multiplier of 2 and a cap of 15000 ms, the waits
        // are 3000, 6000, 12000 and 15000 ms. The fifth call then runs unguarded. With attempts of
        // 1 or less the loop is skipped and block runs once.
        repeat(attempts - 1) { attempt ->
            try {
                return block()
            } catch (e: Exception) {
                XMediatorLogger.error(Category.apiRequest) {
                    "Send error request failed (attempt ${attempt + 1}/$attempts): ${e.javaClass.simpleName} - ${e.message}\n${e.stackTraceToString()}"
                }
                delay(currentDelay)
                // The product is computed as a Double, truncated to Long, then capped; for
                // example, 12000 × 2 = 24000 becomes 15000.
                currentDelay = (currentDelay * multiplier).toLong().coerceAtMost(maxDelayMillis)
            }
        }
        return block()
    }
}
