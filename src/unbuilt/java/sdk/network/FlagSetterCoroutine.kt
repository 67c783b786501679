/*
 * Triggers an internal measurement upload through the shared connectivity monitor, and does
 * nothing when no monitor is set.
 */
package sdk.network

internal suspend fun flagSetter() {
    val mon = CrowdSdk.connectivityMonitor
    mon?.uploadMeasurements(internal = true)
}
