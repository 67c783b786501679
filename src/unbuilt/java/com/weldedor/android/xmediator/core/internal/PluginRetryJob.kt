/*
 * Retries a plugin instance's initialization, waiting longer before each new attempt, until one
 * succeeds or the retry limit is reached. Each pass waits, calls initializeInstance with the
 * stored context, params, timeout and plugin types, and on success reports through onInitialized
 * and returns. After the last failed pass it logs a warning and calls onSkipped instead.
 */
package com.weldedor.android.xmediator.core.internal

import android.content.Context
import com.drabenex.xmediator.core.domain.plugin.PluginType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.delay

internal class PluginRetryJob(
    private val maxRetries: Int,
    private val initializer: PluginInitializer,
    private val instance: Any,
    private val context: Context,
    private val config: PluginAdapterConfig,
    private val timeoutMs: Long,
    private val pluginTypes: Set<PluginType>,
) {

    suspend fun run() {
        // A negative limit means unlimited retries.
        val isUnlimited = maxRetries < 0
        // Positive limits above 10 are cut to 10, and a limit of zero makes no attempts at all,
        // going straight to onSkipped.
        val effectiveMax = if (isUnlimited) 10 else minOf(maxRetries, 10)
        var retryCount = 0

        while (isUnlimited || retryCount < effectiveMax) {
            // Exponential backoff starting at one second, capped at 30 seconds.
            val capped = minOf(retryCount, 30)
            val delayMs = (1000L * (1L shl capped)).coerceAtMost(30_000L)
            retryCount++
            XMediatorLogger.debug(Category.pluginTag) {
                "Plugin retry #$retryCount${if (isUnlimited) " (unlimited, capped at 10)" else "/$maxRetries"} in ${delayMs}ms: ${config.adapterName}"
            }
            delay(delayMs)

            val retryResult = initializer.initializeInstance(
                instance,
                context,
                config.params,
                timeoutMs,
                pluginTypes
            )
            if (retryResult.isSuccess) {
                initializer.onInitialized(instance)
                return
            }

            // The failure message comes from the Result's exception and prints null when none is
            // present.
            XMediatorLogger.info(Category.pluginTag) {
                "Plugin retry #$retryCount failed: ${config.adapterName} (${retryResult.exceptionOrNull()?.message})"
            }
        }

        XMediatorLogger.warning(Category.pluginTag) {
            "Plugin initialization failed after $effectiveMax retries: ${config.adapterName}"
        }
        initializer.onSkipped()
    }
}
