package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.mediation.adapter.MaxAdapter
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.AdapterConfig
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Blocks the initialization of AppLovin mediation adapters by setting their static
 * initialization guard fields via reflection, and verifies that those blocks are still in place.
 */
internal object AdapterBlocker {

    /**
     * Result of an [AdapterBlocker.blockAdapters] execution per adapter class.
     */
    sealed class AdapterBlockResult {
        /** The blocking pattern was applied successfully: the INITIALIZED guard is set to true
         *  and the status field (if present) is set to INITIALIZED_FAILURE. */
        data object Blocked : AdapterBlockResult()

        /** The adapter class is not on the classpath, so there is nothing to block. */
        data object NotOnClasspath : AdapterBlockResult()

        /** The adapter class is on the classpath but no usable INITIALIZED guard field was found. */
        data object PatternNotFound : AdapterBlockResult()

        /** An exception or linkage error occurred while attempting to apply the blocking pattern. */
        data class Failed(val exception: Exception) : AdapterBlockResult() {
            /**
             * The exception message may be null, which prints as "Failed(null)"; the exception
             * type is not shown.
             */
            override fun toString(): String = "Failed(${exception.message})"
        }
    }

    /**
     * Registry of adapter results. Populated at the end of [blockAdapters]; empty until that point.
     */
    @Volatile
    internal var blockResults: Map<String, AdapterBlockResult> = emptyMap()
        /**
         * Only blockAdapters writes this map. It replaces the whole map each time, so a second run
         * drops the earlier results.
         */
        private set

    /**
     * Maps internal network keys to AppLovin adapter class names.
     */
    val adapterClassNames: Map<String, String> = mapOf(
        "adjoe" to "com.applovin.mediation.adapters.AdjoeAdsMediationAdapter",
        "aam" to "com.applovin.mediation.adapters.AmazonAdMarketplaceMediationAdapter",
        "applovin" to "com.applovin.mediation.adapters.AppLovinMediationAdapter",
        "bidmachine" to "com.applovin.mediation.adapters.BidMachineMediationAdapter",
        "bigo" to "com.applovin.mediation.adapters.BigoAdsMediationAdapter",
        "bytedance" to "com.applovin.mediation.adapters.ByteDanceMediationAdapter",
        "chartboost" to "com.applovin.mediation.adapters.ChartboostMediationAdapter",
        "csj" to "com.applovin.mediation.adapters.CSJMediationAdapter",
        "dataseat" to "com.applovin.mediation.adapters.DataseatMediationAdapter",
        "facebook" to "com.applovin.mediation.adapters.FacebookMediationAdapter",
        "admob" to "com.applovin.mediation.adapters.GoogleMediationAdapter",
        "google" to "com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter",
        "hyprmx" to "com.applovin.mediation.adapters.HyprMXMediationAdapter",
        "inmobi" to "com.applovin.mediation.adapters.InMobiMediationAdapter",
        "fyber" to "com.applovin.mediation.adapters.InneractiveMediationAdapter",
        "ironsource" to "com.applovin.mediation.adapters.IronSourceMediationAdapter",
        "line" to "com.applovin.mediation.adapters.LineMediationAdapter",
        "maio" to "com.applovin.mediation.adapters.MaioMediationAdapter",
        "mintegral" to "com.applovin.mediation.adapters.MintegralMediationAdapter",
        "mobilefuse" to "com.applovin.mediation.adapters.MobileFuseMediationAdapter",
        "moloco" to "com.applovin.mediation.adapters.MolocoMediationAdapter",
        "mytarget" to "com.applovin.mediation.adapters.MyTargetMediationAdapter",
        "ogury" to "com.applovin.mediation.adapters.OguryMediationAdapter",
        "ogurypresage" to "com.applovin.mediation.adapters.OguryPresageMediationAdapter",
        "pangle" to "com.applovin.mediation.adapters.PangleMediationAdapter",
        "pubmatic" to "com.applovin.mediation.adapters.PubMaticMediationAdapter",
        "saygames" to "com.applovin.mediation.adapters.SayGamesMediationAdapter",
        "smaato" to "com.applovin.mediation.adapters.SmaatoMediationAdapter",
        "tencent" to "com.applovin.mediation.adapters.TencentMediationAdapter",
        "unityads" to "com.applovin.mediation.adapters.UnityAdsMediationAdapter",
        "verve" to "com.applovin.mediation.adapters.VerveMediationAdapter",
        "vungle" to "com.applovin.mediation.adapters.VungleMediationAdapter",
        "yandex" to "com.applovin.mediation.adapters.YandexMediationAdapter",
        "linkedin" to "com.applovin.mediation.adapters.LinkedInDSPAdapter",
        "adcolony" to "com.applovin.mediation.adapters.AdColonyMediationAdapter",
        "amazon" to "com.applovin.mediation.adapters.AmazonMediationAdapter",
        "aps" to "com.applovin.mediation.adapters.AmazonPublisherServicesMediationAdapter",
        "criteo" to "com.applovin.mediation.adapters.CriteoMediationAdapter",
        "nend" to "com.applovin.mediation.adapters.NendMediationAdapter",
        "snap" to "com.applovin.mediation.adapters.SnapMediationAdapter",
        "tapjoy" to "com.applovin.mediation.adapters.TapjoyMediationAdapter",
        "verizon" to "com.applovin.mediation.adapters.VerizonAdsMediationAdapter",
        "yahoo" to "com.applovin.mediation.adapters.YahooMediationAdapter",
        "alyso" to "com.applovin.mediation.ALYsoNetworkMediationAdapter",
        "yso" to "com.applovin.mediation.adapters.YsoNetworkMediationAdapter"
    )

