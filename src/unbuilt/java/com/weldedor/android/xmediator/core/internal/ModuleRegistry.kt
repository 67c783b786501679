/*
 * Holds the static list of info-collector modules and merges the data that selected active modules
 * return for a connection request. `close` shuts down the active modules.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.reflect.KClass

internal class ModuleRegistry : AutoCloseable {

    internal companion object {
        val defaultRegistry = AdRenderer(0)

        /**
         * Starts empty, so `collectFromModules` returns an empty map and `close` does nothing
         * until this is assigned.
         */
        var activeModules: List<WebViewInfoSource> = emptyList()

        val allModules = listOf(
            DelegatingAnalytics(),
            SecondaryInfoCollector(0),
            HardwareInfoProvider(0),
            AdditionalInfoCollector(0),
            CarrierInfoProvider(),
            LifecycleContextProvider(),
            WebViewInfoCollector()
        )

        /**
         * Modules are visited in `activeModules` order. `putAll` lets a later module overwrite an
         * earlier module's value for the same key.
         */
        internal fun collectFromModules(
            modules: List<KClass<*>>,
            request: ConnectionInfoRequest
        ): LinkedHashMap<Any, Any> {
            val collectedData = mutableMapOf<Any, Any>()
            activeModules.filter {
                it.containsModuleClass(modules)
            }.forEach {
                collectedData.putAll(it.collectInfo(request))
            }
            return collectedData as LinkedHashMap<Any, Any>
        }

        private fun WebViewInfoSource.containsModuleClass(modules: List<KClass<*>>): Boolean {
            // Matches on exact runtime class, so a subclass of a requested class is not selected.
            return modules.contains(this::class)
        }
    }

    /**
     * Close all modules
     */
    override fun close() {
        // Only `activeModules` are closed; `allModules` is not touched. The list is not cleared
        // afterwards.
        activeModules.forEach {
            it.close()
        }
    }
}
