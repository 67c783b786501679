/*
 * Builds an AppStatus snapshot from the network list, from values collected from a fixed set of
 * modules in the default registry, and from an optional app exit reason. Each call to get collects
 * everything again, and nothing is kept between calls.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class SystemStateProvider(
    private val networkSource: EarlyInitializer,
    private val exitReasonProvider: ExitReasonResolver?,
) : SystemStateSource {
    override fun get(): AppStatus {
        // An empty network list is replaced by null before it goes into the status.
        val networks = networkSource.getNetworks()
        val extrasRegistry = ModuleRegistry.defaultRegistry
        // Collected values are keyed by the string form of each ConnectionInfoKey and are read
        // back below with casts.
        val info = extrasRegistry.collectFromModules(
            listOf(
                SystemInfoModule::class,
                LifecycleContextProvider::class,
                ExtrasRegistry::class,
                WebViewInfoCollector::class,
            ),
            ConnectionInfoRequest.UNSET,
        )
        // each value falls back to its default when the key is absent
        val visibilityKey = ConnectionInfoKey.LIFECYCLE_APP_VISIBILITY
        // A missing visibility key gives an empty string rather than null, while a present key
        // holding null gives null.
        val visibility =
            (if (info.containsKey(visibilityKey.toString())) info[visibilityKey.toString()] else "") as String?
        val partners = networks.ifEmpty { null }
        val usageKey = ConnectionInfoKey.MEMORY_APP_USAGE
        // Each memory value is null when its key is absent. A present value that is not an Int,
        // such as a Long, makes the cast throw.
        val appUsage = (if (info.containsKey(usageKey.toString())) info[usageKey.toString()] else null) as Int?
        val freeKey = ConnectionInfoKey.MEMORY_APP_FREE_PERCENTAGE
        val appFree = (if (info.containsKey(freeKey.toString())) info[freeKey.toString()] else null) as Int?
        val maxKey = ConnectionInfoKey.MEMORY_APP_MAX
        val appMax = (if (info.containsKey(maxKey.toString())) info[maxKey.toString()] else null) as Int?

        val exitReason = if (XMediatorToggles.isApplicationExitTrackingEnabled()) {
            // The toggles are checked in order and the first enabled one wins, so crash reasons
            // take precedence over user and system reasons. When none is enabled, all reasons are
            // searched.
            val group = when {
                XMediatorToggles.isApplicationExitTrackingCrashReasonsEnabled() -> ExitReasonGroups.crashReasons
                XMediatorToggles.isApplicationExitTrackingUserExitReasonsEnabled() -> ExitReasonGroups.userReasons
                XMediatorToggles.isApplicationExitTrackingSystemExitReasonsEnabled() -> ExitReasonGroups.systemReasons
                else -> ExitReasonGroups.allReasons
            }
            // This is null when no provider was supplied or the provider finds no matching reason.
            exitReasonProvider?.findExitReason(group)?.reasonKey()
        } else {
            null
        }

        return AppStatus(
            visibility = visibility,
            networks = partners,
            mem_app = appUsage,
            mem_app_free_ptc = appFree,
            mem_app_max = appMax,
            exit_reason = exitReason,
        )
    }
}