    /**
     * Blocks [MaxAdapter] initialization for the adapters listed in [AdapterConfig.adapterNames]
     * (mapped through [adapterClassNames]) plus [AdapterConfig.extraAdapterClasses], when either
     * [AdapterConfig.blockEnabled] or [AdapterConfig.disableAdapters] is set.
     *
     * For each adapter, the static fields are enumerated via reflection to find the [AtomicBoolean]
     * guard (see [findGuardField]) and an optional [MaxAdapter.InitializationStatus] field. The guard
     * is set to `true` and the status field, if found, to
     * [MaxAdapter.InitializationStatus.INITIALIZED_FAILURE]. If no guard is found, a warning is
     * logged and the adapter is skipped. The outcome for each class is stored in [blockResults].
     */
    fun blockAdapters(loader: ClassLoader, config: AdapterConfig) {
        // Either flag turns blocking on. With both off, blockResults keeps its previous value.
        if (!config.blockEnabled && !config.disableAdapters) return

        // A null list counts as empty. Keys missing from adapterClassNames are dropped without a
        // log entry.
        val enabledClasses = (config.adapterNames ?: emptyList<String>())
            .mapNotNull { adapterClassNames[it] }

        val extraClasses = config.extraAdapterClasses ?: emptySet()

        // A class named both by key and in extraAdapterClasses is processed once.
        val classesToBlock = (enabledClasses + extraClasses).toSet()

        if (classesToBlock.isEmpty()) return

        XMediatorLogger.debug(config.logCategory) { "disabling adapters: $classesToBlock" }

        val results = mutableMapOf<String, AdapterBlockResult>()
        for (className in classesToBlock) {
            // Each return@run ends only this class's attempt, so one missing or broken adapter
            // does not stop the loop.
            val result: AdapterBlockResult = run {
                val clazz = try {
                    // Initializing the class now runs its static initializer first, so that
                    // initializer cannot overwrite the guard after it is set.
                    Class.forName(className, true, loader)
                } catch (_: ClassNotFoundException) {
                    return@run AdapterBlockResult.NotOnClasspath
                } catch (e: LinkageError) {
                    // Failed holds an Exception, not a Throwable, so the LinkageError is wrapped.
                    return@run AdapterBlockResult.Failed(RuntimeException(e.message, e))
                }
                blockGuard(clazz)
            }
            logBlockResult(className, result)
            results[className] = result
        }

        // The map is published in one volatile write after the loop. Readers see either the old
        // map or the complete new one, never a partial one.
        blockResults = results
    }

    /**
     * Verifies that all adapters reported as [AdapterBlockResult.Blocked] still have their
     * INITIALIZED guard set to `true`. It logs an info message for each adapter whose guard is
     * still set and an error for each adapter whose guard has been reset.
     *
     * No-op if no adapters were blocked.
     */
    fun verifyAdapterBlocks(loader: ClassLoader) {
        // Only Blocked entries are rechecked. NotOnClasspath, PatternNotFound and Failed classes
        // are never verified.
        val blocked = blockResults.filterValues { it is AdapterBlockResult.Blocked }
        if (blocked.isEmpty()) return

        // Snapshot the guard state of each blocked adapter before logging
        val stillBlocked = blocked.keys.associateWith { className ->
            try {
                // Passing false keeps verification from running static initializers. Blocked
                // classes were already initialized in blockAdapters.
                val clazz = Class.forName(className, false, loader)
                val guardField = findGuardField(clazz)
                // A missing guard field, or a value that is null or not an AtomicBoolean, counts
                // as no longer blocked.
                guardField?.run {
                    isAccessible = true
                    (get(null) as? AtomicBoolean)?.get() == true
                } ?: false
            } catch (_: Exception) {
                // Any exception while reading the guard is reported as a reset guard.
                false
            }
        }

        // Log results
        stillBlocked.forEach { (className, isGuardStillSet) ->
            if (isGuardStillSet) {
                XMediatorLogger.info(LogTags.category) { "Verified adapter block for $className" }
            } else {
                XMediatorLogger.error(LogTags.category) {
                    "Adapter block verification FAILED for $className: " +
                            "guard field is no longer set"
                }
            }
        }
    }

