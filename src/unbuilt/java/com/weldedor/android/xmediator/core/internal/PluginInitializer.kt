package com.weldedor.android.xmediator.core.internal

import android.content.Context
import com.drabenex.xmediator.core.domain.plugin.InitializablePlugin
import com.drabenex.xmediator.core.domain.plugin.PluginInitConfig
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlin.time.Duration.Companion.milliseconds

/**
 * Loads and initializes plugin adapter classes described by a [PluginAdapterConfig].
 */
internal abstract class PluginInitializer(
    private val scope: CoroutineScope
) {
    /**
     * Called after successful initialization.
     * May be called from the background retry coroutine.
     */
    abstract fun onInitialized(instance: Any)

    /**
     * Called when the adapter is skipped: the class name is empty, the class couldn't be
     * loaded, or every retry failed.
     */
    abstract fun onSkipped()

    /**
     * Converts [PluginAdapterConfig.params] (`Map<String, Any?>`) into a
     * type-safe `Map<String, Any>` suitable for [PluginInitConfig].
     */
    abstract fun convertParams(rawParams: Map<String, Any?>): Map<String, Any>

    /**
     * Runs the first attempt inline and returns once it settles. Retries run in a coroutine
     * launched on the constructor's scope, so the caller never waits for them.
     */
    internal suspend fun loadAndInitialize(
        context: Context,
        adapterConfig: PluginAdapterConfig,
        initTimeoutMs: Long,
        roles: Set<PluginRole>
    ) {
        if (adapterConfig.className.isBlank()) {
            XMediatorLogger.warning(Category.plugins) {
                "Plugin className is empty, skipping initialization"
            }
            onSkipped()
            return
        }

        val instance = try {
            // The class needs a no-argument constructor. Any Exception, including a missing class
            // or constructor, skips the adapter with no retry.
            Class.forName(adapterConfig.className).getDeclaredConstructor().newInstance()
        } catch (e: Exception) {
            XMediatorLogger.info(Category.plugins) {
                "Plugin adapter not found: ${adapterConfig.className} (${e.message})"
            }
            onSkipped()
            return
        }

        XMediatorLogger.debug(Category.plugins) {
            "Plugin adapter found: ${adapterConfig.className}"
        }

        val result = initializeInstance(
            instance = instance,
            context = context,
            pluginParams = adapterConfig.params,
            initTimeoutMs = initTimeoutMs,
            roles = roles
        )

        if (result.isSuccess) {
            onInitialized(instance)
        } else {
            XMediatorLogger.info(Category.plugins) {
                "Plugin initialization failed: ${adapterConfig.className} (${result.exceptionOrNull()?.message})"
            }
            // A missing or non-numeric value falls back to 3, and a fractional one is truncated
            // (2.7 gives 2). Zero or negative means no retries, so onSkipped() runs at once.
            val maxRetries = (adapterConfig.params["max_retries"] as? Number)?.toInt() ?: 3
            // Retries in the background; gives up with onSkipped() once every attempt failed
            scope.launch {
                // Retries reuse the same instance, so the most attempts is 1 + maxRetries. With
                // the default, that is 4.
                repeat(maxRetries) {
                    val retryResult = initializeInstance(
                        instance = instance,
                        context = context,
                        pluginParams = adapterConfig.params,
                        initTimeoutMs = initTimeoutMs,
                        roles = roles
                    )
                    if (retryResult.isSuccess) {
                        onInitialized(instance)
                        return@launch
                    }
                }
                onSkipped()
            }
        }
    }

    /**
     * Initializes a single [InitializablePlugin] instance with proper type-safe params.
     * Non-plugin instances are logged and reported as success. Uses [Result] for result tracking.
     */
    internal suspend fun initializeInstance(
        instance: Any,
        context: Context,
        pluginParams: Map<*, *>,
        initTimeoutMs: Long,
        roles: Set<PluginRole>
    ): Result<Any> {
        // This counts as success, so the caller calls onInitialized() and never retries.
        if (instance !is InitializablePlugin) {
            XMediatorLogger.warning(Category.plugins) {
                "Plugin class ${instance.javaClass.name} does not implement InitializablePlugin"
            }
            return Result.success("")
        }

        // A timeout of zero or less becomes 5000 ms.
        val safeTimeoutMs = if (initTimeoutMs <= 0) {
            XMediatorLogger.warning(Category.plugins) { "Invalid initTimeout: $initTimeoutMs, using default" }
            5000L
        } else {
            initTimeoutMs
        }

        // Convert Map<*, *> → Map<String, Any> using pluginParams
        val params = convertParams(pluginParams as Map<String, Any?>)
        val config = PluginInitConfig(params, roles)

        // Apply the timeout to the plugin's init
        return try {
            // A timeout here is an Exception, so the catch below turns it into a failed Result
            // instead of letting it escape.
            withTimeout(safeTimeoutMs.milliseconds) {
                runCatching {
                    instance.init(context, config)
                    true
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
