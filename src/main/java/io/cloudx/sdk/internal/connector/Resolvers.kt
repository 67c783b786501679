/*
 * Checks which optional third-party SDK classes can be loaded and only logs the result.
 * classPresent is the shared probe used by both resolvers.
 */
package io.cloudx.sdk.internal.connector

import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker

/**
 * Class.forName also initializes the class and runs its static initializer. A class that is
 * present but fails to link or initialize throws a LinkageError and counts as absent.
 */
private fun classPresent(name: String): Boolean = try {
    Class.forName(name); true
} catch (e: ClassNotFoundException) {
    false
} catch (e: LinkageError) {
    false
}

/** Finds the mediation platforms on the classpath whose revenue callbacks CloudX can listen to. */
internal object AdRevenueConnectorResolver {
    private val logger = CXLogger.forComponent("AdRevenueConnectorResolver")
    /**
     * Maps the name used in logs to the class whose presence is probed.
     */
    private val connectors = mapOf("LevelPlay" to "com.unity3d.mediation.LevelPlay")

    fun resolveAndRegister(logTrigger: MetricsTelemetryTracker) {
        // Keeps only the entries whose class loads; an empty set is logged as "no connector".
        val present = connectors.filterValues(::classPresent).keys
        logger.i(if (present.isEmpty()) "No ad revenue connector on the classpath" else "Ad revenue connectors: $present")
    }
}

/** Finds the integrations (Google Ad Manager) whose auction results CloudX reports. */
internal object IntegrationTelemetryResolver {
    private val logger = CXLogger.forComponent("IntegrationTelemetryResolver")

    fun resolveAndAttach(eventTelemetryTracker: EventTelemetryTracker) {
        // Probes one class; the result only decides the log line.
        val gam = classPresent("com.google.android.gms.ads.admanager.AdManagerAdView")
        logger.i("Google Ad Manager integration ${if (gam) "present" else "absent"}")
    }
}