    // Blocks the adapter class by marking its INITIALIZED AtomicBoolean as true
    // (preventing the adapter's initializer from proceeding) and, if found, setting its
    // InitializationStatus to INITIALIZED_FAILURE.
    private fun blockGuard(clazz: Class<*>): AdapterBlockResult {
        // Without a guard field nothing is changed, not even the status field.
        val guardField = findGuardField(clazz) ?: return AdapterBlockResult.PatternNotFound
        // If there is exactly one static InitializationStatus field, it is used. Otherwise the
        // unique one named "status" or "initializationstatus" is used. If neither exists, only the
        // guard is set.
        val statusField = clazz.declaredFields
            .asSequence()
            .filter { Modifier.isStatic(it.modifiers) }
            .filter { it.type == MaxAdapter.InitializationStatus::class.java }
            .singleOrNull()
            ?: clazz.declaredFields
                .asSequence()
                .filter { Modifier.isStatic(it.modifiers) }
                .filter { it.type == MaxAdapter.InitializationStatus::class.java }
                .filter {
                    it.name.equals("status", ignoreCase = true) ||
                            it.name.equals("initializationstatus", ignoreCase = true)
                }
                .singleOrNull()
        return try {
            guardField.isAccessible = true
            // The field can have the right type but still hold null, which is reported as
            // PatternNotFound.
            val atomicBoolean = guardField.get(null) as? AtomicBoolean
                ?: return AdapterBlockResult.PatternNotFound
            // The guard is set before the status. If writing the status then throws, the result is
            // Failed even though the guard is already true.
            atomicBoolean.set(true)

            if (statusField != null) {
                statusField.isAccessible = true
                statusField.set(null, MaxAdapter.InitializationStatus.INITIALIZED_FAILURE)
            }

            AdapterBlockResult.Blocked
        } catch (e: Exception) {
            AdapterBlockResult.Failed(e)
        }
    }

    /**
     * Searches [clazz] for a static [AtomicBoolean] field matching the INITIALIZED guard pattern.
     *
     * Candidate selection order:
     * 1. If exactly one static AtomicBoolean field exists, use it.
     * 2. Otherwise, among static AtomicBoolean fields, pick the one whose name equals
     *    "INITIALIZED" (case-insensitive) if it is unambiguous.
     * 3. Otherwise, return null.
     */
    private fun findGuardField(clazz: Class<*>): Field? {
        val staticFields = clazz.declaredFields
            .filter { Modifier.isStatic(it.modifiers) }

        val atomicBooleanFields = staticFields
            .filter { it.type == AtomicBoolean::class.java }

        // Example: static AtomicBooleans "INITIALIZED" and "DESTROYED" resolve to INITIALIZED. Two
        // fields with neither named that resolve to null. Only fields declared on this class are
        // searched, and the type must be exactly AtomicBoolean.
        return atomicBooleanFields.singleOrNull()
            ?: atomicBooleanFields
                .filter { it.name.equals("initialized", ignoreCase = true) }
                .singleOrNull()
    }

    private fun logBlockResult(className: String, result: AdapterBlockResult) {
        when (result) {
            is AdapterBlockResult.Blocked -> XMediatorLogger.info(LogTags.category) {
                "Blocked initialization of $className"
            }

            is AdapterBlockResult.NotOnClasspath -> XMediatorLogger.debug(LogTags.category) {
                "Adapter $className not on classpath, nothing to block"
            }

            is AdapterBlockResult.PatternNotFound -> XMediatorLogger.warning(LogTags.category) {
                "Could not block $className: INITIALIZED/status guard fields not found"
            }

            is AdapterBlockResult.Failed -> XMediatorLogger.error(LogTags.category) {
                "Failed to block $className: ${result.exception.message}"
            }
        }
    }

}
